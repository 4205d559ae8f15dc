/*
 * Queries the list of receipt files for one account over one transaction day and turns the reply
 * into download entries. pack builds a data object with the account and the day's start and end
 * times. It encrypts that object's JSON text with the AES key that HFBDcCommConfig holds for the
 * current bank login ID, and sends the result as sign next to a timestamp and the plain data.
 * parse requires code "200" and maps each fileList entry to a DownloadListDetail with a generated
 * file name and the reply's url as its link. configFactory aims the connection at the receipt ip,
 * port and uri from the same config.
 */
package kd.ebg.receipt.banks.hfb.dc.service.receipt.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.ebg.receipt.banks.hfb.dc.service.receipt.HFBDcCommConfig;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.security.manage.AESCipherSecurity;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class HFBDcReceiptQueryRequest extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(HFBDcReceiptQueryRequest.class);

    @Override
    public String pack(BankReceiptRequest bankDetailRequest) {


        String accNo = bankDetailRequest.getAccNo();
        LocalDate transDate = bankDetailRequest.getTransDate();
        String transDateStr = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));


        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accountNo", accNo);
        // Appending 000000 and 235959 to the yyyyMMdd date covers the day from its first to its
        // last second, so one call asks for exactly one day.
        jsonObject.put("startTime", transDateStr + "000000");
        jsonObject.put("endTime", transDateStr + "235959");

        //主体数据的json字符串
        String singStr = jsonObject.toJSONString();

        //从Spring容器获取AES加密类
        AESCipherSecurity aseCipherSecurity = SpringContextUtil.getBean(AESCipherSecurity.class);

        //根据BankLoginID从配置信息中读取KEY
        String bankLoginID = EBContext.getContext().getBankLoginID();
        HFBDcCommConfig commConfig = EBConfigBuilder.getInstance().buildConfig(HFBDcCommConfig.class, bankLoginID);

        //通过AES加密类加密，传入主体与加密key
        String encryptAES = aseCipherSecurity.encryptAES(singStr, commConfig.getSIGN_CIPHER());

        //完整请求报文
        JSONObject body = new JSONObject();
        // The millisecond timestamp sits outside the signed data.
        body.put("timeStamp", System.currentTimeMillis());
        body.put("sign", encryptAES);
        body.put("data", jsonObject);

        String receiptRequest = body.toJSONString();

        logger.info("恒丰银行——回单下载请求-{}-{}：{}",
                accNo,
                transDateStr,
                receiptRequest);

        return receiptRequest;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {

        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));

        logger.info("恒丰银行——回单查询响应-{}-{}：{}",
                accNo,
                transDateStr,
                responseStr);

        JSONObject responseStrJson = JSONObject.parseObject(responseStr);


        String code = responseStrJson.getString("code");
        String message = responseStrJson.getString("message");

        // Objects.equals also treats a missing code as an error, and the message then shows "null"
        // as the code.
        if (!Objects.equals(code, "200")){
            throw new ReceiptException(String.format("接口返回错误-响应码：%s-响应内容：%s", code, message));
        }

        // A 200 reply must carry data.fileList; fastjson returns null for a missing key, so if
        // either is absent the next call throws a NullPointerException.
        JSONObject dataJson = responseStrJson.getJSONObject("data");

        JSONArray fileList = dataJson.getJSONArray("fileList");

        logger.info("恒丰银行——回单查询响应-{}-{}-回单数量：{}",
                accNo,
                transDateStr,
                fileList.size());

        List<DownloadListDetail> details = new ArrayList<>(16);

        for(int i = 0; i < fileList.size(); i++){

            JSONObject fileInfo = fileList.getJSONObject(i);

            String hostSeqNo = fileInfo.getString("hostSeqNo");
            String url = fileInfo.getString("url");

            // Names are built here, not taken from the reply. Account "A1", date string "D" and
            // hostSeqNo "S9" give "A1_D_S9.pdf", so entries that share a hostSeqNo get the same
            // name.
            String fileName = accNo + "_" + transDateStr + "_" + hostSeqNo + ".pdf";

            DownloadListDetail downloadListDetail = new DownloadListDetail();

            downloadListDetail.setFileName(fileName);
            downloadListDetail.setFileLink(url);

            details.add(downloadListDetail);

        }

        // An empty fileList still yields success, with an empty detail list.
        return BankReceiptResponseEB.success(details);
    }




    @Override
    public String getDeveloper() {
        return "zq";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return "电子回单查询";
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        super.configFactory(connectionFactory);


        //根据BankLoginID读取配置信息
        String bankLoginID = EBContext.getContext().getBankLoginID();
        // The config is rebuilt from the bank login ID here just as in pack, so the connection and
        // the encryption key come from the same settings.
        HFBDcCommConfig commConfig = EBConfigBuilder.getInstance().buildConfig(HFBDcCommConfig.class, bankLoginID);

        //回单接口的uri、port、ip从配置中读取
        connectionFactory.setUri(commConfig.getRECEIPT_URI());
        connectionFactory.setPort(commConfig.getRECEIPT_PORT()+ "");
        connectionFactory.setIp(commConfig.getRECEIPT_IP());

        connectionFactory.setHttpHeader("content-type", "application/json");
    }

}
