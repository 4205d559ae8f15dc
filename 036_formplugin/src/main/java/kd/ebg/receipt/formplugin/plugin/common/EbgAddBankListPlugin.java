package kd.ebg.receipt.formplugin.plugin.common;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.control.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.pojo.bizinfo.BankVersionInfo;
import kd.ebg.receipt.formplugin.service.info.InfoService;

/**
 * Base of the lists with a tree of banks on the left (control treeview): under its root node
 * ("全部") one node per implemented bank version (id = the version's id). With a bank's node in
 * focus the list shows that bank's rows (group.number = the version's id); with the root, all.
 */
public class EbgAddBankListPlugin extends AbstractListPlugin {

    private static final String TREE_KEY = "treeview";

    /**
     * Fills the tree as the page opens: the host gives a tree list no other event before the user
     * picks a node.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = this.getView().getControl(TREE_KEY);
        if (treeView == null || treeView.getNodes().isEmpty()) {
            return;
        }
        String rootId = treeView.getNodes().get(0).getId();
        InfoService infoService = SpringContextUtil.getBean(InfoService.class);
        for (BankVersionInfo bankVersionInfo : infoService.getBankVersionInfoList()) {
            treeView.addNode(new TreeNode(rootId, bankVersionInfo.getBankVersionID(), bankVersionInfo.getBankVersionName()));
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        TreeView treeView = this.getView().getControl(TREE_KEY);
        if (treeView == null || treeView.getNodes().isEmpty()) {
            return;
        }
        Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
        Object focusId = focusNode.get("id");
        if (focusId != null && !focusId.equals(treeView.getNodes().get(0).getId())) {
            e.getQFilters().add(new QFilter("group.number", "=", focusId));
        }
    }
}
