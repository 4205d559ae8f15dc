/*
 * Maps reconciliation download detail records between the platform's dynamic entity store and
 * ReconciliationDetail objects, and offers save, update, delete and many filtered lookups over
 * them. Writes go through packDetailInfo, which fills a DynamicObject and resolves the bank login,
 * bank version and account references through other repositories. Reads load DynamicObjects with
 * the shared SELECT_ALL_PROPERTIES field list and convert each one with toReconciliationDetail.
 * The refid, status and upload_flag columns are written as strings, so every query converts its
 * numeric arguments with String.valueOf or toString before comparing.
 */
package kd.ebg.receipt.common.model.repository.reconciliation;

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
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.repository.BankAcntRepository;
import kd.ebg.receipt.common.model.repository.BankLoginRepository;
import kd.ebg.receipt.common.model.repository.BankVersionRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean; the class holds no mutable state, so one instance can serve all
 * callers.
 */
@Component
public class ReconciliationDownloadListDetailRepository {

    /**
     * Entity name used by every load, save and delete in this class, and by the metadata lookup in
     * deleteAllByIds.
     */
    private static final String DETAILINFO_ENTITY = "reconciliation_detail";

    /**
     * Comma-separated field list passed to every load so that toReconciliationDetail can read each
     * mapped column. The reference fields are selected by their number, which is the value mapped
     * back into the string ids.
     */
    private static final String SELECT_ALL_PROPERTIES =
            "bank_version.number," +
                    "bank_login.number," +
                    "acc_no.number," +
                    "bank_file_path," +
                    "file_name," +
                    "upload_file_name," +
                    "file_link," +
                    "custom_id," +
                    "complete_time," +
                    "upload_time," +
                    "refid," +
                    "upload_flag," +
                    "upload_redo," +
                    "upload_exp_msg," +
                    "exp_msg," +
                    "trans_date," +
                    "status," +
                    "modifytime," +
                    "createtime";

    /**
     * Builds a fresh entity, so createtime is set, saves it and converts the first object the
     * platform hands back.
     */
    public ReconciliationDetail save(ReconciliationDetail detail) {
        DynamicObject dynamicObject = packDetailInfo(null, detail);
        DynamicObject[] resultArray = (DynamicObject[]) SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        return toReconciliationDetail(resultArray[0]);
    }

    /**
     * Loads the stored record first so that fields not mapped by packDetailInfo, such as
     * createtime, are kept; packDetailInfo then overwrites the mapped fields and sets id.
     */
    public void update(ReconciliationDetail detail) {
        DynamicObject dynamicObject = findOneById(detail.getId());
        dynamicObject = packDetailInfo(dynamicObject, detail);
        SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
    }

    /**
     * Does one findOneById lookup per detail and then a single batch update, so the arrays stay
     * index-aligned with the input list.
     */
    public void updateAll(List<ReconciliationDetail> details) {
        DynamicObject[] dynamicObjects = new DynamicObject[details.size()];
        for (int i = 0; i < details.size(); i++) {
            ReconciliationDetail detail = details.get(i);
            DynamicObject dynamicObject = findOneById(detail.getId());
            dynamicObject = packDetailInfo(dynamicObject, detail);
            dynamicObjects[i] = dynamicObject;
        }

        SaveServiceHelper.update(dynamicObjects);
    }

    /**
     * A null id is ignored rather than passed on as a filter.
     */
    public void deleteById(Long id) {
        if (id != null) {
            QFilter filter = QFilter.of("id=?", id);
            DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
        }
    }

    /**
     * Deletes by primary key values through the entity type metadata instead of a filter; an empty
     * or null list returns before the metadata is fetched.
     */
    public void deleteAllByIds(List<Long> ids) {
        if (ids == null || ids.size() == 0) {
            return;
        }

        IDataEntityType dt = EntityMetadataCache.getDataEntityType(DETAILINFO_ENTITY);
        DeleteServiceHelper.delete(dt, ids.toArray());
    }

    public void delete(ReconciliationDetail detail) {
    }

    /**
     * Loads by primary key with the full field list; it returns the raw DynamicObject without
     * converting it.
     */
    public DynamicObject selectById(Long id) {
        QFilter filter = new QFilter("id", "=", id);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObject;
    }

    /**
     * The task id is compared against refid, and both values are turned into strings to match the
     * string columns; uploadFlag must not be null because toString is called on it.
     */
    public DynamicObject[] findByTaskIdAndUploadFlag(long taskId, Long uploadFlag) {
        QFilter filter = QFilter.of("refid=? and upload_flag = ?", String.valueOf(taskId), uploadFlag.toString());
        DynamicObject[] dynamicObject = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());

