/*
 * Uploads a bank-receipt task's downloaded receipt files to an attachment service, one detail row
 * at a time, and then rolls the per-file results up into the task's upload status. preTask sets up
 * the thread's logging context and loads the not-yet-uploaded details into jobList, and subProcess
 * walks that list and depends on it being loaded first. For each detail, subProcess calls doTask,
 * which either calls the open-API helper or posts the file itself using cached app and access
 * tokens. subProcess also raises isNeedRetryDownload when a file is missing, which afterTask reads
 * to delete or reset the details so they can be downloaded again.
 */
package kd.ebg.receipt.business.receipt.impl.task;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.id.ID;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.cache.CosmicCache;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadRetryByBankEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.log.MDCUtil;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.AttachServiceUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.MDC;

public class ReceiptUploadTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptUploadTask.class);
    /**
     * Services are looked up from the Spring context when the object is built, so a task instance
     * can only be created once that context is available.
     */
    private DownloadListDetailService downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    private DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    private EBCReceiptInfoJsonService ebcReceiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    /**
     * Details of this task that are still waiting for upload, filled by preTask; subProcess
     * iterates it and would fail if preTask had not run.
     */
    private List<DownloadListDetail> jobList;

    /**
     * Largest value of a detail's uploadRedo that still allows a retry; with 2, a file gets up to
     * three attempts (redo 0, 1, 2) before it is marked failed.
     */
    private int redoMaxNum = 2;


    /**
     * Set by subProcess when any detail's local file is missing; afterTask then resets or deletes
     * the details instead of keeping the computed result.
     */
    private boolean isNeedRetryDownload = false;

    public ReceiptUploadTask(ReceiptHandlerRequest request) {
        super(request);
    }

    @Override
    public boolean preTask() {
        // 默认两次
        // -Dreceipt.upload.redo=2
        String redoNum = java.lang.System.getProperty("receipt.upload.redo");
        // A blank property keeps the default; a value below 1 is raised to 1, so "0" gives 1; a
        // non-number such as "abc" throws NumberFormatException and falls back to 2.
        try {
            if (!EBGStringUtils.isEmpty(redoNum)) {
                redoMaxNum = Integer.parseInt(redoNum);
                if (redoMaxNum < 1) {
                    redoMaxNum = 1;
                }
            }
        } catch (Exception e) {
            redoMaxNum = 2;
        }

        String bankVersionId = this.receiptHandlerRequest.getBankVersion();
        String bankLoginId = this.receiptHandlerRequest.getBankLoginId();
        String customId = this.receiptHandlerRequest.getCustomId();
        String transDate = this.receiptHandlerRequest.getTransDate();
        String accNo = this.receiptHandlerRequest.getAccNo();
        Long taskId = this.receiptHandlerRequest.getTaskId();

        // The task id fills the batch and sequence ids, so log lines of one run can be grouped by
        // task, while this random 16-character sequence tells runs of the same task apart.
        String loggerBatchNo = Sequence.gen16Sequence();
        EBContext.setContext(EBContext.builder().customID(customId).bankLoginID(bankLoginId)
                .bankVersionID(bankVersionId).
                        logBizSeqID(taskId + "").logRequestSeqID(taskId + "").
                        bizName("receipt").loggerBatchNo(taskId + "").loggerDetailNo(loggerBatchNo).
                        loggerBankNo(ID.genLongId() + "")
                .build());
        MDC.put("bankVersion", bankVersionId);
        MDC.put("transDate", transDate);

        // The type is set before initMDC so the MDC built from the context already carries the
        // "upload" type.
        EBContext.getContext().setType("upload");
        MDCUtil.initMDC(EBContext.getContext());

        MDC.put("bussiness_type", "bussiness_process");

        // Only the account number is known here; the account object exists so later code reading
        // the context's bank account finds this account.
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(accNo);
        EBContext.getContext().setBankAcnt(bankAcnt);

        // Only details still marked UN_UPLOAD are picked up, so files already uploaded, failed for
        // good or in progress are not sent again.
        List<Integer> uploadStatus = new ArrayList<>(1);
        uploadStatus.add(UploadStatusEnum.UN_UPLOAD.getId());
        jobList = downloadListDetailService.selectByRefidAndUploadFlag(taskId.toString(), uploadStatus);

        logger.error("文件上传-账号：{} 回单日期：{} 上传总条数：{}", accNo, transDate, jobList.size());

        return true;
    }

    @Override
    public boolean afterTask() {
        List<Integer> uploadStatus = new ArrayList<>(1);
        uploadStatus.add(UploadStatusEnum.UPLOAD_SUCCESS.getId());
        // 上传成功的文件
        Long taskId = this.receiptHandlerRequest.getTaskId();
        // Counts are reread from storage, so they reflect the status each detail was given in
        // subProcess, not only the details handled in this run.
        int successCount = downloadListDetailService.selectByRefidAndUploadFlag(taskId.toString(), uploadStatus).size();
        int total = 0;
        // 全部明细
        List<DownloadListDetail> detailList = downloadListDetailService.selectByRefId(taskId);
        total = detailList.size();
        DownloadListTask downloadListTask = downloadTaskService.findById(taskId);
        int uploadFlag = UploadTaskStatusEnum.UPLOAD_SUCCESS.getId();
        // A task with no details at all is marked as failed outright.
        if (total == 0) {
            // 没有明细
            uploadFlag = UploadTaskStatusEnum.UPLOAD_FAIL.getId();
        } else {
            logger.info("回单上传结果：总笔数：{}-成功笔数：{}" +
                            "-taskId:{}",
                    total, successCount, taskId);
            // 按第一条明细的重试次数，决定回单任务状态
            int uploadRedo = detailList.get(0).getUploadRedo();
            // With no successes the first detail decides the outcome: if its uploadRedo is at most
            // redoMaxNum and it is not UPLOAD_FAIL, the task goes back to UN_UPLOAD for another
            // run; otherwise it fails. For example, with a max of 2, a detail at redo 2 already
            // marked UPLOAD_FAIL ends the task as failed.
            if (successCount == 0) {
                // 1.全部处理失败
                if (uploadRedo <= redoMaxNum
                        && detailList.get(0).getUploadFlag() != UploadStatusEnum.UPLOAD_FAIL.getId()) {
                    // 改成可处理
                    uploadFlag = UploadTaskStatusEnum.UN_UPLOAD.getId();
                } else {
                    // 重试次数用尽，任务上传失败
                    uploadFlag = UploadTaskStatusEnum.UPLOAD_FAIL.getId();
                }
            } else {
                // 2.全部处理成功：处理成功
                // 3.部分处理成功：上传处理中
                if (successCount < total) {
                    // Partial success, such as 3 of 5 details, leaves the task in
                    // UPLOAD_PROCESSING.
                    uploadFlag = UploadTaskStatusEnum.UPLOAD_PROCESSING.getId();
                }
                if (successCount == total) {
                    uploadFlag = UploadTaskStatusEnum.UPLOAD_SUCCESS.getId();
                }
            }
        }
        // 回单文件缺失时，重置回单任务以重新下载
        if (isNeedRetryDownload) {
            // A missing file overrides the result computed above and makes the task uploadable
            // again.
            uploadFlag = UploadTaskStatusEnum.UN_UPLOAD.getId();
            // The bank version decides how to recover: a CREATE status deletes the details so the
            // whole task is downloaded afresh; any other status keeps the rows and resets them for
            // another upload.
            int taskStatus = UploadRetryByBankEnum.getTaskStatusByBank(downloadListTask.getBankVersionId());
            if (taskStatus == TaskStatusEnum.CREATE.getId()) {
                downloadListTask.setStatus(TaskStatus.CREATE.getId());
                successCount = 0;
                // 直接删除
                List<Long> ids = new ArrayList<>(16);
                // Details that are both matched and uploaded are kept, and their number becomes
                // the task's upload count; all others are collected for deletion.
                for (DownloadListDetail detail : detailList) {
                    if (isNeedSkip(detail)) {
                        successCount++;
                    } else {
                        ids.add(detail.getId());
                    }
                }
                // 先删除明细
                downloadListDetailService.deleteAll(ids);
                // 删除对账数据
                ebcReceiptInfoJsonService.deleteByDetailIdList(ids);

            } else {
                // 明细重置为待上传
                List<DownloadListDetail> updateDetailList = new ArrayList<>(detailList.size());
                // Details not skipped are put back to completed download, UN_UPLOAD and a zero
                // retry count, so the next run treats them as new uploads.
                for (DownloadListDetail detail : detailList) {
                    if (!isNeedSkip(detail)) {
                        detail.setStatus(TaskStatusEnum.COMPLETED.getId());
                        detail.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
                        detail.setUploadRedo(0);

                        updateDetailList.add(detail);
                    }
                }

                downloadListDetailService.updateAll(updateDetailList);

                downloadListTask.setStatus(TaskStatusEnum.COMPLETED.getId());
            }
        }
        // Upload flag and count are written to the task in one update, after any recovery above
        // has adjusted them.
        downloadListTask.setUploadFlag(uploadFlag);
        downloadListTask.setUploadNum(successCount);

        downloadTaskService.update(downloadListTask);

        // Removes the per-thread logging keys and context set in preTask, so a pooled thread does
        // not carry this task's ids into the next job.
        MDC.remove("bankVersion");
        MDC.remove("type");
        // 清理线程上下文
        EBContext.destroy();
        return true;
    }

    /**
     * Each status change is persisted at once, stamping the current time as completion time; it is
     * used for processing, success, retry and final failure alike.
     */
    public void updateTaskDetailUploadStatus(DownloadListDetail detail, Integer status) {
        detail.setUploadFlag(status);
        detail.setCompleteTime(LocalDateTime.now());
        downloadListDetailService.update(detail);
    }

    @Override
    public void subProcess() {
        logger.info("任务执行器：文件上传");
        String parentPath = "";
        int successCount = 0;
        // Each detail is handled on its own; an exception is caught per file, so one failed upload
        // does not stop the rest.
        for (DownloadListDetail detail : jobList) {
            try {
                String bakFile = detail.getBankFilePath();
                File file = FileCommonUtils.getFileByPath(bakFile);
                // A missing file is skipped without changing the detail's status or retry count;
                // it is not counted as a success, so the directory cleanup below will not run.
                if (!file.exists()) {
                    logger.info("bakFile:{} 回单文件不存在，需要重置回单任务重新下载回单文件", bakFile);
                    isNeedRetryDownload = true;
                    continue;
                }
                // Marking the detail UPLOAD_PROCESSING before the upload records in storage that
                // the file was being sent if the upload then fails.
                updateTaskDetailUploadStatus(detail, UploadStatusEnum.UPLOAD_PROCESSING.getId());
                doTask(detail);
                // After doTask succeeds the local copy is deleted, and the directory of the last
                // file deleted is kept for the cleanup after the loop.
                File receiptFile = FileCommonUtils.getFileByPath(detail.getBankFilePath());
                if (receiptFile.exists() || !receiptFile.isDirectory()) {
                    boolean isDelete = receiptFile.delete();
                    logger.info("文件是否删除：{}-{}", file.getName(), isDelete);
                    parentPath = receiptFile.getParent();
                }
                successCount++;
            } catch (Exception e) {
                // The retry count on the detail decides the outcome: below redoMaxNum it is
                // increased and the detail returns to UN_UPLOAD with the error text; equal to
                // redoMaxNum it becomes UPLOAD_FAIL; above it, the error is only logged and the
                // stored status is left as it was set before the upload.
                int uploadRedo = detail.getUploadRedo();
                if (uploadRedo < redoMaxNum) {
                    String message = "上次失败原因：" + e.getMessage();
                    // The stored message is cut to 190 characters, including the prefix, so a long
                    // exception text is shortened before it is saved.
                    if(message.length() > 190){
                        message = message.substring(0,190);
                    }
                    detail.setUploadExpMsg(message);
                    detail.setUploadRedo(uploadRedo + 1);
                    detail.setModifytime(LocalDateTime.now());
                    updateTaskDetailUploadStatus(detail, UploadStatusEnum.UN_UPLOAD.getId());
                } else if (uploadRedo == redoMaxNum) {
                    updateTaskDetailUploadStatus(detail, UploadStatusEnum.UPLOAD_FAIL.getId());
                } else {
                    logger.error("ID:{}-账号：{}-文件路径：{}-文件上传异常：{}", detail.getId(),
                            detail.getAccNo(),
                            detail.getBankFilePath(),
                            e.getMessage());
                }
            }
        }

        // The directory is deleted only when every listed file was uploaded; File.delete removes a
        // directory only when it is empty, so leftover files keep it.
        if (jobList.size() > 0 && StringUtils.isNotEmpty(parentPath)) {
            File parentFile = FileCommonUtils.getFileByPath(parentPath);
            if (successCount == jobList.size()) {
                if (parentFile.exists() && parentFile.isDirectory()) {
                    boolean isDelete = parentFile.delete();
                    logger.info("文件是否删除：{}-{}", parentFile.getName(), isDelete);
                }
            }
        }


    }

    public void doTask(DownloadListDetail detail) {
        // Stays empty when the customer number starts with "JDY" or the attachment method is not
        // the Cosmos file service; the detail is then still marked uploaded, with an empty upload
        // name.
        String uploadedPath = "";
        String customNo = detail.getCustomNo();
        String localRealFilePath = detail.getBankFilePath();
        String fileName = detail.getFileName();
        String accNo = detail.getAccNo();
        String transDateStr = LocalDateUtil.formatDate(detail.getTransDate());
        // 非JDY客户且附件方式为苍穹文件服务时才上传文件
        if (!detail.getCustomNo().startsWith("JDY")
                && "苍穹文件服务".equals(AttachServiceUtil.getAttachWay())) {
            try {
                // The open-API route leaves the transfer to AttachServiceUtil; the other route
                // builds the request and obtains tokens here.
                if (AttachServiceUtil.isUseOpenApi()) {
                    // 开放api调用
                    uploadedPath = AttachServiceUtil.uploadFile(detail.getBankFilePath(), fileName, accNo, transDateStr);
                } else {
                    // The app token is fetched first, from cache or by request, because the
                    // access-token request has to carry it.
                    String accessToken = getAccessToken(customNo, getAppToken(customNo));
                    // The access token, app id and a fixed form id are passed as query parameters
                    // of the attachment URL.
                    StringBuilder requestUrlBuilder = new StringBuilder();
                    requestUrlBuilder.append(AttachServiceUtil.getAttachUrlCangqiong());
                    requestUrlBuilder.append("?access_token=");
                    requestUrlBuilder.append(accessToken);
                    requestUrlBuilder.append("&&appId=").append(AttachServiceUtil.getAppIdCangqiong());
                    requestUrlBuilder.append("&&fId=").append("cas_elecreceipt");
                    StringBuilder sb = new StringBuilder();
                    sb.append(detail.getBankFilePath());
                    uploadedPath = upload(requestUrlBuilder.toString(), sb.toString(), localRealFilePath, fileName);
                }
            } catch (Exception e) {
                logger.error("上传失败-{}-{}", fileName, e.getMessage());
                // Any upload error is rethrown as ReceiptException, so subProcess counts it as a
                // failed attempt and applies the retry rules.
                throw new ReceiptException(e);
            }
            logger.info("文件{}已经上传,返回文件名：{}", localRealFilePath,uploadedPath);
        }

        // The stored error message is cleared, so a detail that failed before no longer shows the
        // earlier cause after it succeeds.
        detail.setUploadFileName(uploadedPath);
        detail.setUploadExpMsg("");
        updateTaskDetailUploadStatus(detail, UploadStatusEnum.UPLOAD_SUCCESS.getId());

    }

    /**
     * This handler is chosen only for requests whose type equals the upload handler's name.
     */
    @Override
    public boolean match() {
        return HandlerType.UPLOAD.getName().equals(receiptHandlerRequest.getType());
    }

    /**
     * 上传文件到苍穹附件服务
     *
     * @param requestUrl
     * @param path
     * @param localFilePath
     * @param fileName
     * @return
     */
    private String upload(String requestUrl, String path, String localFilePath, String fileName) {
        // The logged address includes the access token passed in its query string.
        logger.info("文件上传请求地址：{}", requestUrl);
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            String uploadedPath = null;
            HttpPost httpPost = new HttpPost(requestUrl);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // The file is sent as part "file" under the detail's file name; the "url" text part
            // carries the same local path string.
            builder.addBinaryBody("file", FileCommonUtils.getFileByPath(localFilePath), ContentType.MULTIPART_FORM_DATA, fileName);
            ContentType contentType = ContentType.create("multipart/form-data", Charset.forName("UTF-8"));
            builder.addTextBody("url", path, contentType);
            HttpEntity entity = builder.build();
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            String responseStr = EntityUtils.toString(responseEntity);
            // An empty body counts as a failure, and so does a JSON reply whose "status" is not
            // exactly "success".
            if (EBGStringUtils.isEmpty(responseStr)) {
                throw new ReceiptException("文件:" + path + "上传失败,苍穹未返回数据");
            }
            logger.info("上传文件响应报文：" + responseStr);
            JSONObject jsonObject = JSONObject.parseObject(responseStr);
            if (!"success".equals(jsonObject.get("status").toString())) {
                throw new ReceiptException("文件:" + path + "上传失败,苍穹返回报文:" + jsonObject.toJSONString());
            }
            // On success the service's "url" field is returned and later stored as the detail's
            // uploaded file name.
            uploadedPath = jsonObject.get("url").toString();
            return uploadedPath;
        } catch (Exception e) {
            logger.error("上传文件异常：{}", e.getMessage());
            throw new ReceiptException("上传文件异常：", e);
        }
    }

    /**
     * 苍穹获取accessToken
     *
     * @return
     */
    private String getAccessToken(String customNo, String appToken) {

        // With an empty app token, getAppToken is called first; its returned value is not assigned
        // here.
        if (EBGStringUtils.isEmpty(appToken)) {
            // 获取appToken
            getAppToken(customNo);
        }

        // The cache key joins the customer number, app id and a fixed suffix, so each customer and
        // app pair has its own cached token.
        String accessTokenKey = customNo + AttachServiceUtil.getAppIdCangqiong() + "access_token";

        try {
            // A cached token skips the HTTP request entirely; only an empty value leads to a new
            // request.
            String accessToken = CosmicCache.get(accessTokenKey);
            logger.info("从redis获得的accessToken是否为空：" + EBGStringUtils.isEmpty(accessToken));
            if (EBGStringUtils.isEmpty(accessToken)) {
                try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                    HttpPost httpPost = new HttpPost(AttachServiceUtil.getAccessTokenUrlCangqiong());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user", AttachServiceUtil.getUserCangqiong());
                    jsonObject.put("apptoken", appToken);
                    // A configured account id is used first; otherwise the account id of the
                    // current request context is sent.
                    String accountId = AttachServiceUtil.getCosmicAccountId();
                    if (Objects.nonNull(accountId)) {
                        jsonObject.put("accountId", accountId);
                    } else {
                        jsonObject.put("accountId", RequestContext.get().getAccountId());
                    }
                    StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
                    entity.setContentType("application/json;charset=UTF-8");
                    httpPost.setEntity(entity);
                    // 日志中隐藏令牌
                    JSONObject logJson = (JSONObject) jsonObject.clone();
                    logJson.put("apptoken", "******");
                    logger.info("发送请求获取AccessToken-请求报文：" + logJson.toJSONString());
                    logger.info("发送请求获取AccessToken：" + httpPost.getURI());
                    HttpResponse response = httpClient.execute(httpPost);
                    String result = EntityUtils.toString(response.getEntity());
                    logger.info("获取AccessToken响应报文长度：" + (result == null ? 0 : result.length()));

                    // A reply without a "data" object is rejected with the raw reply in the
                    // message.
                    JSONObject responseJson = JSONObject.parseObject(result);
                    JSONObject data = (JSONObject) responseJson.get("data");
                    if(data == null){
                        throw new ReceiptException("苍穹返回报文没data数据" + result);
                    }
                    // The new token is cached for 30 * 60 = 1800 seconds, and only if no other
                    // thread cached one first.
                    accessToken = data.get("access_token").toString();

                    //accessToken过期时间30分钟
                    CosmicCache.putIfAbsentWithExpire(accessTokenKey, accessToken, 30 * 60);
                    // An empty token is rejected with the raw reply, which the outer catch wraps
                    // into a further ReceiptException.
                    if (EBGStringUtils.isEmpty(accessToken)) {
                        throw new ReceiptException("苍穹返回错误：" + result);
                    }
                } catch (Exception e) {
                    logger.error("getAccessToken-苍穹返回错误：{}", e.getMessage());
                    throw new ReceiptException("苍穹返回错误：" + e.getMessage(), e);
                }
            }
            return accessToken;
        } catch (Exception e) {
            logger.error("获取accesstoken异常：{}", e.getMessage());
            throw new ReceiptException(e);
        }
    }

    /**
     * 获取apptoken
     *
     * @return
     */
    private String getAppToken(String customNo) {
        // The app-token cache key follows the access-token key pattern with an "app_token" suffix.
        String appTokenKey = customNo + AttachServiceUtil.getAppIdCangqiong() + "app_token";
        try {
            // A cached app token is returned at once; only an empty one leads to the request
            // below.
            String appToken = CosmicCache.get(appTokenKey);
            logger.info("从redis获得的apptoken是否为空：" + EBGStringUtils.isEmpty(appToken));
            if (EBGStringUtils.isEmpty(appToken)) {
                logger.info("需要发请求获取apptoken" + appToken);
            } else {
                return appToken;
            }
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                HttpPost httpPost = new HttpPost(AttachServiceUtil.getAppTokenUrlCangqiong());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("appId", AttachServiceUtil.getAppIdCangqiong());
                jsonObject.put("appSecuret", AttachServiceUtil.getAppSecuretCangqiong());
                // The account id is chosen as for the access token: the configured value first,
                // else the one from the current request context.
                String accountId = AttachServiceUtil.getCosmicAccountId();
                if (Objects.nonNull(accountId)) {
                    jsonObject.put("accountId", accountId);
                } else {
                    jsonObject.put("accountId", RequestContext.get().getAccountId());
                }
                StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
                entity.setContentType("application/json;charset=UTF-8");
                httpPost.setEntity(entity);
                // 日志中隐藏密钥
                JSONObject logJson = (JSONObject) jsonObject.clone();
                logJson.put("appSecuret", "******");
                logger.info("发送请求获取AppToken-请求报文：" + logJson.toJSONString());
                logger.info("发送请求获取AppToken：" + httpPost.getURI());
                HttpResponse response = httpClient.execute(httpPost);
                String result = EntityUtils.toString(response.getEntity());
                logger.info("获取AppToken响应报文长度：" + (result == null ? 0 : result.length()));

                // A reply without a "data" object fails here, and a missing "app_token" field
                // fails at the call below.
                JSONObject responseJson = JSONObject.parseObject(result);
                JSONObject data = (JSONObject) responseJson.get("data");
                if(data == null){
                    throw new ReceiptException("苍穹返回报文没data数据" + responseJson);
                }
                // The app token is cached for only 60 seconds, with putIfAbsent keeping any value
                // another thread stored first.
                appToken = data.get("app_token").toString();

                //appToken过期时间一分钟
                CosmicCache.putIfAbsentWithExpire(appTokenKey, appToken, 60);

                // An empty token is rejected with the raw reply; the outer catch then wraps it
                // again.
                if (EBGStringUtils.isEmpty(appToken)) {
                    throw new ReceiptException("苍穹返回错误：" + result);
                }
            } catch (Exception e) {
                logger.error("获取apptoken-苍穹返回错误：{}", e.getMessage());
                throw new ReceiptException("苍穹返回错误：" + e.getMessage(), e);
            }
            return appToken;
        } catch (Exception e) {
            logger.error("获取apptoken异常：{}", e.getMessage());
            throw new ReceiptException(e);
        }
    }

    /**
     * 匹配成功且已上传成功的明细无需重置
     *
     * @param downloadListDetail
     * @return
     */
    private boolean isNeedSkip(DownloadListDetail downloadListDetail) {
        // Only details that are both reconciled and uploaded are kept during a download reset; if
        // either flag differs, the detail is deleted or reset.
        if (downloadListDetail.getMatchFlag() == MatchStatusEnum.SUCCESS.getId()
                && downloadListDetail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
            return true;
        }
        return false;
    }
}
