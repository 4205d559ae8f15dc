/*
 * Maps receipt download detail records between the DownloadListDetail model and the receipt_detail
 * entity, and offers save, update, delete and query operations over them through the platform's
 * service helpers. Writes go through packDetailInfo, which copies model fields onto a new or
 * loaded DynamicObject and resolves the bank login, bank version and account references through
 * other repositories fetched from the Spring context. Reads go through
 * toReceiptDownloadListDetailInfo, which turns each loaded DynamicObject back into a model.
 * Because refid, status, match_flag and upload_flag are written as text, queries on these columns
 * pass their numeric arguments as strings. Multi-value filters are built as in-clause text by
 * packInOfStrByList.
 */
package kd.ebg.receipt.common.model.repository.receipt;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.BankLoginKey;
import kd.ebg.receipt.common.model.data.Page;
import kd.ebg.receipt.common.model.data.PageImpl;
import kd.ebg.receipt.common.model.data.Pageable;
import kd.ebg.receipt.common.model.data.Sort;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.repository.BankAcntRepository;
import kd.ebg.receipt.common.model.repository.BankLoginRepository;
import kd.ebg.receipt.common.model.repository.BankVersionRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.stereotype.Component;

/**
 * Keeps no instance fields; the collaborating repositories are looked up through SpringContextUtil
 * on each packDetailInfo call rather than injected.
 */
@Component
public class DownloadListDetailRepository {

    /**
     * Entity key used by every load, save and delete in this class.
     */
    private static final String DETAILINFO_ENTITY = "receipt_detail";

    /**
     * Property list passed to each load; reference fields are fetched by their number, which is
     * what toReceiptDownloadListDetailInfo reads back, so a column newly read there needs adding
     * here as well.
     */
    private static final String SELECT_ALL_PROPERTIES = "bank_version.number,bank_login.number,acc_no.number," +
            "bank_file_path,file_name,upload_file_name,file_link,custom_id,complete_time,upload_time," +
            "detail_no,match_flag,detail_id,md5,query_flag,refid,upload_flag,upload_redo,upload_exp_msg," +
            "exp_msg,trans_date,status,modifytime,createtime,ofd_json";

    /**
     * Builds a fresh object with createtime and modifytime set to now and references resolved,
     * then inserts it; the returned model is converted from the object the save helper returns,
     * not from the argument, so it reflects the values as the helper hands them back.
     */
    public DownloadListDetail save(DownloadListDetail downloadListDetail) {
        DynamicObject dynamicObject = packDetailInfo(null, downloadListDetail);
        DynamicObject[] resultArray = (DynamicObject[]) SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        return toReceiptDownloadListDetailInfo(resultArray[0]);
    }

    /**
     * Loads the stored row by the model's id and overwrites its fields from the model;
     * packDetailInfo re-sets id and refreshes modifytime but leaves the loaded createtime alone.
     * If the lookup yields null, packDetailInfo falls back to building a new object with a new
     * createtime, and that object is what gets passed to update.
     */
    public void update(DownloadListDetail downloadListDetail) {
        DynamicObject dynamicObject = findOneById(downloadListDetail.getId());
        dynamicObject = packDetailInfo(dynamicObject, downloadListDetail);
        SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
    }

    /**
     * Same as update(DownloadListDetail) for a list, but with one lookup per element and a single
     * batched update at the end, so array slot i always holds list element i. An empty list leads
     * to an update call with an empty array; a null list throws.
     */
    public void updateAll(List<DownloadListDetail> downloadListDetails) {
        DynamicObject[] dynamicObjects = new DynamicObject[downloadListDetails.size()];
        for (int i = 0; i < downloadListDetails.size(); i++) {
            DownloadListDetail detail = downloadListDetails.get(i);
            DynamicObject dynamicObject = findOneById(detail.getId());
            dynamicObject = packDetailInfo(dynamicObject, detail);
            dynamicObjects[i] = dynamicObject;
        }
        SaveServiceHelper.update(dynamicObjects);
    }

    /**
     * A null id is ignored; otherwise the rows whose primary key equals id are deleted.
     */
    public void deleteById(Long id) {
        if (id != null) {
            QFilter filter = QFilter.of("id=?",id);//封装模型主键Id
            DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
        }
    }