        return dynamicObject;
    }

    /**
     * Null or empty input returns at once; otherwise every detail is packed as a new entity, with
     * createtime set, and saved in one call.
     */
    public void saveAll(List<ReconciliationDetail> details) {

        if (details == null || details.size() == 0) {
            return;
        }

        DynamicObject[] dynamicObjects = new DynamicObject[details.size()];

        for (int i = 0; i < details.size(); i++) {

            ReconciliationDetail detail = details.get(i);

            DynamicObject dynamicObject = packDetailInfo(null, detail);
            dynamicObjects[i] = dynamicObject;

        }

        SaveServiceHelper.save(dynamicObjects);
    }

    /**
     * Wraps findOneById and returns null when no record matches the id.
     */
    public ReconciliationDetail findById(long id) {
        DynamicObject dynamicObject = findOneById(id);
        if (dynamicObject != null) {
            ReconciliationDetail detail = toReconciliationDetail(dynamicObject);
            return detail;
        }
        return null;
    }

    /**
     * Same query as selectById; update and updateAll use it to fetch the existing record before
     * packing.
     */
    public DynamicObject findOneById(long id) {
        QFilter filter = QFilter.of("id=?", id);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObject;
    }

    /**
     * The refid is embedded as a quoted string literal in the filter, matching how packDetailInfo
     * stores refid.
     */
    public List<ReconciliationDetail> findByRefid(Long refid) {
        List<ReconciliationDetail> details = new ArrayList<>(16);

        QFilter filter = QFilter.of("refid='" + refid.toString() + "'");
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());

        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail detail = toReconciliationDetail(dynamicObject);
            details.add(detail);
        }

        return details;
    }

    /**
     * Returns an empty list for a null or empty refid list before the in clause is built. The
     * account filter compares against the referenced account's number.
     */
    public List<ReconciliationDetail> findByRefidInAndAccNo(List<Long> refid, String accNo) {
        List<ReconciliationDetail> details = new ArrayList<>(16);
        if (refid == null || refid.size() == 0) {
            return details;
        }
        List<String> refidList = refid.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());

        QFilter filter = QFilter.of(packInOfStrByList("refid", refidList));
        QFilter filter1 = QFilter.of("acc_no.number=?", accNo);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter, filter1});

        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail detail = toReconciliationDetail(dynamicObject);
            details.add(detail);
        }

        return details;
    }

    /**
     * Same as findByRefidInAndAccNo without the account filter.
     */
    public List<ReconciliationDetail> findByRefids(List<Long> refid) {
        List<ReconciliationDetail> details = new ArrayList<>(16);
        if (refid == null || refid.size() == 0) {
            return details;
        }
        List<String> refidList = refid.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());

        QFilter filter = QFilter.of(packInOfStrByList("refid", refidList));

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter});

        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail detail = toReconciliationDetail(dynamicObject);
            details.add(detail);
        }

        return details;
    }

    /**
     * Returns a paged result whose rows come from a paged load and whose total comes from a
     * separate id-only query run with the same two filters.
     */
    public Page<ReconciliationDetail> findByRefidInAndAccNoPage(List<Long> refid, String accNo, Pageable pageRequest) {
        Page<ReconciliationDetail> detailPage = new PageImpl<>();
        List<ReconciliationDetail> details = new ArrayList<>(16);
        int page = pageRequest.getPageNumber();
        int pageSize = pageRequest.getPageSize();
        // The ordering string is built from the Sort orders; for orders [createtime asc, id desc]
        // the loop yields "createtime asc,id desc", with a comma after every order except the
        // last.
        StringBuilder orderBy = new StringBuilder();

        Sort sort = pageRequest.getSort();
        List<Sort.Order> orders = sort.toList();

        // An empty or null refid list returns the empty PageImpl before any query runs.
        if (refid == null || refid.size() == 0) {
            return detailPage;
        }

        for (int i = 0; i < orders.size(); i++) {
            if (i == orders.size() - 1) {
                if (orders.get(i).getDirection().isAscending()) {
                    orderBy.append(orders.get(i).getProperty()).append(" asc");
                } else {
                    orderBy.append(orders.get(i).getProperty()).append(" desc");
                }
                continue;
            }

            if (orders.get(i).getDirection().isAscending()) {
                orderBy.append(orders.get(i).getProperty()).append(" asc,");
            } else {
                orderBy.append(orders.get(i).getProperty()).append(" desc,");
            }
        }

        List<String> refidList = refid.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());

        QFilter filter = QFilter.of(packInOfStrByList("refid", refidList));
        QFilter filter1 = QFilter.of("acc_no.number=?", accNo);

        // The page number and page size from the request are passed straight to the platform load
        // together with the ordering string.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter, filter1}, orderBy.toString(), page, pageSize);

        DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), DETAILINFO_ENTITY, "id", new QFilter[]{filter, filter1}, "");

        if (dynamicObjects != null) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                ReconciliationDetail detail = toReconciliationDetail(dynamicObject);

                details.add(detail);
            }

            // Counts the id values in the DataSet to get the total number of matching records
            // across all pages.
            long total = ds.count("id", false);

            detailPage = new PageImpl<ReconciliationDetail>(details, pageRequest, total);
        }
        ds.close();

        return detailPage;
    }

    /**
     * Matches only records whose status equals the FINISH task status id, written as a string, and
     * whose upload flag is one of the given values.
     */
    public List<ReconciliationDetail> selectByUploadFlag(List<Integer> uploadFlags) {
        List<ReconciliationDetail> details = new ArrayList<>(16);

        QFilter filter = QFilter.of("status=?", String.valueOf(TaskStatusEnum.FINISH.getId()));
        List<String> uploads = uploadFlags.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());

        QFilter filter1 = QFilter.of(packInOfStrByList("upload_flag", uploads));

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES,
                new QFilter[]{filter, filter1});

        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail detail = toReconciliationDetail(dynamicObject);
            details.add(detail);
        }

        return details;
    }

    /**
     * Builds an in clause with each value in single quotes; for ("refid", ["1","2"]) it returns
     * "refid in ('1','2')". The values are inserted as given, and the refid callers check for an
     * empty list before calling it.
     */
    public String packInOfStrByList(String filed, List<String> arrayList) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(filed).append(" in (");

        for (int i = 0; i < arrayList.size(); i++) {
            String str = arrayList.get(i);
            stringBuilder.append("'");
            stringBuilder.append(str);
            stringBuilder.append("'");
            if (i < arrayList.size() - 1) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * Same upload flag in clause as selectByUploadFlag, but restricted to one refid instead of the
     * finished status.
     */
    public List<ReconciliationDetail> selectByRefidAndUploadFlag(String refid, List<Integer> uploadFlags) {
        List<ReconciliationDetail> details = new ArrayList<>(16);

        QFilter filter = QFilter.of("refid=?", refid);
        List<String> uploads = uploadFlags.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());

        QFilter filter1 = QFilter.of(packInOfStrByList("upload_flag", uploads));

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES,
                new QFilter[]{filter, filter1});

        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail detail = toReconciliationDetail(dynamicObject);
            details.add(detail);
        }

        return details;
    }

    /**
     * The status is turned into a string to match the string status column.
     */
    public List<ReconciliationDetail> findByRefidAndStatus(String refid, Integer status) {
        List<ReconciliationDetail> details = new ArrayList<>(16);
        QFilter filter = QFilter.of("refid=? and status=?", refid, String.valueOf(status));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());

        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail detail = toReconciliationDetail(dynamicObject);
            details.add(detail);
        }

        return details;
    }

    /**
     * The bank version and bank login arguments are compared against the number of the referenced
     * records, which is the value toReconciliationDetail stores in bankVersionId and bankLoginId.
     */
    public List<ReconciliationDetail> findByCustomIdAndBankVersionAndBankLoginIdAndTransDate(String customId, String bankVersionId, String bankLoginId, LocalDate transDate) {

        List<ReconciliationDetail> details = new ArrayList<>(16);

        QFilter filter = QFilter.of("custom_id=? and bank_version.number=? and bank_login.number=? and trans_date=?", customId, bankVersionId, bankLoginId, transDate);

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());

        for (DynamicObject dynamicObject : dynamicObjects) {

            ReconciliationDetail detail = toReconciliationDetail(dynamicObject);

            details.add(detail);

        }

        return details;

    }

    /**
     * Calls size on refids with no null check, so the argument must not be null; an empty list
     * returns an empty result.
     */
    public List<ReconciliationDetail> findByRefidInAndStatus(List<Long> refids, Integer status) {
        List<ReconciliationDetail> details = new ArrayList<>(16);

        if (refids.size() == 0) {
            return details;
        }
        List<String> refidList = refids.stream().map(o -> String.valueOf(o)).collect(Collectors.toList());

        QFilter filter1 = QFilter.of(packInOfStrByList("refid", refidList));
        QFilter filter2 = new QFilter("status", "=", String.valueOf(status));

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[]{filter1, filter2});

        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail detail = toReconciliationDetail(dynamicObject);
            details.add(detail);
        }

        return details;
    }

    /**
     * Returns null when no record matches, because toReconciliationDetail passes a null object
     * through; refid must not be null.
     */
    public ReconciliationDetail findByRefidAndFileName(Long refid, String fileName) {
        QFilter filter = QFilter.of("refid=? and file_name=?", refid.toString(), fileName);

        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());

        ReconciliationDetail detail = toReconciliationDetail(dynamicObject);

        return detail;
    }

    /**
     * Exact match on custom id, bank version number and a single transaction date.
     */
    public List<ReconciliationDetail> findByCustomIdAndBankVersionAndTransDate(String customId, String bankVersion, LocalDate transDate) {
        List<ReconciliationDetail> details = new ArrayList<>(16);

        QFilter filter = QFilter.of("custom_id=? and bank_version.number=? and trans_date=?", customId, bankVersion, transDate);

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());

        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail detail = toReconciliationDetail(dynamicObject);
            details.add(detail);

        }
        return details;
    }

    /**
     * Both date bounds are inclusive; the loaded rows are added to the list in the order the load
     * returns them.
     */
    public List<ReconciliationDetail> findBybankVersionAndCustomNoAndQueryDateBetweenOrderByFileNumDesc(String customId, String bankVersion, LocalDate startDate, LocalDate endDate) {
        List<ReconciliationDetail> details = new ArrayList<>(16);

        QFilter filter = QFilter.of("custom_id=? and bank_version.number=? and trans_date>=? and trans_date<=?", customId, bankVersion, startDate, endDate);

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());

        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail detail = toReconciliationDetail(dynamicObject);
            details.add(detail);

        }

        return details;
    }

    /**
     * refid and status must not be null because toString is called on both.
     */
    public List<ReconciliationDetail> findByRefidAndFileNameAndStatus(Long refid, String fileName, Integer status) {
        List<ReconciliationDetail> details = new ArrayList<>(16);

        QFilter filter = QFilter.of("refid=? and file_name=? and status=?", refid.toString(), fileName, status.toString());

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());

        for (DynamicObject dynamicObject : dynamicObjects) {

            ReconciliationDetail detail = toReconciliationDetail(dynamicObject);
            details.add(detail);

        }

        return details;
    }

    /**
     * status must not be null because toString is called on it.
     */
    public List<ReconciliationDetail> findByFileNameAndStatus(String fileName, Integer status) {
        List<ReconciliationDetail> details = new ArrayList<>(16);

        QFilter filter = QFilter.of("file_name=? and status=?", fileName, status.toString());

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());

        for (DynamicObject dynamicObject : dynamicObjects) {
            ReconciliationDetail detail = toReconciliationDetail(dynamicObject);
            details.add(detail);

        }

        return details;

    }

    /**
     * Converts a loaded entity into a ReconciliationDetail; null input gives null, which the
     * single-record finders rely on.
     */
    private ReconciliationDetail toReconciliationDetail(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return null;
        }
        ReconciliationDetail info = new ReconciliationDetail();

        info.setId(dynamicObject.getLong("id"));
        info.setAccNo(dynamicObject.getString("acc_no.number"));
        info.setBankLoginId(dynamicObject.getString("bank_login.number"));
        info.setBankVersionId(dynamicObject.getString("bank_version.number"));
        info.setBankFilePath(dynamicObject.getString("bank_file_path"));
        info.setFileName(dynamicObject.getString("file_name"));
        info.setUploadFileName(dynamicObject.getString("upload_file_name"));
        info.setFileLink(dynamicObject.getString("file_link"));
        info.setCustomNo(dynamicObject.getString("custom_id"));
        info.setUploadExpMsg(dynamicObject.getString("upload_exp_msg"));
        info.setExpmsg(dynamicObject.getString("exp_msg"));

        // Date columns are converted to java.time values through LocalDateUtil; trans_date becomes
        // a LocalDate, the others LocalDateTime.
        info.setCompleteTime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("complete_time")));
        info.setTransDate(LocalDateUtil.date2LocalDate(dynamicObject.getDate("trans_date")));
        info.setRefid(dynamicObject.getLong("refid"));
        info.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        info.setCreatetime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("createtime")));

        // status, upload_flag and upload_redo are stored as strings; each is parsed only when it
        // is non-empty, so a blank column leaves the field unset. For example, "2" becomes 2.
        String status = dynamicObject.getString("status");
        if (!EBGStringUtils.isEmpty(status)) {
            info.setStatus(Integer.parseInt(status));
        }

        String uploadFlag = dynamicObject.getString("upload_flag");
        if (!EBGStringUtils.isEmpty(uploadFlag)) {
            info.setUploadFlag(Integer.parseInt(uploadFlag));
        }

        String redo = dynamicObject.getString("upload_redo");
        if (!EBGStringUtils.isEmpty(redo)) {
            info.setUploadRedo(Integer.parseInt(redo));
        }

        return info;
    }


    /**
     * Fills a DynamicObject from a detail; a null object means a new record, so createtime is
     * stamped, while an existing object gets its id set from the detail.
     */
    private DynamicObject packDetailInfo(DynamicObject dynamicObject, ReconciliationDetail info) {
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(DETAILINFO_ENTITY);

            dynamicObject.set("createtime", new Date());
        } else {
            dynamicObject.set("id", info.getId());
        }

        dynamicObject.set("complete_time", LocalDateUtil.localDateTime2Date(info.getCompleteTime()));

        // modifytime is stamped with the current time on every save and update.
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("exp_msg", info.getExpmsg());

        dynamicObject.set("bank_file_path", info.getBankFilePath());
        dynamicObject.set("file_name", info.getFileName());
        dynamicObject.set("upload_file_name", info.getUploadFileName());
        dynamicObject.set("file_link", info.getFileLink());
        dynamicObject.set("custom_id", info.getCustomNo());
        // refid, upload_flag and status are written with toString, so the detail must carry
        // non-null values for all three or this throws a NullPointerException.
        dynamicObject.set("refid", info.getRefid().toString());
        dynamicObject.set("upload_flag", info.getUploadFlag().toString());
        dynamicObject.set("upload_redo", info.getUploadRedo());
        dynamicObject.set("upload_exp_msg", info.getUploadExpMsg());

        dynamicObject.set("exp_msg", info.getExpmsg());
        Date transDate = LocalDateUtil.localDate2Date(info.getTransDate());
        dynamicObject.set("trans_date", transDate);
        dynamicObject.set("status", info.getStatus().toString());

        // The bank login reference is looked up by login id together with the custom number,
        // through a bean fetched from the Spring context for each call.
        BankLoginRepository bankLoginRepository = SpringContextUtil.getBean(BankLoginRepository.class);
        BankLoginKey bankLoginKey = new BankLoginKey();
        bankLoginKey.setBankLoginId(info.getBankLoginId());
        bankLoginKey.setCustomId(info.getCustomNo());
        DynamicObject bankLogin = bankLoginRepository.findDynamicByIdAndCustomId(bankLoginKey);
        dynamicObject.set("bank_login", bankLogin);

        // The bank version reference is resolved from the bank version id.
        BankVersionRepository bankVersionRepository = SpringContextUtil.getBean(BankVersionRepository.class);
        DynamicObject bankVersion = bankVersionRepository.loadDynamicObjectByBankVersionID(info.getBankVersionId());
        dynamicObject.set("bank_version", bankVersion);

        // The account reference is looked up by account number and custom number; each packed
        // detail costs these three lookups.
        BankAcntRepository bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);
        DynamicObject bankAcct = bankAcntRepository.findDataByAccNoAndCustomId(info.getAccNo(), info.getCustomNo());
        dynamicObject.set("acc_no", bankAcct);

        return dynamicObject;
    }

    /**
     * Replaces custom_id on every record that carries the old value, then writes them all back in
     * one update.
     */
    public void update(String accountID, String newAccountID) {
        DynamicObject[] dynamicObject = findOneById(accountID);
        for (DynamicObject dynamicObject1 : dynamicObject) {
            dynamicObject1.set("custom_id", newAccountID);
        }
        SaveServiceHelper.update(dynamicObject);
    }

    /**
     * Despite the overloaded name, this filters on custom_id and can return many records.
     */
    public DynamicObject[] findOneById(String customID) {
        QFilter filter = QFilter.of("custom_id=?", customID);
        DynamicObject[] dynamicObject = BusinessDataServiceHelper.load(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObject;
    }
}
