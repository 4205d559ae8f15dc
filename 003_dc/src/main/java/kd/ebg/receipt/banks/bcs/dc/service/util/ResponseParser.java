/*
 * Reads the bank's XML replies for transaction detail and receipt download, and fetches and reads
 * detail files. Both reply parsers first require succ_flag "0" and ret_code "0000" in the head and
 * throw ReceiptException otherwise. When file_flag is "1", detailResponseParser takes the records
 * from a file. fileDownloadAndparse fetches it over SFTP or the front proxy after
 * checkFileInFolder checks the name, and parseFileContent reads it. Otherwise the records come
 * from the inline serial_record text. Each record yields a FileInfo holding fields 5, 23 and 24:
 * host serial number, debit/credit flag and amount. receiptResponseParse only returns
 * ReportFileName.
 */
package kd.ebg.receipt.banks.bcs.dc.service.util;

import com.jcraft.jsch.ChannelSftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.FileCommonUtils;

import org.jdom.Element;

public class ResponseParser {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ResponseParser.class);
    /**
     * 解析报文
     *
     * @param response
     * @return
     */
    public static List<FileInfo> detailResponseParser(DownloadListTask task,String response) {
        // A blank response is rejected before any XML parsing, so it surfaces as a
        // ReceiptException with a clear message.
        List<FileInfo> fileInfos =new ArrayList<>();
        if (StringUtils.isEmpty(response)) {
            throw new ReceiptException("响应报文为空");
        }
        Element root=JDomExtUtils.str2DocGBK(response).getRootElement();
        Element head=JDomExtUtils.getChildElement(root,"head");
        String ret_code=JDomUtils.getUnNullChildElement(head,"ret_code").getTextTrim();
        String succ_flag=JDomUtils.getUnNullChildElement(head,"succ_flag").getTextTrim();
        String ret_info=JDomUtils.getUnNullChildElement(head,"ret_info").getTextTrim();
        String ext_info=JDomUtils.getUnNullChildElement(head,"ext_info").getTextTrim();

        // Both flags must signal success. The message joins succ_flag, ret_code, ret_info and
        // ext_info so the bank's own reason is shown.
        if(!"0".equals(succ_flag)){
            throw new ReceiptException("明细查询失败,未能正常返回。 成功标志"+succ_flag+"返回码："+ret_code+"返回信息"+ret_info+ext_info);
        }
        if(!"0000".equals(ret_code)){
            throw new ReceiptException("明细查询失败,未能正常返回。 成功标志"+succ_flag+"返回码："+ret_code+"返回信息"+ret_info+ext_info);
        }

        String file_flag=JDomUtils.getUnNullChildElement(head,"file_flag").getTextTrim();
        Element body=JDomExtUtils.getChildElement(root,"body");

        String record_num = JDomUtils.getUnNullChildElement(body, "record_num").getTextTrim();
        // A day with no transactions is reported as an error naming the account and date, not as
        // an empty list.
        if("0".equals(record_num)){//返回的记录数为0，无交易信息
            throw new ReceiptException("账号："+task.getAccNo()+"在日期："+task.getTransDate()+"没有交易信息。");
        }
        // 文件形式返回
        if("1".equals(file_flag)){
            String file_name=JDomUtils.getUnNullChildElement(body,"file_name").getTextTrim();
            //FTP/SFTP下载并解析下载的文件

            fileInfos = fileDownloadAndparse(task,file_name);

        }else if("0".equals(file_flag)){
            String field_num=JDomUtils.getUnNullChildElement(body,"field_num").getTextTrim();
            String serial_record=JDomUtils.getUnNullChildElement(body,"serial_record").getTextTrim();
            int recordNum = -1;
            if (!StringUtils.isEmpty(record_num)) {
                recordNum = Integer.parseInt(record_num);
            }
            int fieldNum = -1;
            if (!StringUtils.isEmpty(field_num)) {
                fieldNum = Integer.parseInt(field_num);
            }
            //解析报文中的交易明细
            FileInfo info= null;
            // Inline records arrive as one "|"-separated string that parseTwoDimensionalArray cuts
            // into recordNum rows of fieldNum fields.
            String[][] records = parseTwoDimensionalArray(serial_record, recordNum,fieldNum);
            for (int i = 0; i < records.length; i++) {
                String[] record=records[i];
                info= new FileInfo();
                // These field positions match the ones parseFileContent reads from file lines, so
                // both paths fill FileInfo the same way.
                info.setHOST_SERIAL_NO(record[5]);//交易流水号
                info.setCRDR_FLAG(record[23]);//借贷标识
                info.setAMT(record[24]);//交易金额
                fileInfos.add(info);
            }

        }

        return fileInfos;
    }




    /**
     * Expects a reply already cut to start at <ap>, as BcsDcReceiptDownloadRequest.parse does. The
     * head checks match the detail reply, and the only body value used is ReportFileName.
     */
    public static String receiptResponseParse(String response) {

        Element root=JDomExtUtils.str2DocGBK(response).getRootElement();
        Element head=JDomExtUtils.getChildElement(root,"head");
        String ret_code=JDomUtils.getUnNullChildElement(head,"ret_code").getTextTrim();
        String succ_flag=JDomUtils.getUnNullChildElement(head,"succ_flag").getTextTrim();
        String ret_info=JDomUtils.getUnNullChildElement(head,"ret_info").getTextTrim();
        String ext_info=JDomUtils.getUnNullChildElement(head,"ext_info").getTextTrim();

        if(!"0".equals(succ_flag)){
            throw new ReceiptException("明细查询失败,未能正常返回。 成功标志"+succ_flag+"返回码："+ret_code+"返回信息"+ret_info+ext_info);
        }
        if(!"0000".equals(ret_code)){
            throw new ReceiptException("明细查询失败,未能正常返回。 成功标志"+succ_flag+"返回码："+ret_code+"返回信息"+ret_info+ext_info);
        }

        Element body=JDomExtUtils.getChildElement(root,"body");
        String ReportFileName=JDomUtils.getUnNullChildElement(body,"ReportFileName").getTextTrim();

        return ReportFileName;

    }


    /**
     * 下载并解析FTP文件
     * String file_name由响应报文返回
     * @return
     */
    public static List<FileInfo> fileDownloadAndparse(DownloadListTask task,String file_name) {
        List<FileInfo> fileInfos = new ArrayList<>(16);
        String accNo = task.getAccNo();
        LocalDate transDate = task.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        boolean downloadFlag = false;
        // FTP settings are built for the task's bank login. Their receiptAchieveWay chooses
        // between direct SFTP and the front proxy.
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, task.getBankLoginId());
        String ftpPath = bankFtpProperties.getFtpPath();//ftp推送路径
        // The local folder is keyed by bank version, account and date, so files for different
        // accounts or days are kept apart.
        String tempPath = FileStorageUtil.getFileBakPathByAccNoAndDate("BCS_DC", accNo, transDateStr);
        // The name is checked before any download, so a file is never written outside tempPath.
        checkFileInFolder(tempPath, file_name);
        logger.info("长沙银行银行准备去服务器下载概要文件:"+file_name);
        // If the configured way matches neither string, downloadFlag stays false and the not-found
        // error below is thrown.
        if (bankFtpProperties.getReceiptAchieveWay().equals("远程SFTP获取")) {
            // An empty configured path falls back to the SFTP root "/".
            downloadFlag = ftpDownload(StringUtils.isEmpty(ftpPath) ? "/" : ftpPath, file_name, tempPath);
        } else if (bankFtpProperties.getReceiptAchieveWay().equals("前置机代理获取")) {
            BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
            downloadFlag = bankReceiptApiUtil.downloadReceiptFileWithPath(bankFtpProperties.getFrontProxyPath(), file_name, tempPath);
        }

        if (downloadFlag) {
            logger.info("下载文件" + file_name + "成功..");
            // The file is read from the same temp folder it was downloaded into, and
            // parseFileContent deletes it afterwards.
            File sourceFile = FileCommonUtils.getFileByPath(tempPath + File.separator + file_name);
            fileInfos = parseFileContent(sourceFile);
            return fileInfos;
        } else {
            throw new ReceiptException("在长沙银行银行推送目录没有找到" + file_name + "文件，请检查银行推送路径下是否含有此文件。若有此文件，请核对配置的SFTP路径是否为银行的推送路径。");
        }

    }

    /**
     * Rejects empty names and any name whose canonical path does not sit strictly under folder.
     * With folder "/data/bak", the name "../x.txt" resolves to "/data/x.txt", which lacks the
     * prefix "/data/bak/", so it throws. "a.txt" becomes "/data/bak/a.txt" and passes. An
     * IOException while resolving is also reported as an illegal name.
     */
    private static void checkFileInFolder(String folder, String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            throw new ReceiptException("文件名不合法：" + fileName);
        }
        try {
            String basePath = new File(folder).getCanonicalPath();
            String targetPath = new File(folder + File.separator + fileName).getCanonicalPath();
            if (!targetPath.startsWith(basePath + File.separator)) {
                throw new ReceiptException("文件名不合法：" + fileName);
            }
        } catch (IOException e) {
            throw new ReceiptException("文件名不合法：" + fileName, e);
        }
    }

    /**
     * 解析文件
     * @return
     */
    private static List<FileInfo> parseFileContent(File sourceFile) {
        List<FileInfo> fileInfos =new ArrayList<>();

        // A missing file raises an error that tells the user to check the bank's push path.
        if (sourceFile.exists()) {
            try (
                    InputStream totalFileStream = new FileInputStream(sourceFile);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(totalFileStream, "GBK")) ;
            ){
                // 跳过文本第一行不解析

                String firstLine = bufferedReader.readLine();
                // The first line is only logged and never turned into a record.
                logger.info("读取概要文件第一行：{}",firstLine);
                String fileContent = "";
                while ((fileContent = bufferedReader.readLine()) != null){
                    // String.split takes a regex, so the pipe is escaped. A line with fewer than
                    // 25 fields throws here, and the catch below wraps that error.
                    String host_serial_no = fileContent.split("\\|")[5];
                    String crdr_flag= fileContent.split("\\|")[23];
                    String amt= fileContent.split("\\|")[24];
                    FileInfo info= new FileInfo();
                    info.setHOST_SERIAL_NO(host_serial_no);
                    info.setCRDR_FLAG(crdr_flag);
                    info.setAMT(amt);
                    fileInfos.add(info);


                }
                totalFileStream.close();
                logger.info("读取概要文件" + sourceFile + "完成");

            } catch (Exception e) {
                // Any read or parse failure is rethrown with the file path attached.
                throw new ReceiptException("读取概要文件" + sourceFile + "异常", e);
            } finally {
                // Deletion runs whether parsing succeeded or failed, so retrying after a failure
                // needs a new download. Only a successful delete is logged.
                boolean isDelete = sourceFile.delete();
                if (isDelete && !sourceFile.exists()) {
                    logger.info("概要文件" + sourceFile + "删除成功");
                }
            }
        } else {
            throw new ReceiptException("概要文件" + sourceFile + "不存在。请和银行确认推送路径，和银行是否推送文件");
        }
        return fileInfos;
    }

    /**
     * 字符串根据某个格式切割后拼成二维数组
     * @return
     */
    public static String[][] parseTwoDimensionalArray(String serial_record, int recordNum,int fieldNum){
        // Row i starts at token (i+1)*fieldNum, so the first fieldNum tokens are skipped. With
        // fieldNum 3 and recordNum 2, the tokens h1|h2|h3|a|b|c|d|e|f give rows [a,b,c] and
        // [d,e,f]. The string must hold at least (recordNum+1)*fieldNum tokens.
        String[][] twoArray=new String[recordNum][fieldNum];
        String[] allrecord=StringUtils.split(serial_record,"|");
        for (int i = 0; i < recordNum; i++) {
            for (int j = 0; j < fieldNum; j++) {
                twoArray[i][j]=allrecord[(i+1)*fieldNum+j];
            }
        }
        return twoArray;

    }




    /**
     * Returns true only when ftpPath lists an entry named exactly orgFileName and SFTPUtils
     * reports its download into destFolder as successful. When the file is absent, it returns
     * false.
     */
    private static boolean ftpDownload(String ftpPath, String orgFileName, String destFolder) {
        ChannelSftp sftp = null;
        boolean downloadFlag = false;

        try {
            // sftp starts as null, and a channel is obtained only if isAbort reports that null
            // channel as aborted. Otherwise nothing is listed and false is returned.
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp();
            }

            if (sftp != null) {
                Vector vector = sftp.ls(ftpPath);
                if (Objects.nonNull(vector) && vector.size() > 0) {
                    Iterator ite = vector.iterator();

                    while (ite.hasNext()) {
                        ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) ite.next();
                        if (file.getFilename().equals(orgFileName)) {
                            downloadFlag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, orgFileName, destFolder, sftp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Listing or download errors become a ReceiptException carrying an SFTP-specific
            // message.
            String msg = ErrorMsgUtil.getSFTPErrorMSG("", e.getMessage());
            throw new ReceiptException(msg, e);
        } finally {
            // The channel is closed whether listing and download succeeded or not.
            SFTPUtils.getInstance().close(sftp);
        }

        return downloadFlag;
    }

}
