/*
 * Reads receipt metadata from a file name split on "_": segment 0 is the account and segment 2 the
 * receipt number. The positions of the date and amount depend on the pushWay setting. getDate and
 * getAmount look that setting up afresh on each call, for the bank login of the current EBContext.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

/**
 * 按 "_" 拆分回单文件名，解析账号、日期、回单号和金额
 */
public class SPDBDCFileParser extends AbstractFileParser {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(SPDBDCFileParser.class);

    @Override
    public String getAccNo() {
        return this.getParsedString(0);
    }

    @Override
    public LocalDate getDate() {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        SPDBDCCommConfig spdbdcCommConfig = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLoginId);
        // API方式下日期取文件名的最后一段
        if (Objects.equals(spdbdcCommConfig.getPushWay(),"API")){
            // With a name of seven segments, getFileSplitLength()-1 is 6, so the date always comes
            // from the last segment, whatever the count.
            return LocalDateUtil.parserDate(this.getParsedString(this.getFileSplitLength()-1));
        }
       // Other push ways expect the date in segment 5.
       return LocalDateUtil.parserDate(this.getParsedString(5));
    }

    @Override
    public String getReceiptNo() {
        return this.getParsedString(2);
    }

    @Override
    public String getAmount() {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, bankLoginId);
        if (config.getPushWay().equals("API")){
            // Segment 5 is returned unchanged if it parses as a BigDecimal, for example "12.50".
            // Otherwise, for example "abc", segment 4 is returned without any further check.
            String amount = getParsedString(5);
            try {
                BigDecimal bigDecimal = new BigDecimal(amount);
                logger.info(bigDecimal.toString());
                return amount;
            }catch (Exception e){
                logger.info(amount);
                return getParsedString(4);
            }
        }
        // Outside API mode no amount is read from the name, and the fixed string "e" is returned.
        return "e";
    }

    @Override
    public String getFileSplit() {
        return "_";
    }

    @Override
    public String getBankVersion() {
        return "SPDB_DC";
    }


}
