/*
 * Uploads the downloaded reconciliation files of one download task to the platform's file service
 * and records the outcome per file and per task. preTask sets the logging context and loads the
 * task's not-yet-uploaded details into jobList. subProcess uploads each file through doTask, which
 * either calls the service's open API or gets cached tokens and posts a multipart request.
 * afterTask rolls the per-file flags up into the task's upload flag and count, and resets the task
 * when a local file was missing. jobList and isNeedRetryDownload carry state between these steps,
 * so preTask must run before subProcess, and afterTask after it.
 */
package kd.ebg.receipt.business.receipt.impl.task.reconciliation;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.ReconciliationHandlerType;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.cache.CosmicCache;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadRetryByBankEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.AttachServiceUtil;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadListDetailService;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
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

public class ReconciliationUploadTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(ReconciliationUploadTask.class);

    private ReconciliationDownloadTaskService reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);

    private ReconciliationDownloadListDetailService reconciliationDownloadListDetailService = SpringContextUtil.getBean(ReconciliationDownloadListDetailService.class);

    /**
     * Details of this task still flagged UN_UPLOAD; filled by preTask and walked by subProcess.
     */
    private List<ReconciliationDetail> jobList;

    /**
     * Highest retry count before a failing detail is marked UPLOAD_FAIL; defaults to 2 and can be
     * overridden in preTask.
     */
    private int redoMaxNum = 2;

    /**
     * Set by subProcess when any detail's local file is missing; read by afterTask to reset the
     * task for another download.
     */
    private boolean isNeedRetryDownload = false;

    public ReconciliationUploadTask(ReceiptHandlerRequest request) {
        super(request);
    }

    @Override
    public boolean preTask() {
        // A value of "5" gives 5, and "0" or "-3" are raised to 1. A non-numeric value such as "x"
        // makes parseInt throw, and the catch restores the default of 2.
        String redoNum = System.getProperty("receipt.upload.redo");
        try {
            if (!EBGStringUtils.isEmpty(redoNum)) {
                redoMaxNum = Integer.parseInt(redoNum);
                if(redoMaxNum < 1){
                    redoMaxNum = 1;
                }
            }
        } catch (Exception e) {
            redoMaxNum = 2;
        }

        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        String customId = receiptHandlerRequest.getCustomId();
        String transDate = receiptHandlerRequest.getTransDate();
        String accNo = receiptHandlerRequest.getAccNo();
        Long taskId = receiptHandlerRequest.getTaskId();
        // The task id serves as both the business and the request sequence id, so every log line
        // of this run can be traced back to the task.
        EBContext.setContext(EBContext.builder().customID(customId)
                .bankLoginID(bankLoginId)
                .bankVersionID(bankVersionId)
                .logBizSeqID(taskId + "")
                .logRequestSeqID(taskId + "")
                .bizName("receipt")
                .build());
        //put bankVersion to mdc,which aim to printing logback
        MDC.put("bankVersion", bankVersionId);
        MDC.put("transDate", transDate);
        // The context carries only the account number in its BankAcnt; no other account data is
        // loaded here.
        EBContext.getContext().setType("upload");
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(accNo);
        EBContext.getContext().setBankAcnt(bankAcnt);
        List<Integer> uploadStatus = new ArrayList<>(1);
        uploadStatus.add(UploadStatusEnum.UN_UPLOAD.getId());
        //查询未上传成功数据，进行文件上传
        jobList = reconciliationDownloadListDetailService.selectByRefidAndUploadFlag(taskId.toString(), uploadStatus);
        // Always returns true; an empty jobList is not an error and simply makes subProcess do
        // nothing.
        logger.error("文件上传-账号：{} 回单日期：{} 上传总条数：{}", accNo, transDate, jobList.size());
        return true;
    }

    /**
     * Derives the task's upload flag and success count from the stored detail rows rather than
     * from subProcess's local counter, so results from earlier runs are included too.
     */
    @Override
    public boolean afterTask() {
        List<Integer> uploadStatus = new ArrayList<>(1);
        uploadStatus.add(UploadStatusEnum.UPLOAD_SUCCESS.getId());
        Long taskId = receiptHandlerRequest.getTaskId();
        int successCount = reconciliationDownloadListDetailService.selectByRefidAndUploadFlag(taskId.toString(), uploadStatus).size();
        int total = 0;
        // All details of the task, whatever their flag; their number is the denominator for the
        // result.
        List<ReconciliationDetail> detailList = reconciliationDownloadListDetailService.selectByRefId(taskId);
        total = detailList.size();
        ReconciliationInfo downloadListTask = reconciliationDownloadTaskService.findById(taskId);
        int uploadFlag = UploadTaskStatusEnum.UPLOAD_SUCCESS.getId();
        // A task with no details at all is marked UPLOAD_FAIL.
        if(total==0) {
            uploadFlag = UploadTaskStatusEnum.UPLOAD_FAIL.getId();
        } else {
            logger.info("回单上传结果：总笔数：{}-成功笔数：{}-taskId:{}", total, successCount, taskId);
            // Only the first detail's retry count and flag decide between retrying and failing
            // when nothing has succeeded.
            int uploadRedo = detailList.get(0).getUploadRedo();
            if (successCount==0) {
                // With redoMaxNum 2: if the first detail has uploadRedo 1 and is not flagged
                // UPLOAD_FAIL, the task goes back to UN_UPLOAD for another run. If it has
                // uploadRedo 3, or is flagged UPLOAD_FAIL, the task is UPLOAD_FAIL.
                if(uploadRedo <= redoMaxNum
                        && detailList.get(0).getUploadFlag() != UploadStatusEnum.UPLOAD_FAIL.getId()){
                    uploadFlag = UploadTaskStatusEnum.UN_UPLOAD.getId();
                } else {
                    uploadFlag = UploadTaskStatusEnum.UPLOAD_FAIL.getId();
                }
            } else {
                // For example, 3 of 5 uploaded gives UPLOAD_PROCESSING, and 5 of 5 gives
                // UPLOAD_SUCCESS.
                if (successCount < total) {
                    uploadFlag = UploadTaskStatusEnum.UPLOAD_PROCESSING.getId();
                }
                if (successCount==total) {
                    uploadFlag = UploadTaskStatusEnum.UPLOAD_SUCCESS.getId();
                }
            }
        }
        // A missing local file overrides the result above: the task returns to UN_UPLOAD, whatever
        // was counted.
        if(isNeedRetryDownload) {
            uploadFlag = UploadTaskStatusEnum.UN_UPLOAD.getId();
            // The bank version chooses the reset style: either recreate the task so it downloads
            // again, or keep the rows and only reset their flags.
            int taskStatus = UploadRetryByBankEnum.getTaskStatusByBank(downloadListTask.getBankVersionId());
            if(taskStatus == TaskStatusEnum.CREATE.getId()) {
                downloadListTask.setStatus(TaskStatus.CREATE.getId());
                successCount = 0;
                // successCount is recounted from skipped details only. isNeedSkip returns false
                // for every detail, so all detail ids are collected, all rows are deleted, and the
                // recorded upload count ends at zero.
                List<Long> ids = new ArrayList<>(16);
                for (ReconciliationDetail detail: detailList) {
                    if(isNeedSkip(detail)) {
                        successCount++;
                    } else {
                        ids.add(detail.getId());
                    }
                }
                reconciliationDownloadListDetailService.deleteAll(ids);
            } else {
                //重置为未上传状态，不在本循环执行上传回单任务
                List<ReconciliationDetail> updateDetailList = new ArrayList<>(detailList.size());
                for (ReconciliationDetail detail : detailList) {
                    if(!isNeedSkip(detail)) {
                        detail.setStatus(TaskStatusEnum.COMPLETED.getId());
                        detail.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
                        detail.setUploadRedo(0);
                        updateDetailList.add(detail);
                    }
                }
                reconciliationDownloadListDetailService.updateAll(updateDetailList);
                downloadListTask.setStatus(TaskStatusEnum.COMPLETED.getId());
            }
        }
        // The task row is always written back, with the flag and count chosen above, even when
        // nothing was uploaded.
        downloadListTask.setUploadFlag(uploadFlag);
        downloadListTask.setUploadNum(successCount);
        reconciliationDownloadTaskService.update(downloadListTask);
        // MDC values are bound to the current thread, so they and the EBContext are cleared to
        // keep them out of the next task run on the same thread.
        MDC.remove("bankVersion");
        MDC.remove("transDate");
        MDC.remove("type");
        EBContext.destroy();
        return true;
    }

    /**
     * Each status change is saved at once with a completion time, so a crash mid-run leaves each
     * detail's latest state in storage.
     */
    public void updateTaskDetailUploadStatus(ReconciliationDetail detail, Integer status) {
        detail.setUploadFlag(status);
        detail.setCompleteTime(LocalDateTime.now());
        reconciliationDownloadListDetailService.update(detail);
    }


    /**
     * Uploads the files one by one. An exception on one detail is handled in the loop and does not
     * stop the others.
     */
    @Override
    public void subProcess() {
        logger.info("任务执行器：文件上传");
        File file;
        String parentPath = "";
        int successCount = 0;

        for(ReconciliationDetail detail : jobList){
            try {
                String bakFile = detail.getBankFilePath();
                file = FileCommonUtils.getFileByPath(bakFile);
                // A missing file is not counted as success or failure. Its detail keeps its flag,
                // and the flag makes afterTask reset the task.
                if(!file.exists()) {
                    logger.info("bakFile:{} 回单文件不存在，需要重置回单任务重新下载回单文件", bakFile);
                    isNeedRetryDownload = true;
                } else {
                    // The detail is marked UPLOAD_PROCESSING before the transfer, so a run that
                    // stops midway leaves it in that state rather than UN_UPLOAD.
                    updateTaskDetailUploadStatus(detail, UploadStatusEnum.UPLOAD_PROCESSING.getId());
                    doTask(detail);
                    // After a successful upload the local copy is deleted, and its parent
                    // directory is remembered for the cleanup after the loop.
                    File receiptFile = FileCommonUtils.getFileByPath(detail.getBankFilePath());
                    if(!(!receiptFile.exists() && receiptFile.isDirectory())){
                        boolean isDelete = receiptFile.delete();
                        logger.info("文件是否删除：{}-{}", file.getName(), isDelete);
                        parentPath = receiptFile.getParent();
                    } 
                    // Counts only files that existed and uploaded without an exception.
                    successCount++;
                }
            } catch (Exception e) {
                //如果上传失败,设置未上传状态,超过最大次数需设置为上传失败
                int uploadRedo = detail.getUploadRedo();
                if(uploadRedo < redoMaxNum){
                    String message = "上次失败原因：" + e.getMessage();
                    // The stored reason, prefix included, is cut to its first 190 characters.
                    if(message.length()>190) {
                        message = message.substring(0,190);
                    }
                    detail.setUploadExpMsg(message);
                    detail.setUploadRedo(uploadRedo+1);
                    detail.setModifytime(LocalDateTime.now());
                    updateTaskDetailUploadStatus(detail, UploadStatusEnum.UN_UPLOAD.getId());
                } else if(uploadRedo == redoMaxNum){
                    updateTaskDetailUploadStatus(detail, UploadStatusEnum.UPLOAD_FAIL.getId());
                } else {
                    logger.error("ID:{}-账号：{}-文件路径：{}-文件上传异常：{}", detail.getId(), detail.getAccNo(), detail.getBankFilePath(), e.getMessage());
                }
            }
        }
        // The shared parent directory is removed only when every job in the list uploaded;
        // File.delete only succeeds on an empty directory.
        if(jobList.size()>0 && StringUtils.isNotEmpty(parentPath)){
            File parentFile = FileCommonUtils.getFileByPath(parentPath);
            if(successCount == jobList.size() && parentFile.exists() && parentFile.isDirectory()){
                boolean isDelete = parentFile.delete();
                logger.info("文件是否删除：{}-{}", parentFile.getName(), isDelete);
            }
        }
    }

    /**
     * Uploads one file and marks its detail UPLOAD_SUCCESS. Any failure is rethrown as
     * ReceiptException for subProcess to count as a retry.
     */
    public void doTask(ReconciliationDetail detail) {
        String uploadedPath = "";
        String customNo = detail.getCustomNo();
        String localRealFilePath = detail.getBankFilePath();
        String fileName = detail.getFileName();
        String accNo = detail.getAccNo();
        String transDateStr = LocalDateUtil.formatDate(detail.getTransDate());
        // Custom numbers starting with "JDY", or any attach way other than this file service, skip
        // the remote upload. The detail is still marked UPLOAD_SUCCESS, with an empty upload file
        // name.
        if (!detail.getCustomNo().startsWith("JDY") && "苍穹文件服务".equals(AttachServiceUtil.getAttachWay())) {
            try {
                // The open API path leaves token handling to AttachServiceUtil. The other path
                // fetches or reuses cached tokens and builds the upload URL here.
                if (AttachServiceUtil.isUseOpenApi()) {
                    uploadedPath = AttachServiceUtil.uploadFile(detail.getBankFilePath(), fileName, accNo, transDateStr);
                } else {
                    //获取accessToken
                    String accessToken = getAccessToken(customNo, getAppToken(customNo));
                    //上传文件拼接url 地址
                    StringBuilder requestUrlBuilder = new StringBuilder();
                    requestUrlBuilder.append(AttachServiceUtil.getAttachUrlCangqiong());
                    requestUrlBuilder.append("?access_token=");
                    requestUrlBuilder.append(accessToken);
                    // The access token travels as a query parameter. The app id and the fixed form
                    // id "cas_elecreceipt" are appended with a double "&&" separator, as the
                    // string is built.
                    requestUrlBuilder.append("&&appId=").append(AttachServiceUtil.getAppIdCangqiong());
                    requestUrlBuilder.append("&&fId=").append("cas_elecreceipt");
                    StringBuilder sb = new StringBuilder();
                    sb.append(detail.getBankFilePath());
                    uploadedPath = upload(requestUrlBuilder.toString(), sb.toString(), localRealFilePath, fileName);
                }
            } catch (Exception e) {
                logger.error("上传失败-{}-{}", fileName, e.getMessage());
                throw new ReceiptException(e);
            }
            logger.info("文件{}已经上传,返回文件名：{}", localRealFilePath, uploadedPath);
        }
        // The service's returned path is stored and any earlier failure message is cleared, so a
        // later success replaces an old error.
        detail.setUploadFileName(uploadedPath);
        detail.setUploadExpMsg("");
        updateTaskDetailUploadStatus(detail, UploadStatusEnum.UPLOAD_SUCCESS.getId());
    }

    /**
     * Selects this actuator only for requests whose type equals the UPLOAD handler type's name.
     */
    @Override
    public boolean match() {
        return ReconciliationHandlerType.UPLOAD.getName().equals(receiptHandlerRequest.getType());
    }

    /**
     * 发送请求
     *
     * @param requestUrl 拼接好后是正式的请求地址
     */
    private String upload(String requestUrl, String ebgFilePath, String localFilePath, String fileName) {
        // The client is closed by try-with-resources, whether the post succeeds or throws.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            String uploadedPath = null;
            //发送post 请求
            HttpPost httpPost = new HttpPost(requestUrl);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // The file is sent as binary part "file" under the detail's file name, and its local
            // path goes in text part "url".
            builder.addBinaryBody("file", FileCommonUtils.getFileByPath(localFilePath), ContentType.MULTIPART_FORM_DATA, fileName);// 文件流
            ContentType contentType = ContentType.create("multipart/form-data", Charset.forName("UTF-8"));
            builder.addTextBody("url", ebgFilePath, contentType);
            HttpEntity entity = builder.build();
            // 设置请求体
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            String responseStr = EntityUtils.toString(responseEntity);
            // An empty body and a status other than "success" both throw. The outer catch wraps
            // every failure into one ReceiptException with the cause kept.
            if (EBGStringUtils.isEmpty(responseStr)) {
                throw new ReceiptException("文件:" + ebgFilePath + "上传失败,苍穹未返回数据");
            }
            logger.info("上传文件响应报文：" + responseStr);
            JSONObject jsonObject = JSONObject.parseObject(responseStr);
            if (!"success".equals(jsonObject.get("status").toString())) {
                throw new ReceiptException("文件:" + ebgFilePath + "上传失败,苍穹返回报文:" + jsonObject.toJSONString());
            } else {
                // The returned "url" field becomes the detail's upload file name.
                uploadedPath = jsonObject.get("url").toString();
            }
            return uploadedPath;
        } catch (Exception e) {
            logger.error("上传文件异常：{}", e.getMessage());
            throw new ReceiptException("上传文件异常：", e);
        }
    }

    /**
     * 获取 accessToken
     */
    private String getAccessToken(String customNo, String appToken) {
        if (EBGStringUtils.isEmpty(appToken)) {
            getAppToken(customNo);
        }
        // Cache keys join the custom number and the app id, so each customer and app pair gets its
        // own token.
        String redisKey = customNo + AttachServiceUtil.getAppIdCangqiong();
        String accessTokenKey = redisKey + "access_token";
        String accessToken = null;
        try {
            // A cached access token is reused; a token request is sent only when the cache has
            // none.
            accessToken = CosmicCache.get(accessTokenKey);
            logger.info("从redis获得的accessToken是否为空：" + EBGStringUtils.isEmpty(accessToken));
            if (EBGStringUtils.isEmpty(accessToken)) {
                try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                    //发送post 请求
                    HttpPost httpPost = new HttpPost(AttachServiceUtil.getAccessTokenUrlCangqiong());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user", AttachServiceUtil.getUserCangqiong());
                    jsonObject.put("apptoken", appToken);
                    String accountId = AttachServiceUtil.getCosmicAccountId();
                    // A configured account id takes precedence; otherwise the account of the
                    // current request context is sent.
                    if (Objects.nonNull(accountId)) {
                        jsonObject.put("accountId", accountId);
                    } else {
                        jsonObject.put("accountId", RequestContext.get().getAccountId());
                    }
                    StringEntity s = new StringEntity(jsonObject.toString(), "UTF-8");
                    s.setContentType("application/json;charset=UTF-8");
                    // 设置请求体
                    httpPost.setEntity(s);
                    // 日志中隐藏令牌
                    JSONObject logJson = (JSONObject) jsonObject.clone();
                    logJson.put("apptoken", "******");
                    logger.info("发送请求获取AccessToken-请求报文：" + logJson.toJSONString());
                    logger.info("发送请求获取AccessToken：" + httpPost.getURI());
                    HttpResponse response = httpClient.execute(httpPost);
                    String result = EntityUtils.toString(response.getEntity());
                    logger.info("获取AccessToken响应报文已返回，长度：" + (result == null ? 0 : result.length()));
                    // 把响应转为json对象
                    JSONObject responseJson = JSONObject.parseObject(result);
                    // A response without a "data" object throws, and the raw response is included
                    // in the message.
                    JSONObject data = (JSONObject) responseJson.get("data");
                    if (data == null) {
                        throw new ReceiptException("苍穹返回报文没data数据" + result);
                    }
                    accessToken = data.get("access_token").toString();
                    // The token is cached with an expiry value of 1800 and put-if-absent, so a
                    // token another process cached first is not overwritten.
                    CosmicCache.putIfAbsentWithExpire(accessTokenKey, accessToken, 1800);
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
            // Every failure, including those already wrapped inside, is wrapped again as
            // ReceiptException for doTask to catch.
            throw new ReceiptException(e);
        }
    }

    /**
     * 获取苍穹的appToken
     */
    private String getAppToken(String customNo) {
        // Same key scheme as the access token, with suffix "app_token".
        String redisKey = customNo + AttachServiceUtil.getAppIdCangqiong() ;
        String appTokenKey = redisKey + "app_token";
        String appToken = null;
        try {
            // A cached app token is reused; a token request is sent only when the cache has none.
            appToken = CosmicCache.get(appTokenKey);
            logger.info("从redis获得的apptoken是否为空：" + EBGStringUtils.isEmpty(appToken));
            if (EBGStringUtils.isEmpty(appToken)) {
                logger.info("需要发请求获取apptoken" + appToken);
                try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                    //发送post 请求
                    HttpPost httpPost = new HttpPost(AttachServiceUtil.getAppTokenUrlCangqiong());
                    JSONObject jsonObject = new JSONObject();
                    // The request body carries the app id, the app secret and the account id
                    // chosen as in getAccessToken.
                    jsonObject.put("appId", AttachServiceUtil.getAppIdCangqiong());
                    jsonObject.put("appSecuret", AttachServiceUtil.getAppSecuretCangqiong());
                    String accountId = AttachServiceUtil.getCosmicAccountId();
                    if (Objects.nonNull(accountId)) {
                        jsonObject.put("accountId", accountId);
                    } else {
                        jsonObject.put("accountId", RequestContext.get().getAccountId());
                    }
                    StringEntity s = new StringEntity(jsonObject.toString(), "UTF-8");
                    s.setContentType("application/json;charset=UTF-8");
                    // 设置请求体
                    httpPost.setEntity(s);
                    // 日志中不输出应用密钥
                    JSONObject logJson = new JSONObject(jsonObject);
                    logJson.remove("appSecuret");
                    logger.info("发送请求获取AppToken-请求报文：" + logJson.toJSONString());
                    logger.info("发送请求获取AppToken：" + httpPost.getURI());
                    HttpResponse response = httpClient.execute(httpPost);
                    String result = EntityUtils.toString(response.getEntity());
                    logger.info("获取AppToken响应报文已返回，长度：" + (result == null ? 0 : result.length()));
                    // 把响应转为json对象
                    JSONObject responseJson = JSONObject.parseObject(result);
                    JSONObject data = (JSONObject) responseJson.get("data");
                    if (data == null) {
                        throw new ReceiptException("苍穹返回报文没data数据" + responseJson);
                    }
                    appToken = data.get("app_token").toString();
                    // App tokens are cached with the shorter expiry value of 60, so they are
                    // requested again more often than access tokens.
                    CosmicCache.putIfAbsentWithExpire(appTokenKey, appToken, 60);
                    if (EBGStringUtils.isEmpty(appToken)) {
                        throw new ReceiptException("苍穹返回错误：" + result);
                    }
                } catch (Exception e) {
                    logger.error("获取apptoken-苍穹返回错误：", e);
                    // Inner failures become a service exception, which the outer catch wraps again
                    // as ReceiptException.
                    throw EBExceiptionUtil.serviceException("苍穹返回错误：", e);
                }
            }
            return appToken;
        } catch (Exception e) {
            logger.error("获取apptoken异常：{}", e.getMessage());
            throw new ReceiptException(e);
        }
    }

    /**
     * Returns false for every detail, so afterTask's reset touches every detail of the task.
     */
    private boolean isNeedSkip(ReconciliationDetail downloadListDetail) {
        boolean isSkip = false;
        return isSkip;
    }

}
