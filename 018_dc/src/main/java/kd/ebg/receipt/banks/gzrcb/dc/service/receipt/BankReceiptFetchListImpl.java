/*
 * Builds the receipt file list for a PROCESSING task in two steps. First, a transaction-detail
 * query returns the day's transactions for the account. Then, for each transaction's SERNUM, an
 * electronic-receipt query returns the bank-side file name. Each result becomes a
 * DownloadListDetail: fileLink is the bank name, and fileName is a local name that GzrcbFileParser
 * can split back into account, date, receipt number and amount.
 */
package kd.ebg.receipt.banks.gzrcb.dc.service.receipt;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.gzrcb.dc.service.receipt.api.BankReceiptInfoQueryImpl;
import kd.ebg.receipt.banks.gzrcb.dc.service.receipt.api.BankTransDetailQueryImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger log = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    @Override
    public boolean match(BankReceiptHandleRequest request){
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        // Only tasks in PROCESSING status are handled here. BankReceiptDownloadImpl takes them
        // once they reach DOWNLOADING.
        if(status != TaskStatus.PROCESSING.getId()){
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        List<DownloadListDetail> result = new ArrayList(16);

        //添加USERID
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // USERID comes from the bank-business config of the current login and is sent as "userId"
        // with every request.
        GzrcbDcCommConfig config = EBConfigBuilder.getInstance().buildConfig(GzrcbDcCommConfig.class, bankLoginId);
        String userId = config.getUSERID();

        // This one map is reused for all requests. It always carries userId, and SERNUM is
        // overwritten for each transaction.
        Map paramsMap = Maps.newHashMapWithExpectedSize(16);
        paramsMap.put("userId", userId);

        BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder()
                .transDate(transDate)
                .accNo(accNo)
                .paramsMap(paramsMap)
                .build();

        //使用交易明细查询接口获取流水列表
        IBankReceipt iBankReceipt = new BankTransDetailQueryImpl();
        BankReceiptResponseEB bankTransResponseEB = ((BankReceiptResponseEB)iBankReceipt.doBiz(bankReceiptRequest));
        // Each entry is a map keyed by bank field names. SERNUM, GUIYLS and DAYIJE are read below.
        List<Map<String,String>> list = (List)bankTransResponseEB.getData();

        //根据流水号进行电子回单查询
        for (Map<String,String> map : list) {
            String SERNUM = map.get("SERNUM");
            paramsMap.remove("SERNUM");
            paramsMap.put("SERNUM",SERNUM);
            BankReceiptRequest bankReceiptReq = BankReceiptRequest.builder()
                    .transDate(transDate)
                    .accNo(accNo)
                    .paramsMap(paramsMap)
                    .build();

            //使用获取电子回单接口
            IBankReceipt bankReceiptInfoQuery = new BankReceiptInfoQueryImpl();
            BankReceiptResponseEB receiptResponseEB = ((BankReceiptResponseEB)bankReceiptInfoQuery.doBiz(bankReceiptReq));

            // The receipt query's data is the bank-side file name. The download step fetches it
            // and then renames it.
            String fileName = (String)receiptResponseEB.getData();
            // transDate is joined in LocalDate.toString form, yyyy-MM-dd. For example, accNo
            // "123", GUIYLS "G1" and DAYIJE "10.00" give "123_<yyyy-MM-dd>_G1_10.00.pdf", which
            // GzrcbFileParser reads back as fields 0 to 3.
            String newFileName = accNo + "_" + transDate + "_"
                    + map.get("GUIYLS") + "_" + map.get("DAYIJE") + ".pdf";
            DownloadListDetail detail = new DownloadListDetail();
            detail.setFileLink(fileName);
            detail.setFileName(newFileName);
            result.add(detail);
        }
        // An empty transaction list, or a query returning no rows, makes the whole task fail.
        if (result.size() == 0) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "GZRCB_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取广州农商银行回单文件列表";
    }

    @Override
    public boolean isBreak() {
        return true;
    }
}
