/*
 * Handles tasks in the processing status by building the list of receipt files for one account and
 * day. doBiz picks push or query mode from config and throws on an empty list, so an account-day
 * without receipts fails. Query mode pages through BankReceiptListImpl, names each row with
 * CCBCCIPFileParser and stores a link that BankReceiptDownloadImpl later splits or resolves. Push
 * mode keeps every pushed file whose name contains account-yyyyMMdd.
 */
package kd.ebg.receipt.banks.ccb.ccip.service.receipt;

import com.google.common.collect.Maps;
import com.jcraft.jsch.ChannelSftp;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.ccb.ccip.service.receipt.api.BankReceiptListImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

/**
 * 建行企业现金管理直连版获取回单文件列表。
 * <ul>
 * <li>非主动推送：按回单下载接口（P1CCMS006、P1CCMS008 或 P1CCMW006）逐页查询账号当天的回单，文件名由
 * CCBCCIPFileParser.createFileName（新接口 P1CCMW006 为 createFileNameByNewApi）生成；文件链接为前置机文件业务端口上的
 * 路径/文件名（新接口为交易明细编号 TradeDetailId，下载时再用 P1CCMW001 取得文件位置）。</li>
 * <li>主动推送：银行推送到前置机代理或SFTP目录的文件中，名称含 账号-交易日期 的即为该账号当天的回单。</li>
 * </ul>
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    /**
     * Package-private, so BankReceiptDownloadImpl can tell which link form was stored.
     */
    static final String NEW_API = "P1CCMW006";

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null || request.getTaskStatus() == null) {
            return false;
        }
        return request.getTaskStatus() == TaskStatus.PROCESSING.getId();
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLoginId = request.getBankLoginId();
        CCBCCIPCommConfig config = EBConfigBuilder.getInstance().buildConfig(CCBCCIPCommConfig.class, bankLoginId);
        logger.info("建行企业现金管理直连版-获取回单文件列表-账号:{} 日期:{} 主动推送:{} 接口:{}", accNo,
                LocalDateUtil.formatDate(transDate), config.getCcipPushMode(), config.getDownloadReceiptMod());
        // Push mode needs exactly "是", the same test the download handler makes, so both handlers
        // pick the same mode.
        List<DownloadListDetail> result = "是".equals(config.getCcipPushMode())
                ? pushedFiles(accNo, transDate, bankLoginId) : queryReceipts(accNo, transDate, config.getDownloadReceiptMod());
        if (result.isEmpty()) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }

    private List<DownloadListDetail> queryReceipts(String accNo, LocalDate transDate, String txCode) {
        List<DownloadListDetail> result = new ArrayList<>(16);
        // 同名文件加序号区分
        Map<String, Integer> names = new HashMap<>(16);
        // totalPage starts at 1, so page 1 is always requested, and each reply's TotalPage resets
        // the bound: a reply of 3 makes the loop fetch pages 1 to 3.
        int totalPage = 1;
        for (int page = 1; page <= totalPage; page++) {
            Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(2);
            paramsMap.put("txCode", txCode);
            paramsMap.put("page", page);
            IBankReceipt list = new BankReceiptListImpl();
            Map<String, Object> data = (Map<String, Object>) list.doBiz(BankReceiptRequest.builder().accNo(accNo)
                    .transDate(transDate).paramsMap(paramsMap).build()).getData();
            totalPage = (Integer) data.get("TotalPage");
            for (Map<String, String> row : (List<Map<String, String>>) data.get("rows")) {
                DownloadListDetail detail = new DownloadListDetail();
                String fileName;
                // The new API stores the TradeDetailId as the link. The other APIs store FilePath
                // and FileName joined by "/", which the download handler splits at the last slash.
                if (NEW_API.equals(txCode)) {
                    fileName = CCBCCIPFileParser.createFileNameByNewApi(accNo, transDate, row.get("Amount"), row.get("LogNo"),
                            row.get("TradeDetailId"), row.get("DbtCrDrcCd"));
                    detail.setFileLink(row.get("TradeDetailId"));
                } else {
                    fileName = CCBCCIPFileParser.createFileName(accNo, transDate, row.get("ReceiptNo"), row.get("Amount"));
                    detail.setFileLink(row.get("FilePath") + "/" + row.get("FileName"));
                }
                // count is the number of earlier rows with this name across all pages. The first
                // keeps the name, and later ones cut the last four characters and add -count.pdf,
                // so a.pdf, a.pdf, a.pdf become a.pdf, a-1.pdf, a-2.pdf.
                Integer count = names.get(fileName);
                names.put(fileName, count == null ? 1 : count + 1);
                if (count != null) {
                    fileName = fileName.substring(0, fileName.length() - 4) + "-" + count + ".pdf";
                }
                detail.setFileName(fileName);
                result.add(detail);
            }
        }
        return result;
    }

    private List<DownloadListDetail> pushedFiles(String accNo, LocalDate transDate, String bankLoginId) {
        // For account 123 on 2024-03-05 the match is "123-20240305"; contains is used, so it may
        // sit anywhere in the file name.
        String match = accNo + "-" + transDate.format(DateTimeFormatter.BASIC_ISO_DATE);
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        List<String> names = new ArrayList<>(16);
        if ("远程SFTP获取".equals(bankFtpProperties.getReceiptAchieveWay())) {
            String ftpPath = EBGStringUtils.isEmpty(bankFtpProperties.getFtpPath()) ? "/" : bankFtpProperties.getFtpPath();
            ChannelSftp sftp = SFTPUtils.getInstance().getSftp(bankLoginId);
            try {
                // Any exception here, including a failed cast of a list entry, is rethrown as a
                // ReceiptException, and the channel is closed in finally either way.
                for (Object entry : SFTPUtils.getInstance().listFiles(ftpPath, sftp)) {
                    String name = ((ChannelSftp.LsEntry) entry).getFilename();
                    if (name.contains(match)) {
                        names.add(name);
                    }
                }
            } catch (Exception e) {
                throw new ReceiptException("SFTP获取推送的回单文件列表失败：" + e.getMessage(), e);
            } finally {
                SFTPUtils.getInstance().close(sftp);
            }
        } else {
            // In front-proxy mode the proxy is asked for files by the same match string.
            names.addAll(new BankReceiptApiUtil(accNo, transDate).getFileByName(match));
        }
        List<DownloadListDetail> result = new ArrayList<>(names.size());
        for (String name : names) {
            DownloadListDetail detail = new DownloadListDetail();
            // Link and name are the same pushed file name, which lets the download handler fetch
            // it straight into the backup folder without a rename.
            detail.setFileLink(name);
            detail.setFileName(name);
            result.add(detail);
        }
        return result;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CCB_CCIP_RECEIPT_FETCH";
    }

    @Override
    public String getBizDesc() {
        return "获取建行企业现金管理直连版回单文件列表";
    }
}
