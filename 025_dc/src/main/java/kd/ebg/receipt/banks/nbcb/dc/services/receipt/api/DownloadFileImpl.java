/*
 * Downloads one receipt file and writes it to disk, driven by the url, fileName and savePath
 * running parameters in EBContext instead of by the request fields. configFactory sets request
 * headers and points the connection at url, switching to plain http when url lacks "https". pack
 * only logs and sends an empty body. recv reads the whole response into memory, creates savePath
 * if it is missing, writes the bytes to savePath/fileName and turns any failure into a
 * RuntimeException. parse then returns a success response with no payload.
 */
package kd.ebg.receipt.banks.nbcb.dc.services.receipt.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

        String transDateStr = LocalDateUtil.formatDate(bankReceiptRequest.getTransDate());
        logger.info("宁波银行机回单文件下载-{}-{}-回单文件名：{}-请求地址：{}", accNo, transDateStr, fileName, url);
        // The body stays empty because the target is the url given to configFactory.
        return "";
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String rspStr) {
        // Reports success. A failed download or write makes recv throw, so this is not reached then.
        return BankReceiptResponseEB.success();
    }

    @Override
    public String recv(InputStream inputStream) {
        Map<String, String> runningParams = EBContext.getContext().getRunningParams();
        String url = runningParams.get("url");
        // 文件保存地址
        String savePath = runningParams.get("savePath");
        String fileName = runningParams.get("fileName");

        try {
            logger.info("宁波银行机回单文件下载接口响应成功-回单文件名：{}-请求地址：{}",fileName,url);
            // The whole file is buffered before any file is opened, so a failed read leaves no new
            // or truncated file behind.
            byte[] getData = readInputStream(inputStream);
            File saveDir = FileCommonUtils.getFileByPath(savePath);
            // If mkdirs cannot create the directory, the FileOutputStream below fails and is
            // reported through the catch block.
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            File file = FileCommonUtils.getFileByPath(saveDir + File.separator + fileName);
            // An existing file with the same name is overwritten. try-with-resources closes the
            // stream even when write throws.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(getData);
            }
            logger.info("宁波银行机回单文件下载-文件保存成功-回单文件名：{}-请求地址：{}",fileName,url);
        } catch (Exception e) {
            logger.error("宁波银行机回单文件下载-回单文件名：" + fileName + "-请求地址：" + url + "-异常：",e);
            // The failure is rethrown with fileName and url, so recv returns nothing and parse is
            // not reached.
            throw new RuntimeException("宁波银行机回单文件下载-回单文件名：" + fileName + "-请求地址：" + url, e);
        }
        return "";
    }

    /**
     * 根据输入流获取字节数组
     *
     */
    private byte[] readInputStream(InputStream inputStream) throws IOException {

        // Copies the stream in chunks of at most 1024 bytes. For example, a 2500-byte stream takes
        // at least three reads, such as 1024, 1024 and 452, before read returns -1.
        byte[] buffer = new byte[1024];
        int len;
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        }
    }

    /**
     * 取值人员名字：框架提供
     * 由公共框架从接口配置中取值,其中存放的是研发人员的名字，用于注明该接口开发人员
     *
     * @return
     */
    @Override
    public String getDeveloper() {
        return "XM";
    }

    /**
     * 取值人员名字：框架提供
     * 由公共框架从接口配置中取值
     *
     * @return
     */
    @Override
    public String getBizCode() {
        return "download";
    }

    /**
     * 取值人员名字：框架提供
     *
     * @return
     */
    @Override
    public String getBizDesc() {
        return "电子回单下载";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
        factory.setHttpHeader("Request Method", "GET");
        factory.setHttpHeader("accept", "*/*");
        factory.setHttpHeader("connection", "Keep-Alive");
        Map<String, String> runningParams = EBContext.getContext().getRunningParams();
        String url = runningParams.get("url");
        // Any url without the substring "https" is set to http. Otherwise the protocol keeps
        // whatever super.configFactory set, and setIp receives the full url either way.
        if (!url.contains("https")) {
            factory.setProtocol("http");
        }
        factory.setIp(url);
    }
}
