/*
 * Restricts a list of bank login configuration records to enabled ones whose group number belongs
 * to a bank version returned by the info service. It also guards two list operations. Creating a
 * record is blocked while the tree's focused node is the top-level "all" node, so each new record
 * starts under a specific bank. Deleting checks each selected row's number against the account
 * repository, and removes the record by number only when no bank account references it.
 */
package kd.ebg.receipt.formplugin.plugin.paramsconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.plugin.common.EbgAddBankListPlugin;
import kd.ebg.receipt.formplugin.pojo.bizinfo.BankVersionInfo;
import kd.ebg.receipt.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.receipt.formplugin.service.info.InfoService;

/**
 * <pre>
 *  回单参数配置 - 前置机配置-列表
 */
public class ReceiptBankLoginListPlugin extends EbgAddBankListPlugin implements BeforeF7SelectListener {
    /**
     * Entity whose records the delete branch removes by matching their number field.
     */
    private static final String ENTITY_KEY = "receipt_bank_login";

    private EbcBankAcntRepository ebcBankAcntRepository =
            SpringContextUtil.getBean(EbcBankAcntRepository.class);
    private InfoService infoService =
            SpringContextUtil.getBean(InfoService.class);


    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Collects each bank version ID so that the group filter below only shows records filed
        // under a version the info service knows about.
        List<BankVersionInfo> bankVersionList = infoService.getBankVersionInfoList();
        List<String> bankVersionIDList = new ArrayList<>(16);

        for (BankVersionInfo bankVersionInfo : bankVersionList) {
            bankVersionIDList.add(bankVersionInfo.getBankVersionID());
        }

        // These filters are added to those the base class already set, so a row must satisfy every
        // one of them to appear.
        e.getQFilters().add(new QFilter("config_type", "=", "0"));
        e.getQFilters().add(new QFilter("group.number", "in", bankVersionIDList));
        e.getQFilters().add(new QFilter("enable", "=", "1"));
        e.getQFilters().add(new QFilter("config_type", "=", "0"));

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the "new" and "delete" keys get extra handling; any other operation passes through
        // after the base class has run.
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("new", formOperate.getOperateKey())) {
            TreeView treeView = getView().getControl("treeview");
            // The focus node map supplies the node's display text. The root node is recognised by
            // comparing that text with the literal "全部" (All).
            Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
            String text = (String) focusNode.get("text");
            if ("全部".equals(text)) {
                getView().showTipNotification("请在左侧选择对应的银行节点");
                args.setCancel(true);
                return;
            }
        } else if (StringUtils.equals("delete", formOperate.getOperateKey())) {
            // 该前置机下没有关联的账号信息时，方可删除
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            // Rows are handled one at a time. A row with linked accounts cancels the operation and
            // shows its number in the tip. A row without them is deleted right away inside this
            // handler, before the platform's own delete runs.
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                listSelectedRowCollection.forEach((ListSelectedRow selectedRow) -> {
                    String bankLogin = selectedRow.getNumber();
                    if (ebcBankAcntRepository.exitsAcntByBankLogin(bankLogin)) {
                        getView().showTipNotification("删除前置机" + bankLogin + "失败，请先删除关联的银行账号！");
                        args.setCancel(true);
                        // This return leaves only the lambda for the current row. Later rows are
                        // still checked and, if they have no linked accounts, deleted.
                        return;
                    } else {
                        DeleteServiceHelper.delete(ENTITY_KEY, new QFilter("number", "=", bankLogin).toArray());
                    }
                });
            }
        }
    }
}
