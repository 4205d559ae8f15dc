/*
 * Backs the receipt info list, where each row compares the number of receipt accounts with the
 * number of tasks already built for a date. On open it presets the trans_date filter from the
 * caller's params, and a custom list data provider fills need_create_num on every page it loads.
 * The modify operation is replaced by a modal page for creating the missing tasks, and closing any
 * child page refreshes the list.
 */
package kd.ebg.receipt.formplugin.plugin.task;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListDataProvider;
import kd.ebg.receipt.common.core.utils.DateUtil;
import kd.ebg.receipt.common.model.repository.receipt.ReceiptInfoRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.plugin.common.EbgBankVersionFilterContainerPlugin;
import kd.ebg.receipt.formplugin.plugin.util.ShowPageUtil;

import org.springframework.util.CollectionUtils;

public class ReceiptInfoListPlugin extends EbgBankVersionFilterContainerPlugin {

    private ReceiptInfoRepository receiptInfoRepository = SpringContextUtil.getBean(ReceiptInfoRepository.class);

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        if (!CollectionUtils.isEmpty(paramMap)) {
            for (FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                String fieldName = commonFilterColumn.getFieldName();
                // The same trans_date goes in twice, so both default values of the column equal
                // that one date.
                if (fieldName.equals("trans_date") && null != paramMap.get("trans_date")) {
                    List<Object> l = new ArrayList<>(16);
                    l.add(paramMap.get("trans_date"));
                    l.add(paramMap.get("trans_date"));
                    commonFilterColumn.setDefaultValues(l);
                }
            }
        }
    }

    /**
     * An anonymous ListDataProvider wraps the standard fetch so need_create_num is filled in on
     * each page request.
     */
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {

        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);

                if (rows.isEmpty()) {
                    return rows;
                }

                // 待建任务数 = 回单账号数 - 已建任务数，最小为0
                Iterator iterator = rows.iterator();
                while (iterator.hasNext()) {
                    DynamicObject row = (DynamicObject) iterator.next();

                    // For example 5 accounts and 3 tasks give 2, while 2 accounts and 3 tasks give
                    // -1, which is clamped to 0 below.
                    int result = row.getInt("receipt_acnt_num") - row.getInt("task_num");
                    if (result < 0) {
                        result = 0;
                    }
                    // Set on the fetched row object, which is what the list receives for display.
                    row.set("need_create_num", result);

                }

                return rows;
            }

        });
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("modify", formOperate.getOperateKey())) {
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {

                // Only the first selected row is used.
                Long receiptInfoId = (Long) listSelectedRowCollection.get(0).getPrimaryKeyValue();
                DynamicObject dynamicObject = receiptInfoRepository.findOneById(receiptInfoId);

                if (dynamicObject != null) {
                    // Recomputed from the repository record with the same formula rather than read
                    // from the displayed column.
                    int result = dynamicObject.getInt("receipt_acnt_num") - dynamicObject.getInt("task_num");
                    if (result <= 0) {
                        this.getView().showTipNotification("当前日期不存在待建任务");
                    } else {
                        Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(8);
                        customParams.put("bank_version_id", dynamicObject.getString("bank_version.number"));
                        // trans_date is passed as yyyy-MM-dd text to the child page.
                        customParams.put("trans_date", DateUtil.formatDate(dynamicObject.getDate("trans_date"), "yyyy-MM-dd"));

                        ShowPageUtil.showBaseFormPage("receipt_task_need_create", customParams, this.getView(), this, ShowType.Modal);
                    }
                }
                // Cancelled whenever a row is selected, so the standard modify operation never
                // runs then; with no selection the operation proceeds.
                args.setCancel(true);
            }

        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Refreshes after any child page closes, whatever it returned, so the counts are reloaded.
        this.getView().invokeOperation("refresh");
    }
}