    /**
     * Deletes by primary key through the entity's metadata type rather than through a filter; null
     * or empty input returns before the metadata is fetched.
     */
    public void deleteAllByIds(List<Long> ids) {
        if (ids == null || ids.size() == 0) {
            return;
        }
        IDataEntityType dt = EntityMetadataCache.getDataEntityType(DETAILINFO_ENTITY);
        DeleteServiceHelper.delete(dt, ids.toArray());
    }

    public void delete(DownloadListDetail downloadListDetail) {

    }

    /**
     * 根据主键查询记录
     */
    public DynamicObject selectById(Long id) {
        // Returns the raw DynamicObject rather than a model; it filters on id the same way
        // findOneById(long) does, but takes a boxed id.
        QFilter filter = new QFilter("id", "=", id);
        return BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY,
                SELECT_ALL_PROPERTIES, filter.toArray());
    }

    public DynamicObject[] findByTaskIdAndUploadFlag(long taskId ,Long uploadFlag){
        // refid and upload_flag hold text, so both arguments are converted to strings; uploadFlag
        // must be non-null. Raw objects are returned, not models.
        QFilter filter = QFilter.of("refid=? and upload_flag = ?", String.valueOf(taskId),uploadFlag.toString());
        return BusinessDataServiceHelper.load(DETAILINFO_ENTITY,
                SELECT_ALL_PROPERTIES, filter.toArray());
    }
    /**
     * 批量保存
     *
     * @param downloadListDetail
     */
    public void saveAll(List<DownloadListDetail> downloadListDetail) {
        // Null or empty input saves nothing and makes no call to the save helper.
        if (downloadListDetail == null || downloadListDetail.size() == 0) {
            return;
        }
        DynamicObject[] dynamicObjects = new DynamicObject[downloadListDetail.size()];
        for (int i = 0; i < downloadListDetail.size(); i++) {
            DownloadListDetail detail = downloadListDetail.get(i);
            // Each element gets a new object with createtime set, plus three repository calls in
            // packDetailInfo, so a list of n details costs 3n reference lookups before the single
            // batched save.
            DynamicObject dynamicObject = packDetailInfo(null, detail);
            dynamicObjects[i] = dynamicObject;
        }
        // Unlike save, the saved objects are not mapped back, so the models passed in are not
        // updated from the saved result.
        SaveServiceHelper.save(dynamicObjects);
    }

    public DownloadListDetail findById(long id) {
        // Returns null when no row has the id; the conversion is only attempted on a non-null
        // object.
        DynamicObject dynamicObject = findOneById(id);
        if (dynamicObject != null) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            return downloadListDetail;
        }
        return null;
    }

    public DynamicObject findOneById(long id) {
        // Used by update and updateAll to fetch the object that packDetailInfo will then
        // overwrite.
        QFilter filter = QFilter.of("id=?", id);//封装模型主键Id
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY,
                SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObject;
    }

    public List<DownloadListDetail> findByRefid(Long refid) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        // The refid is written into the filter text inside single quotes because the column holds
        // text; refid must be non-null.
        QFilter filter = QFilter.of("refid='" + refid.toString() + "'");
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());

        for (DynamicObject dynamicObject : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * 根据任务重放记录ID列表查找
     *
     * @param refid
     * @return
     */
    public List<DownloadListDetail> findByRefidInAndAccNo(List<Long> refid, String accNo) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        if (refid == null || refid.size() == 0) {
            return downloadListDetails;
        }
        // Ids are turned into strings to match the text refid column, then joined into an in
        // clause, e.g. [7, 9] becomes refid in ('7','9').
        List<String> refidList = refid.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter filter = QFilter.of(packInOfStrByList("refid", refidList));
        QFilter filter1 = QFilter.of("acc_no.number=?", accNo);
        // Both filters must hold, so only rows with a listed refid and the given account number
        // come back.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter, filter1});
        for (DynamicObject dynamicObject : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }


    /**
     * 根据任务重放记录ID列表查找
     *
     * @param refid
     * @return
     */
    public List<DownloadListDetail> findByRefids(List<Long> refid) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        if (refid == null || refid.size() == 0) {
            return downloadListDetails;
        }
        // Same in-clause lookup as findByRefidInAndAccNo, without the account filter.
        List<String> refidList = refid.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter filter = QFilter.of(packInOfStrByList("refid", refidList));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter});
        for (DynamicObject dynamicObject : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * 根据任务重放记录ID列表和账号分页查询
     *
     * @param refid
     * @return
     */
    public Page<DownloadListDetail> findByRefidInAndAccNoPage(List<Long> refid, String accNo, Pageable pageRequest) {
        // Returned unchanged when refid is empty or the page load yields null, so callers then get
        // an empty page.
        Page<DownloadListDetail> downloadListDetailPage=new PageImpl<>();
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        int page=pageRequest.getPageNumber();
        int pageSize=pageRequest.getPageSize();
        StringBuilder orderBy=new StringBuilder();

        // pageRequest and its sort are read before the empty-refid check, so they are needed even
        // when no query runs.
        Sort sort= pageRequest.getSort();
        List<Sort.Order> orders=sort.toList();
        if (refid == null || refid.size() == 0) {
            return downloadListDetailPage;
        }
        // Joins the sort orders into order-by text; only the last order lacks a trailing comma,
        // e.g. trans_date ascending then id descending gives trans_date asc,id desc. With no
        // orders the text stays empty.
        for(int i=0;i<orders.size();i++){
            if(i==orders.size()-1){
                if(orders.get(i).getDirection().isAscending() ){
                    orderBy.append(orders.get(i).getProperty()).append(" asc");
                }else {
                    orderBy.append(orders.get(i).getProperty()).append(" desc");
                }
            }else {
                if(orders.get(i).getDirection().isAscending() ){
                    orderBy.append(orders.get(i).getProperty()).append(" asc,");
                }else {
                    orderBy.append(orders.get(i).getProperty()).append(" desc,");
                }
            }


        }
        List<String> refidList = refid.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter filter = QFilter.of(packInOfStrByList("refid", refidList));
        QFilter filter1 = QFilter.of("acc_no.number=?", accNo);
        // Fetches one page of full rows; the page number and size are passed straight from
        // pageRequest to the load helper together with the order-by text.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter, filter1},
                orderBy.toString(),  page,  pageSize);

        // Runs a separate id-only query with the same two filters and no ordering, so the total
        // covers all matching rows rather than just this page.
        DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), DETAILINFO_ENTITY, "id", new QFilter[]{filter, filter1}, "");

        try {
            if(dynamicObjects!=null){
                for (DynamicObject dynamicObject : dynamicObjects) {
                    DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
                    downloadListDetails.add(downloadListDetail);
                }

                // Counted only when the page load returned an array; this total, not the length of
                // the current page, becomes the page's total.
                long total = ds.count("id", false);

                downloadListDetailPage = new PageImpl<DownloadListDetail>(downloadListDetails, pageRequest, total);
            }
        } finally {
            // The data set is closed even when conversion or counting throws.
            ds.close();
        }

        return downloadListDetailPage;
    }

    /**
     * 查询状态为获取后日终成功的，但是回单同步状态为uploadFlag的列表
     *
     * @param uploadFlags
     */
    public List<DownloadListDetail> selectByUploadFlag(List<Integer> uploadFlags) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        // status is compared as text against the FINISH task status id.
        QFilter filter = QFilter.of("status=?", String.valueOf(TaskStatusEnum.FINISH.getId()));
        // uploadFlags must be non-null; unlike the refid lookups, it is not checked for emptiness
        // before the in clause is built.
        List<String> uploads = uploadFlags.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        // Flags are joined as quoted strings, e.g. [0, 2] gives upload_flag in ('0','2'), and both
        // this and the status filter must hold.
        QFilter filter1 = QFilter.of(packInOfStrByList("upload_flag", uploads));

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter, filter1});
        for (DynamicObject dynamicObject : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * 查询满足filed in instr的子串
     * 例如封装传递的调用者给予的值idstr = '111','222'
     * 传入的集合为arrayList,对应的字段为id字段
     * 那么得到id in ('111','222')
     *
     * @param filed
     * @param arrayList
     * @return
     */
    public String packInOfStrByList(String filed, List<String> arrayList) {
        // Each value is wrapped in single quotes as given and separated by commas, e.g. field
        // refid with ['111','222'] gives refid in ('111','222'). An empty list yields nothing
        // between the brackets, which is why the refid lookups return early on empty input instead
        // of calling this.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(filed).append(" in ").append("(");
        for (int i = 0; i < arrayList.size(); i++) {
            String str = arrayList.get(i);
            stringBuilder.append("'");
            stringBuilder.append(str);
            stringBuilder.append("'");
            // The comma is skipped after the last value so the list closes right before the
            // bracket.
            if (i < arrayList.size() - 1) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    public List<DownloadListDetail> selectByRefidAndUploadFlag(String refid, List<Integer> uploadFlags) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        // refid is already a string here and is matched as given; uploadFlags must be non-null.
        QFilter filter = QFilter.of("refid=?", refid);
        List<String> uploads = uploadFlags.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        QFilter filter1 = QFilter.of(packInOfStrByList("upload_flag", uploads));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter, filter1});
        for (DynamicObject dynamicObject : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }


    /**
     * 根据receiptTask的ID获取下载的列表
     *
     * @param refid
     * @return
     */
    public List<DownloadListDetail> findByRefidAndStatus(String refid, Integer status) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        // status is converted to text to match the stored column; a null status becomes the string
        // null through String.valueOf.
        QFilter filter = QFilter.of("refid=? and status=?", refid, String.valueOf(status));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES,
                filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * 根据客户号、银行版本、银行登录ID获取下载的列表
     *
     * @param customId
     * @param bankVersionId
     * @param bankLoginId
     * @param transDate
     * @return
     */
    public List<DownloadListDetail> findByCustomIdAndBankVersionAndBankLoginIdAndTransDate(String customId,
                                                                                           String bankVersionId,
                                                                                           String bankLoginId,
                                                                                           LocalDate transDate) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        // The bank version and bank login references are matched by their number, and transDate is
        // passed as a LocalDate parameter; all four conditions must hold.
        QFilter filter = QFilter.of("custom_id=? and bank_version.number=? and bank_login.number=? and trans_date=?",
                customId, bankVersionId, bankLoginId, transDate);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    public List<DownloadListDetail> findByRefidInAndStatus(List<Long> refids, Integer status) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        // A null refids throws, and an empty list returns an empty result without a query.
        if (refids.size() == 0) {
            return downloadListDetails;
        }
        List<String> refidList = refids.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());
        // Stored refids are text, so the ids are joined as quoted strings, e.g. [3] gives refid in
        // ('3').
        QFilter filter1 = QFilter.of(packInOfStrByList("refid", refidList));
        // As in findByRefidAndStatus, a null status is compared as the text null.
        QFilter filter2 = new QFilter("status", "=", String.valueOf(status));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter1, filter2});
        for (DynamicObject dynamicObject : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }


    /**
     * 根据任务重放记录ID和文件名获取下载的列表
     *
     * @param refid
     * @param file_name
     * @return
     */

    public DownloadListDetail findByRefidAndFileName(Long refid, String file_name) {
        // refid must be non-null since it is converted with toString; when nothing matches, the
        // null result maps to a null model through toReceiptDownloadListDetailInfo.
        QFilter filter = QFilter.of("refid=? and file_name=?", refid.toString(), file_name);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
        return downloadListDetail;
    }

    public List<DownloadListDetail> findByCustomIdAndBankVersionAndTransDate(String customId,
                                                                             String bankVersion,
                                                                             LocalDate transDate) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        // Matches one exact trans_date; no account or login filter is applied.
        QFilter filter = QFilter.of("custom_id=? and bank_version.number=? and trans_date=?",customId, bankVersion, transDate);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES,
                filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * 根据客户号、银行版本获取交易日期区间内的电子回单下载列表
     *
     * @param customId
     * @param bankVersion
     * @param startDate
     * @param endDate
     * @return
     */
    public List<DownloadListDetail> findBybankVersionAndCustomNoAndQueryDateBetweenOrderByFileNumDesc(String customId,
                                                                                                      String bankVersion, LocalDate startDate, LocalDate endDate) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        // Both date bounds are inclusive, so equal start and end dates select a single day. No
        // order is applied despite the method name, so results come back in whatever order the
        // load returns them.
        QFilter filter = QFilter.of("custom_id=? and bank_version.number=? and trans_date>=? and trans_date<=?", customId,
                bankVersion, startDate, endDate);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES,
                filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    /**
     * 根据任务重放记录ID,文件名,状态 ，获取下载的列表
     *
     * @param refid
     * @param file_name
     * @return
     */
    public List<DownloadListDetail> findByRefidAndFileNameAndStatus(Long refid, String file_name, Integer t_status){
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        // refid and t_status must be non-null because both are converted with toString; the status
        // comparison is done as text.
        QFilter filter = QFilter.of("refid=? and file_name=? and status=?",refid.toString(), file_name,t_status.toString());
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;


    }

    public List<DownloadListDetail> findByFileNameAndStatus(String file_name, Integer t_status) {
        List<DownloadListDetail> downloadListDetails = new ArrayList<>(16);
        // t_status must be non-null; file_name is matched exactly across all tasks, with no refid
        // filter.
        QFilter filter = QFilter.of("file_name=? and status=?",  file_name, t_status.toString());
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            DownloadListDetail downloadListDetail = toReceiptDownloadListDetailInfo(dynamicObject);
            downloadListDetails.add(downloadListDetail);
        }
        return downloadListDetails;
    }

    private DownloadListDetail toReceiptDownloadListDetailInfo(DynamicObject dynamicObject) {
        // Null input gives null, which findByRefidAndFileName relies on when no row matches.
        if (dynamicObject == null) return null;
        DownloadListDetail info = new DownloadListDetail();
        info.setId(dynamicObject.getLong("id"));
        info.setAccNo(dynamicObject.getString("acc_no.number"));
        info.setBankLoginId(dynamicObject.getString("bank_login.number"));
        info.setBankVersionId(dynamicObject.getString("bank_version.number"));
        info.setBankFilePath(dynamicObject.getString("bank_file_path"));
        info.setFileName(dynamicObject.getString("file_name"));
        info.setUploadFileName(dynamicObject.getString("upload_file_name"));
        info.setFileLink(dynamicObject.getString("file_link"));
        info.setCustomNo(dynamicObject.getString("custom_id"));
        info.setDetailNo(dynamicObject.getString("detail_no"));
        info.setDetailId(dynamicObject.getString("detail_id"));
        info.setOfdJson(dynamicObject.getString("ofd_json"));
        info.setMd5(dynamicObject.getString("md5"));
        info.setUploadExpMsg(dynamicObject.getString("upload_exp_msg"));
        info.setExpmsg(dynamicObject.getString("exp_msg"));
        // Date columns go through LocalDateUtil; trans_date is turned into a date only, while the
        // time columns keep both date and time.
        info.setCompleteTime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("complete_time")));
        info.setTransDate(LocalDateUtil.date2LocalDate(dynamicObject.getDate("trans_date")));
        info.setRefid(dynamicObject.getLong("refid"));
        info.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        info.setCreatetime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("createtime")));
        // Numeric flags are stored as text and parsed only when non-empty, so an empty value
        // leaves the model field at its default; text that is not a number makes Integer.parseInt
        // throw NumberFormatException.
        String matchFlag = dynamicObject.getString("match_flag");
        if(!EBGStringUtils.isEmpty(matchFlag)){
            info.setMatchFlag(Integer.parseInt(matchFlag));
        }
        String status = dynamicObject.getString("status");
        if(!EBGStringUtils.isEmpty(status)){
            info.setStatus(Integer.parseInt(status));
        }
        String uploadFlag = dynamicObject.getString("upload_flag");
        if(!EBGStringUtils.isEmpty(uploadFlag)){
            info.setUploadFlag(Integer.parseInt(uploadFlag));
        }
        String redo = dynamicObject.getString("upload_redo");
        if(!EBGStringUtils.isEmpty(redo)){
            info.setUploadRedo(Integer.parseInt(redo));
        }
        return info;
    }

    private DynamicObject packDetailInfo(DynamicObject dynamicObject, DownloadListDetail info) {
        // A null argument means insert: a new object is created and gets createtime now. Otherwise
        // the loaded object keeps its createtime and has its id set from the model.
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(DETAILINFO_ENTITY);
            dynamicObject.set("createtime", new Date());
        } else {
            dynamicObject.set("id", info.getId());
        }
        dynamicObject.set("complete_time", LocalDateUtil.localDateTime2Date(info.getCompleteTime()));
        // modifytime is set to the current time on every save and every update.
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("exp_msg", info.getExpmsg());
        dynamicObject.set("bank_file_path", info.getBankFilePath());
        dynamicObject.set("file_name", info.getFileName());
        dynamicObject.set("upload_file_name", info.getUploadFileName());
        dynamicObject.set("file_link", info.getFileLink());
        dynamicObject.set("custom_id", info.getCustomNo());
        dynamicObject.set("detail_no", info.getDetailNo());
        // matchFlag, refid, uploadFlag and status are written with toString, so each must be
        // non-null in the model; this is also why these columns are read back by parsing text.
        dynamicObject.set("match_flag", info.getMatchFlag().toString());
        dynamicObject.set("detail_id", info.getDetailId());
        dynamicObject.set("md5", info.getMd5());
        dynamicObject.set("query_flag", info.getQueryFlag());
        dynamicObject.set("refid", info.getRefid().toString());
        dynamicObject.set("upload_flag", info.getUploadFlag().toString());
        dynamicObject.set("upload_redo", info.getUploadRedo());
        dynamicObject.set("upload_exp_msg", info.getUploadExpMsg());
        dynamicObject.set("exp_msg", info.getExpmsg());
        // The model's LocalDate is converted to java.util.Date before it is stored.
        Date transDate = LocalDateUtil.localDate2Date(info.getTransDate());
        dynamicObject.set("trans_date", transDate);
        dynamicObject.set("status", info.getStatus().toString());
        dynamicObject.set("ofd_json", info.getOfdJson());

        // The three references are resolved on every call through beans fetched from the Spring
        // context; the login is looked up by login id plus customer number, and the account
        // further down by account number plus customer number.
        BankLoginRepository bankLoginRepository = SpringContextUtil.getBean(BankLoginRepository.class);
        BankLoginKey bankLoginKey = new BankLoginKey();
        bankLoginKey.setBankLoginId(info.getBankLoginId());
        bankLoginKey.setCustomId(info.getCustomNo());
        DynamicObject bankLogin = bankLoginRepository.findDynamicByIdAndCustomId(bankLoginKey);
        dynamicObject.set("bank_login", bankLogin);

        BankVersionRepository bankVersionRepository = SpringContextUtil.getBean(BankVersionRepository.class);
        // The bank version is keyed by its version id alone, with no customer number.
        DynamicObject bankVersion = bankVersionRepository.loadDynamicObjectByBankVersionID(info.getBankVersionId());
        dynamicObject.set("bank_version", bankVersion);

        BankAcntRepository bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);
        DynamicObject bankAcct = bankAcntRepository.findDataByAccNoAndCustomId(info.getAccNo(), info.getCustomNo());
        dynamicObject.set("acc_no", bankAcct);
        return dynamicObject;
    }

    /**
     * 关联账号更新
     * @param accountID
     * @param newAccountID
     */
    public void update(String accountID, String newAccountID) {
        // Despite the parameter names, this loads every row whose custom_id equals accountID and
        // replaces only custom_id with newAccountID; other fields, including modifytime, are left
        // as loaded.
        DynamicObject [] dynamicObjects = findOneById( accountID);
        for(DynamicObject dynamicObject:dynamicObjects){
            dynamicObject.set( "custom_id" , newAccountID);
        }
        SaveServiceHelper.update(dynamicObjects);
    }

    /**
     * 根据客户号查询记录
     * @param customID
     * @return
     */
    public DynamicObject[] findOneById(String customID) {

        // Despite its name, this overload filters on custom_id and can return many rows.
        QFilter filter = QFilter.of("custom_id=?", customID);
        DynamicObject [] dynamicObject = BusinessDataServiceHelper.load(DETAILINFO_ENTITY,
                SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObject;
    }



}
