/*
 * Lists the enterprise bank accounts of one bank version that have no receipt download task on a
 * given date, and lets the user create tasks for the selected rows by hand. When the new form is
 * created, showData reads the date and the bank version from the caller's custom parameters. It
 * fills the entry grid and records each row's account id in the page cache. The
 * create_task_by_hand operation reads that cache back, so showData must have run first in the same
 * page. It then builds tasks for each selected account, saves them and submits them for that date.
 */
package kd.ebg.receipt.formplugin.plugin.task;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.core.utils.DateUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.model.repository.BankAcntRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

import org.springframework.util.CollectionUtils;

public class ReceiptTaskNeedCreateFormPlugin extends AbstractListPlugin {

    /**
     * Both services are fetched from the Spring context once, when the plugin instance is built.
     */
    private DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);

    private BankAcntRepository bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);

    @Override
    public void afterCreateNewData(final EventObject e) {
        showData();
    }

    private void showData() {
        // With no custom parameters, nothing is cached and the grid stays empty.
        Map<String, Object> paramMap = getView().getFormShowParameter().getCustomParams();
        if (!CollectionUtils.isEmpty(paramMap)) {
            String transDate = (String) paramMap.get("trans_date");
            String bankVersionID = (String) paramMap.get("bank_version_id");
            Date date = DateUtil.string2Date(transDate, "yyyy-MM-dd");
            // Cached so that beforeDoOperation can rebuild the date and the bank version after the
            // form is shown.
            getPageCache().put("trans_date", transDate);
            getPageCache().put("bank_version_id", bankVersionID);
            // 查询企业银行账户
            QFilter[] qFilters = new QFilter[2];
            // Keeps only enabled accounts of this bank version that are flagged for receipts; the
            // second slot is left for the exclusion filter set below.
            qFilters[0] = QFilter.of("group.number=? and enable=? and has_receipt=?", bankVersionID, "1", '1');
            // 查询回单下载任务，找出当日已有任务的账户
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("receipt_download_task",
                    "distinct(acc_no) as acc_no",
                    new QFilter[]{QFilter.of("bank_version.number=? and trans_date=?", bankVersionID, date)});
            if (dynamicObjects != null && dynamicObjects.size() > 0) {
                // 排除已有任务的账户
                List<Long> acntIds = new ArrayList<>(dynamicObjects.size());
                for (DynamicObject dynamicObject : dynamicObjects) {
                    // The task's acc_no is read as a long and compared with the account id, so
                    // tasks for accounts 101 and 102 remove those two accounts from the list.
                    acntIds.add(dynamicObject.getLong("acc_no"));
                }
                qFilters[1] = new QFilter("id", "not in", acntIds);
            }
            DynamicObjectCollection acntDynamicObjectList = QueryServiceHelper.query("aqap_bank_acnt",
                    "id, number, name, bank_login.number as bank_login_id, bank_login, group", qFilters);
            if (acntDynamicObjectList != null && acntDynamicObjectList.size() > 0) {
                for (int i = 0; i < acntDynamicObjectList.size(); i++) {
                    int row = getModel().createNewEntryRow("entryentity");
                    DynamicObject dynamicObject = getModel().getEntryRowEntity("entryentity", row);
                    dynamicObject.set("bank_login", acntDynamicObjectList.get(i).getString("bank_login_id"));
                    dynamicObject.set("acc_no", acntDynamicObjectList.get(i).getString("number"));
                    dynamicObject.set("trans_date", date);
                    // Maps the grid row index to the account id, because the row only shows the
                    // account number; beforeDoOperation looks the account up through this key.
                    getPageCache().put("rowIndex_" + row, acntDynamicObjectList.get(i).getString("id"));
                }
            }
        }
    }


    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("create_task_by_hand", formOperate.getOperateKey())) {
            // The same yyyy-MM-dd string that showData cached, turned into a LocalDate and used as
            // both the start and the end of the task range.
            LocalDate date = LocalDateUtil.date2LocalDate(DateUtil.string2Date(getPageCache().get("trans_date"), "yyyy-MM-dd"));
            String bankVersionID = getPageCache().get("bank_version_id");
            String customID = RequestContext.get().getTenantId();
            //选中的行
            EntryGrid entryGrid = getView().getControl("entryentity");
            int[] rowIds = entryGrid.getSelectRows();
            if (rowIds != null && rowIds.length > 0) {
                List<DynamicObject> newTaskList = new ArrayList<>(16);
                for (int i = 0; i < rowIds.length; i++) {
                    // A selected row with no cached id would pass null to parseLong, which would
                    // throw.
                    Long acntId = Long.parseLong(getPageCache().get("rowIndex_" + rowIds[i]));
                    DynamicObject accObject = this.bankAcntRepository.findById(acntId);
                    // Appends whatever tasks are built for this account to newTaskList; if no row
                    // adds any, the else branch below reports the tasks as already created.
                    this.downloadTaskService.buildReceiptTaskDynamicObjects(newTaskList, bankVersionID, date, date, accObject, customID);
                }
                // Save the tasks first, then submit them for the tenant, bank version and date,
                // then refresh the view.
                if (!CollectionUtils.isEmpty(newTaskList)) {
                    //新增创建的回单任务
                    SaveServiceHelper.save(newTaskList.get(0).getDataEntityType(), newTaskList.toArray());
                    //执行提交创建的回单任务
                    ReceiptCommonAipUtil.handleReceiptInfo(customID, bankVersionID, null, date, true);
                    //刷新页面数据
                    getView().invokeOperation("refresh");
                } else {
                    // Cancelling stops the operation from going on after the tip is shown.
                    getView().showTipNotification("任务已经创建完毕，请勿重复操作");
                    getView().invokeOperation("refresh");
                    args.setCancel(true);
                }
            } else {
                // Nothing is selected, so warn and cancel without saving anything.
                getView().showTipNotification("请选择要执行的数据。");
                args.setCancel(true);
            }

        }
    }
}
