/*
 * Downloads one receipt file using url, fileName and savePath from the running parameters of the
 * current EBContext, so those parameters must be set before any method here runs. pack only logs
 * the account, date, file name and url and returns an empty request body, and parse reports
 * success without reading the response. recv does the work: it buffers the whole input stream,
 * creates the save directory if needed, rejects any file name that resolves outside that
 * directory, and writes the bytes. configFactory points the connection at the url and adds fixed
 * HTTP headers.
 */
package kd.ebg.receipt.banks.hfb.dc.service.receipt.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.Map;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.utils.FileCommonUtils;

public class DownloadFileImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DownloadFileImpl.class);


    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {

        Map<String, String> runningParams = EBContext.getContext().getRunningParams();
        String url = runningParams.get("url");
        String fileName = runningParams.get("fileName");

        String accNo = bankReceiptRequest.getAccNo();
        LocalDate transDate = bankReceiptRequest.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);

        logger.info("恒丰银行回单文件下载-{}-{}-回单文件名：{}-请求地址：{}",
                accNo,
                transDateStr,
                fileName,
                url);

        // An empty body is returned; the only target information this class supplies is the url
        // handed to the connection in configFactory.
        return "";
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String rspStr) {

        // This always reports success with no details; download errors surface in recv, which
        // throws.
        return BankReceiptResponseEB.success();
    }


    public String recv(InputStream inputStream){

        Map<String, String> runningParams = EBContext.getContext().getRunningParams();
        String url = runningParams.get("url");
        String savePath = runningParams.get("savePath");
        String fileName = runningParams.get("fileName");

        try {

            logger.info("恒丰银行回单文件下载接口响应成功-回单文件名：{}-请求地址：{}", fileName, url);

            //读取文件流为byte数组
            byte[] getData = readInputStream(inputStream);
            //创建文件夹
            File saveDir = FileCommonUtils.getFileByPath(savePath);
            // The result of mkdirs is not checked; if the directory cannot be made, the
            // FileOutputStream below fails and the catch rethrows.
            if(!saveDir.exists()){
                saveDir.mkdirs();
            }

            File file = FileCommonUtils.getFileByPath(saveDir + File.separator + fileName);
            String saveDirPath = saveDir.getCanonicalPath();
            // Canonical paths resolve "..", so a fileName "../x.pdf" under savePath "/data/r"
            // becomes "/data/x.pdf", which does not start with "/data/r/" and is rejected. The
            // trailing separator also stops a sibling such as "/data/r2/x.pdf" from matching the
            // prefix "/data/r".
            if (!file.getCanonicalPath().startsWith(saveDirPath.endsWith(File.separator) ? saveDirPath : saveDirPath + File.separator)) {
                throw new IOException("回单文件名不合法：" + fileName);
            }
            //数据写入到文件
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(getData);
            }

            logger.info("恒丰银行回单文件下载-文件保存成功-回单文件名：{}-请求地址：{}", fileName, url);


        } catch (Exception e){
            // Every failure, including the rejected file name above, is logged and rethrown, so
            // recv returns "" only when the file was written.
            logger.error("恒丰银行回单文件下载-回单文件名：" + fileName + "-请求地址：" + url + "-异常：", e);
            throw new RuntimeException("恒丰银行回单文件下载失败-回单文件名：" + fileName, e);
        }

        return "";

    }


    /**
     * The stream is copied in 1024-byte chunks until read returns -1, so the whole file is held in
     * memory. Only the byte buffer is closed here; the input stream stays with the caller.
     */
    private byte[] readInputStream(InputStream inputStream) throws IOException {

        byte[] buffer = new byte[1024];
        int len;
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            while((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            byte[] getData = bos.toByteArray();
            return getData;
        }
    }



    @Override
    public String getDeveloper() {
        return "ZQ";
    }

    @Override
    public String getBizCode() {
        return "download";
    }

    @Override
    public String getBizDesc() {
        return "电子回单下载";
    }


    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        super.configFactory(connectionFactory);
        connectionFactory.setHttpHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
        connectionFactory.setHttpHeader("Request Method", "GET");
        connectionFactory.setHttpHeader("accept", "*/*");
        connectionFactory.setHttpHeader("connection", "Keep-Alive");


        Map<String, String> runningParams = EBContext.getContext().getRunningParams();
        String url = runningParams.get("url");

        // Any url without the substring "https" gets protocol http; otherwise the protocol set by
        // super.configFactory stays.
        if (!url.contains("https")){
            connectionFactory.setProtocol("http");
        }

        // The full url string, not a bare host, is passed as the ip.
        connectionFactory.setIp(url);

    }

}
