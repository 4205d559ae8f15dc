/*
 * Drives a form where the user picks a bank version, views either the shared common receipt match
 * rule or that bank's own "define" rule, edits extra match fields in a tree grid, and saves them
 * to receipt_bd_match_rule plus one receipt_bd_match_param row per field, or resets by deleting
 * the define rule. The handlers share one page-cache entry, "eb_matchRulePlugin_instance", holding
 * a JSON MatchRule. loadMatchRule writes it, loadMatchParams reads it to rebuild the grid, and
 * updateMatchRule rewrites its dash-joined rule string from the grid. Saving reads it back, so
 * each reload runs loadMatchRule, then loadMatchParams, then lockGridData.
 */
package kd.ebg.receipt.formplugin.plugin.match;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.framework.match.MatchRule;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.service.CommonService;
import kd.ebg.receipt.formplugin.util.JsonUtil;
import kd.ebg.receipt.formplugin.util.StringUtil;
import kd.ebg.receipt.common.core.utils.StringUtils;

public class MatchRuleBillPlugin extends AbstractFormPlugin implements RowClickEventListener, BeforeF7SelectListener {

    private static final String EB = "eb_matchRulePlugin_";
    /**
     * Main rule entity; a rule whose number is "define" is bank-specific and is looked up with its
     * bank_version.
     */
    private static final String entity = "receipt_bd_match_rule";
    private static final String properties = "id,number,name,match_rule,bank_version";

    /**
     * Child entity holding one mapping per match field; ref_id points at the id of the owning rule
     * record.
     */
    private static final String match_param_entity = "receipt_bd_match_param";
    /**
     * Field list used by every load of the parameter entity; number holds the match field name
     * that is compared against the rule string.
     */
    private static final String match_param_properties = "number,name,detail_param,receipt_param,ref_id";

    /**
     * Fetched from the Spring context when the plugin is built; beforeF7Select uses it for the
     * list of implemented bank version ids.
     */
    private CommonService commonService = SpringContextUtil.getBean(CommonService.class);

    /**
     * 重写registerListener方法，添加Grid行点击监听及银行版本F7选择监听
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Row clicks on the match grid are routed to entryRowClick.
        EntryGrid treeEntryGrid = this.getControl("match_tree_entity");
        treeEntryGrid.addRowClickListener(this);
        BasedataEdit bankVersionFieldEdit = getView().getControl("bank_list");
        // The bank version control may be absent from the view, so the F7 listener is only
        // attached when it exists.
        if (bankVersionFieldEdit != null) {
            bankVersionFieldEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    /**
     * Forwards the click to the tree grid only when the row's define_param is one of MatchRule's
     * common params and the row index is above 6.
     */
    public void entryRowClick(RowClickEvent evt) {
        int row = evt.getRow();
        //当前只允许修改新增行，前6行不允许修改
        IEntryOperate model = this.getModel();
        DynamicObject dynamicObject = model.getEntryRowEntity("match_tree_entity", row);
        boolean flag = MatchRule.getCommonParams().contains(dynamicObject.getString("define_param"));
        if (flag && row > 6) {
            TreeEntryGrid treeEntryGrid = (TreeEntryGrid) this.getControl("match_tree_entity");
            treeEntryGrid.entryRowClick(row);
        }
    }

    public void beforeClosed(BeforeClosedEvent e) {
        // Turns off the unsaved-changes check and clears the dirty flag, so closing never prompts
        // about grid edits.
        e.setCheckDataChange(false);
        this.getModel().setDataChanged(false);
    }

    public void beforeBindData(EventObject e) {
        // Hides the save and row-editing buttons at bind time; bar_save is shown again only when
        // the selected template type is "define".
        this.getView().setVisible(false, new String[]{"bar_save", "btn_remove", "btn_add", "btn_update", "btn_del"});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        String type = "";
        // Switching the template type needs a bank version, because a define rule is looked up by
        // bank_version.
        if (StringUtil.equals(fieldKey, "template_combo")) {
            DynamicObject dynamicObject = (DynamicObject) this.getView().getModel().getValue("bank_list");
            if (dynamicObject == null) {
                this.getView().showTipNotification("请选择银行版本");
            } else {
                String bankVersion = dynamicObject.getString("number");
                ChangeData[] changeSet = e.getChangeSet();
                //通过下拉框选择事件，加载对应的匹配规则
                for (ChangeData changeData : changeSet) {
                    type = (String) changeData.getNewValue();
                    // The save bar is visible only for "define" rules; common rules are shown
                    // read-only.
                    this.getView().setVisible("define".equals(type), new String[]{"bar_save"});
                    // Order matters: loadMatchRule refreshes the cached MatchRule, which
                    // loadMatchParams reads to rebuild the grid, and lockGridData then locks the
                    // rebuilt leading rows.
                    this.loadMatchRule(bankVersion, type);
                    //加载匹配字段
                    this.loadMatchParams();
                    this.lockGridData();
                }
            }
        }
        //如果是银行版本发生变化，变更下拉框显示内容
        if (StringUtil.equals(fieldKey, "bank_list")) {
            DynamicObject dynamicObject = (DynamicObject) this.getView().getModel().getValue("bank_list");
            if (dynamicObject == null) {
                this.getView().showTipNotification("请选择银行版本");
            } else {
                String bankVersion = dynamicObject.getString("number");
                ComboEdit combo = this.getControl("template_combo");
                ComboProp comboProp = (ComboProp) combo.getProperty();
                List<ValueMapItem> mapItems = comboProp.getComboItems();
                // Chooses the combo entry by position: index 1 when this bank version already has
                // a stored define rule, otherwise index 0. For a version with no define record,
                // the first combo item is selected and its rule is loaded.
                if (isDefinedMatchRule(bankVersion)) {
                    type = ((ValueMapItem) mapItems.get(1)).getValue();
                } else {
                    type = ((ValueMapItem) mapItems.get(0)).getValue();
                }

                this.getView().setVisible("define".equals(type), new String[]{"bar_save"});
                this.getModel().setValue("template_combo", type);
                this.loadMatchRule(bankVersion, type);
                this.loadMatchParams();
                this.lockGridData();
            }
        }
    }

    /**
     * 重写beforeF7Select方法，用来限制可选择的银行版本
     *
     * @param e
     */
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Only the bank_list field gets a restricted picker; other F7 fields keep their default
        // lists.
        String fieldKey = e.getProperty().getName();
        if ("bank_list".equals(fieldKey)) {
            List<String> bankVersionIDList = commonService.getImplBankVersionIdList();
            List<QFilter> qFilters = new ArrayList<>();
            // Limits choices to bank versions whose number is in the implemented-version list from
            // CommonService.
            qFilters.add(new QFilter("number", "in", bankVersionIDList));
            /**
             * 只能选择启用状态且状态为C的单据
             */
            qFilters.add(QFilter.of("enable=? and status=?", new Object[]{"1", "C"}));
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            // Turns off the picker's approved-only display option, then applies both filters to
            // the list.
            showParameter.setShowApproved(false);
            showParameter.getListFilterParameter().setQFilters(qFilters);
        }
    }

    /**
     * 重写beforeDoOperation方法，用来屏蔽可能修改通用字段的行为
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operation key picks the branch: savematchrule persists the define rule, remove
        // resets to common, and deleteentry guards common rows.
        FormOperate formOperate = (FormOperate) args.getSource();
        //点击保存按钮，保存匹配字段
        if (StringUtil.equals(formOperate.getOperateKey(), "savematchrule")) {
            String type = (String) this.getView().getModel().getValue("template_combo");
            // A common template is never written back; saving it only shows the success message.
            if (Objects.equals(type, "common")) {
                this.getView().showSuccessNotification("保存成功");
            } else {
                //保存树形结构数据，判断是否为空，是否超过30位长度
                String alertMsg = this.checkTreeGrid(args);
                if (!StringUtils.isEmpty(alertMsg)) {
                    this.getView().showErrorNotification("保存失败，" + alertMsg);
                    args.setCancel(true);
                } else {
                    // Second check covers custom rows only (index 6 onward): empty values,
                    // duplicate names, and names that clash with common params. It shows its own
                    // error, so only the cancel is needed here.
                    if (isConstainCommonFiled()) {
                        args.setCancel(true);
                    } else {
                        //更新最新的数据（实时更新）
                        this.updateMatchRule();
                        //从页面缓存中加载匹配规则
                        String jsonStr = this.getPageCache().get("eb_matchRulePlugin_instance");
                        if (StringUtil.isNotNil(jsonStr)) {
                            MatchRule matchRule = (MatchRule) JsonUtil.fromJson(jsonStr, MatchRule.class);
                            // The cached MatchRule still has no id when the define rule has never
                            // been stored, so saveMatchRule inserts in that case and updates
                            // otherwise.
                            this.saveMatchRule(matchRule, args);
                            this.getView().showSuccessNotification("保存成功");
                        }
                    }
                }
            }
        } else if (StringUtil.equals(formOperate.getOperateKey(), "remove")) {
            DynamicObject dynamicObject = (DynamicObject) this.getView().getModel().getValue("bank_list");
            if (dynamicObject != null) {
                String bankVersion = dynamicObject.getString("number");
                // Reset only acts when a define rule exists. It deletes the rule and its params,
                // then reloads the common rule into the grid with the save bar hidden.
                if (this.isDefinedMatchRule(bankVersion)) {
                    this.removeMatchRule(bankVersion);
                    this.getModel().setValue("template_combo", "common");
                    this.getView().setVisible(false, new String[]{"bar_save"});
                    this.loadMatchRule(bankVersion, "common");
                    this.loadMatchParams();
                    this.lockGridData();
                    this.getView().showSuccessNotification("重置成功");
                }
            } else {
                this.getView().showSuccessNotification("重置已完成");
            }
        } else if (StringUtil.equals(formOperate.getOperateKey(), "deleteentry")) {
            IEntryOperate model = this.getModel();
            // Uses the grid's current row, which is the row the delete targets.
            int row = model.getEntryCurrentRowIndex("match_tree_entity");
            DynamicObject dynamicObject = model.getEntryRowEntity("match_tree_entity", row);
            String name = dynamicObject.getString("define_param");
            //当前删除的为通用模板的字段，不允许删除
            if (MatchRule.getCommonParams().contains(name)) {
                getView().showErrorNotification(String.format("删除失败，匹配字段%s为通用模板字段，不允许删除", name));
                args.setCancel(true);
            }
            // Rebuilds the cached rule string from the grid as it stands when this handler runs.
            this.updateMatchRule();
        }
    }

    /**
     * 参照MatchRule匹配字段的格式，对数据库里的数据进行修改
     *
     * @param matchRule
     * @param args
     */
    private void saveMatchRule(MatchRule matchRule, BeforeDoOperationEventArgs args) {
        // An empty id means the rule came from loadMatchRule without a matching define record, so
        // a new define record is inserted with status "A".
        if (StringUtils.isEmpty(matchRule.getId())) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(entity);
            dynamicObject.set("number", "define");
            dynamicObject.set("name", matchRule.getName());
            dynamicObject.set("bank_version", matchRule.getBankVersion());
            dynamicObject.set("match_rule", matchRule.getRule());
            dynamicObject.set("status", "A");
            //保存规则id，方便参数表存参数
            Object[] objs = SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            // The saved object carries the generated id; it is copied into matchRule so
            // saveMatchParams can use it as ref_id.
            DynamicObject dObj = (DynamicObject) objs[0];
            matchRule.setId(dObj.getString("id"));

        } else {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(matchRule.getId(), entity);
            //捕获当前模板类型
            String type = (String) this.getView().getModel().getValue("template_combo");
            // When the stored record is a define rule but the combo now reads common, the bank's
            // define rule and its params are deleted through removeMatchRule, and the loaded
            // record's number is set to the combo value before the update.
            if (StringUtils.equals(dynamicObject.getString("number"), "define") && type.equals("common")) {
                DynamicObject bankDynamicObject = (DynamicObject) this.getView().getModel().getValue("bank_list");
                if (bankDynamicObject != null) {
                    String bankVersion = bankDynamicObject.getString("number");
                    this.removeMatchRule(bankVersion);
                }
                dynamicObject.set("number", type);
            }
            dynamicObject.set("name", matchRule.getName());
            dynamicObject.set("match_rule", matchRule.getRule());
            SaveServiceHelper.update(dynamicObject);
        }
        String jsonStr = JsonUtil.toJson(matchRule);
        // Writes the MatchRule back with its id, so a later save on the same page updates the
        // record instead of inserting another.
        this.getPageCache().put("eb_matchRulePlugin_instance", jsonStr);

        // The field mappings are rebuilt from the grid before the params are saved, so the grid
        // supplies them rather than the cache.
        matchRule = getMatchParams(matchRule);
        saveMatchParams(matchRule, args);
    }

    /**
     * 由于页面更新后，数据没有回写到后台，所以页面缓存中没有完整的表格内容，为了保证数据正确，需要解析更新的规则
     *
     * @param matchRule
     * @return
     */
    private MatchRule getMatchParams(MatchRule matchRule) {
        IEntryOperate model = this.getModel();
        // Walks every grid row; common params and blank names are skipped, so only custom fields
        // are added.
        DynamicObjectCollection collection = model.getEntryEntity("match_tree_entity");

        for (DynamicObject dynamicObject : collection) {
            String defineParam = dynamicObject.getString("define_param");
            if (!MatchRule.getCommonParams().contains(defineParam) && StringUtil.isNotNil(defineParam)) {
                matchRule.addDefineParam(defineParam);
                String receiptParamValue = dynamicObject.getString("receipt_param");
                // Mappings are added only for non-empty values, so a blank receipt or detail
                // column leaves no entry for that field.
                if (StringUtil.isNotNil(receiptParamValue)) {
                    matchRule.addReceiptParam(defineParam, receiptParamValue);
                }

                String detailParamValue = dynamicObject.getString("detail_param");
                if (StringUtil.isNotNil(detailParamValue)) {
                    matchRule.addDetailParam(defineParam, detailParamValue);
                }
            }
        }

        return matchRule;
    }

    /**
     * 保存最新匹配字段
     *
     * @param matchRule
     * @param args
     */
    private void saveMatchParams(MatchRule matchRule, BeforeDoOperationEventArgs args) {
        // The rule's id links every parameter row through ref_id.
        String refId = matchRule.getId();

        //从matchRule中加载匹配字段，找出DB中匹配字段中无用数据（需要删去的）
        String[] rules = matchRule.getRule().split("-");
        List<String> ruleList = Arrays.asList(rules);

        List<DynamicObject> insertParamObjects = new ArrayList<>(1);
        List<DynamicObject> updateParamObjects = new ArrayList<>(1);

        for (String defineParam : matchRule.getDefineParams()) {
            String receiptParam = (String) matchRule.getReceiptMapping().get(defineParam);
            String detailParam = (String) matchRule.getDetailMapping().get(defineParam);

            // Over 30 characters cancels the whole save and returns before any param rows are
            // inserted or updated; the rule record itself was already saved by saveMatchRule.
            if (receiptParam.length() > 30) {
                this.getView().showErrorNotification(String.format("保存失败，回单映射字段%s长度超限", defineParam));
                args.setCancel(true);
                return;
            }
            if (detailParam.length() > 30) {
                this.getView().showErrorNotification(String.format("保存失败，明细映射字段%s长度超限", defineParam));
                args.setCancel(true);
                return;
            }

            // A param row is unique per field name and rule id, so the same filter serves both the
            // lookup and the delete below.
            QFilter filter = QFilter.of("number = ? and ref_id = ?", new Object[]{defineParam, refId});
            //DB数据赋值
            DynamicObject dynamicObject = BusinessDataServiceHelper
                    .loadSingle(match_param_entity, match_param_properties, filter.toArray());

            // No stored row for this field under this rule, so a new one is built with name equal
            // to number and status "A".
            if (dynamicObject == null) {
                dynamicObject = BusinessDataServiceHelper.newDynamicObject(match_param_entity);

                dynamicObject.set("number", defineParam);
                dynamicObject.set("name", defineParam);
                dynamicObject.set("ref_id", refId);
                dynamicObject.set("status", "A");
            }
            //存在则修改映射字段数据
            dynamicObject.set("detail_param", matchRule.getDetailMapping().get(defineParam));
            dynamicObject.set("receipt_param", matchRule.getReceiptMapping().get(defineParam));

            if (ruleList.contains(defineParam)) {
                //如果ID值为0，则为新的值
                if (StringUtils.equals(dynamicObject.getString("id"), "0")) {
                    insertParamObjects.add(dynamicObject);
                } else {
                    updateParamObjects.add(dynamicObject);
                }
            } else {
                // Fields present in the grid data but absent from the rule string are removed from
                // the database right away.
                DeleteServiceHelper.delete(match_param_entity, filter.toArray());
            }
        }

        // Inserts and updates are each sent as one batch after the loop.
        if (insertParamObjects.size() > 0) {
            SaveServiceHelper.save((DynamicObject[]) insertParamObjects.toArray(new DynamicObject[0]));
        }

        if (updateParamObjects.size() > 0) {
            SaveServiceHelper.update((DynamicObject[]) updateParamObjects.toArray(new DynamicObject[0]));
        }

        QFilter filter = QFilter.of("ref_id = ?", new Object[]{refId});

        // With no custom fields left, every param row under this rule is deleted.
        if (matchRule.getDefineParams().isEmpty()) {
            DeleteServiceHelper.delete(match_param_entity, filter.toArray());
        }

        //取出db中现在的参数，看看是否有表格中没有的，若有，去掉
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(match_param_entity, match_param_properties, filter.toArray());
        if (dynamicObjects != null) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                String param = dynamicObject.getString("number");
                if (!ruleList.contains(param)) {
                    filter = QFilter.of("number = ? and ref_id = ?", new Object[]{param, refId});
                    DeleteServiceHelper.delete(match_param_entity, filter.toArray());
                }
            }
        }

    }

    //============================================================= 业务 ==============================================================

    private boolean isDefinedMatchRule(String bankVersion) {
        // True when a define record exists for this bank version; the common record is not
        // considered.
        QFilter filter = QFilter.of("bank_version=? and number=?", new Object[]{bankVersion, "define"});
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("receipt_bd_match_rule", "id,number,name,match_rule,bank_version", filter.toArray());
        return dynamicObject != null;
    }

    private void loadMatchRule(String bankVersion, String type) {
        MatchRule matchRule = new MatchRule();
        matchRule.setBankVersion(bankVersion);
        matchRule.setType(type);
        // Define rules are found by bank version and type, while the common rule is found by
        // number alone, so all bank versions share one common record.
        QFilter filter = QFilter.of("bank_version=? and number=?", new Object[]{bankVersion, type});
        if ("common".equals(type)) {
            filter = QFilter.of("number=?", new Object[]{type});
        }

        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("receipt_bd_match_rule", "id,number,name,match_rule,bank_version", filter.toArray());
        // When nothing matches, the MatchRule is still cached with only bank version and type set.
        // Its id stays unset, which makes the next save insert a new record.
        if (dynamicObject != null) {
            String id = dynamicObject.getString("id");
            String rule = dynamicObject.getString("match_rule");
            String name = dynamicObject.getString("name");
            this.getView().getModel().setValue("receipt_rule", rule);

            //给字段加上变灰的状态
            TextEdit textEdit = (TextEdit) this.getControl("receipt_rule");
            //所有的字段状态，包括名称字段
            textEdit.setEnable("", false, 0);
            matchRule.setId(id);
            matchRule.setRule(rule);
            matchRule.setName(name);
        }

        String jsonStr = JsonUtil.toJson(matchRule);
        // Replaces the shared cache entry that loadMatchParams and the save path read next.
        this.getPageCache().put("eb_matchRulePlugin_instance", jsonStr);
    }

    /**
     * 加载树形匹配规则对象
     */
    public void loadMatchParams() {
        //从页面缓存中加载匹配规则
        String jsonStr = this.getPageCache().get("eb_matchRulePlugin_instance");
        // Without a cached MatchRule, the grid is left as it is.
        if (StringUtil.isNotNil(jsonStr)) {
            IEntryOperate model = this.getModel();
            // Clears the grid so the rebuild does not append to rows left from the previous rule.
            model.deleteEntryData("match_tree_entity");
            MatchRule matchRule = (MatchRule) JsonUtil.fromJson(jsonStr, MatchRule.class);
            String id = matchRule.getId();
            //匹配规则id，
            QFilter filter = QFilter.of("ref_id = ?", new Object[]{id});

            // Loads this rule's params in ascending id order, so custom rows appear in the order
            // they were first stored.
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(match_param_entity, match_param_properties, filter.toArray(), "id asc");

            // Common params go first, each with the same value in all three columns; lockGridData
            // then locks rows 0 to 5 as the common block.
            for (String param : MatchRule.getCommonParams()) {
                int row = model.createNewEntryRow("match_tree_entity");
                this.getModel().setValue("define_param", param, row);
                this.getModel().setValue("receipt_param", param, row);
                this.getModel().setValue("detail_param", param, row);
            }

            if (StringUtils.isNotEmpty(matchRule.getRule())) {
                //将匹配字段渲染到树表中，去除通用字段
                String[] rules = matchRule.getRule().split("-");
                List<String> ruleList = Arrays.asList(rules);
                if (dynamicObjects != null && dynamicObjects.length > 0) {
                    for (DynamicObject dynamicObject : dynamicObjects) {

                        // A stored param is shown only if its number appears in the rule string,
                        // so params left in the database but dropped from the rule are not
                        // displayed.
                        if (ruleList.contains(dynamicObject.getString("number"))) {
                            int row = model.createNewEntryRow("match_tree_entity");
                            this.getModel().setValue("define_param", dynamicObject.getString("number"), row);
                            this.getModel().setValue("receipt_param", dynamicObject.getString("receipt_param"), row);
                            this.getModel().setValue("detail_param", dynamicObject.getString("detail_param"), row);
                        }
                    }
                }
            }
        }
    }

    /**
     * 锁定Grid前6行（通用字段）
     */
    private void lockGridData() {
        EntryGrid treeEntryGrid = this.getControl("match_tree_entity");
        // Locks rows 0 to 5 by fixed index, whatever the grid holds.
        treeEntryGrid.getModel().getEntryRowCount(treeEntryGrid.getEntryKey());
        treeEntryGrid.setRowLock(true, new int[]{0, 1, 2, 3, 4, 5});
    }

    /**
     * 判断是否修改通用模板中的字段，如果修改了则弹框提示，不允许保存
     *
     * @return
     */
    private boolean isConstainCommonFiled() {
        EntryGrid treeEntryGrid = this.getControl("match_tree_entity");
        int rowCount = treeEntryGrid.getModel().getEntryRowCount(treeEntryGrid.getEntryKey());

        // Starts at index 6, past the leading common rows, and stops at the first failing row with
        // one error message.
        for (int row = 6; row < rowCount; ++row) {
            DynamicObject dynamicObject = this.getModel().getEntryRowEntity("match_tree_entity", row);
            String defineParam = dynamicObject.getString("define_param");
            String receiptParam = dynamicObject.getString("receipt_param");
            String detailParam = dynamicObject.getString("detail_param");
            if (StringUtils.isEmpty(defineParam)) {
                // The message shows row + 1, so index 6 is reported as row 7.
                getView().showErrorNotification(String.format("更新失败，当前行号为%d,匹配字段不能为空", row + 1));
                return true;
            }

            if (StringUtils.isEmpty(receiptParam)) {
                getView().showErrorNotification(String.format("更新失败，当前行号为%d,回单匹配映射字段不能为空", row + 1));
                return true;
            }

            if (StringUtils.isEmpty(detailParam)) {
                getView().showErrorNotification(String.format("更新失败，当前行号为%d,明细匹配映射字段不能为空", row + 1));
                return true;
            }

            // Duplicate check skips the row's own index, so a field only counts as repeated if
            // another row has the same name.
            if (this.isRepeatDefine(defineParam, row)) {
                getView().showErrorNotification(String.format("更新失败，匹配字段%s重复", defineParam));
                return true;
            }

            // A custom row may not reuse a common param name.
            if (this.isDefaultParam(defineParam)) {
                getView().showErrorNotification(String.format("更新失败，当前行号为%d，匹配字段%s为通用模板字段，不允许更新", row + 1, defineParam));
                return true;
            }
        }

        return false;
    }

    private void updateMatchRule() {
        //给字段加上变灰的状态
        TextEdit textEdit = (TextEdit) this.getControl("receipt_rule");
        //所有的字段状态，包括名称字段
        textEdit.setEnable("", false, 0);
        // Joins the define_param of every row, common rows included, with "-". Rows a, b, c give
        // "a-b-c"; a single row gives no dash.
        int rowCount = this.getModel().getEntryRowCount("match_tree_entity");
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < rowCount; ++i) {
            DynamicObject dynamicObject = this.getModel().getEntryRowEntity("match_tree_entity", i);
            String param = dynamicObject.getString("define_param");
            sb.append(param);
            if (i < rowCount - 1) {
                sb.append("-");
            }
        }

        String rule = sb.toString();
        // The visible rule field and the cached MatchRule get the same string, which
        // saveMatchParams later splits on "-".
        this.getModel().setValue("receipt_rule", rule);
        String jsonStr = (String) this.getPageCache().get("eb_matchRulePlugin_instance");
        MatchRule matchRule;
        //获取匹配规则实例对象
        if (StringUtil.isNotNil(jsonStr)) {
            matchRule = (MatchRule) JsonUtil.fromJson(jsonStr, MatchRule.class);
        } else {
            matchRule = new MatchRule();
        }

        matchRule.setRule(rule);
        this.getPageCache().put("eb_matchRulePlugin_instance", JsonUtil.toJson(matchRule));
    }

    /**
     * 删除匹配规则及参数
     *
     * @param bankVersion
     * @return
     */
    private boolean removeMatchRule(String bankVersion) {
        // Only the bank's define rule is targeted; the common record is never matched by this
        // filter.
        QFilter filter = QFilter.of("bank_version=? and number=?", new Object[]{bankVersion, "define"});
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("receipt_bd_match_rule", "id,number,name,match_rule,bank_version", filter.toArray());
        if (dynamicObject != null) {
            // The id is read before the rule is deleted, because the params are then removed by
            // that ref_id.
            String id = dynamicObject.getString("id");
            DeleteServiceHelper.delete("receipt_bd_match_rule", filter.toArray());
            filter = QFilter.of("ref_id = ?", new Object[]{id});
            DeleteServiceHelper.delete(match_param_entity, filter.toArray());
        }
        // Returns true whether or not a define rule existed.
        return true;
    }

    /**
     * 保存修改时，检查树表单中内容是否为空
     */
    private String checkTreeGrid(BeforeDoOperationEventArgs args) {
        String msg = "";
        int rowCount = this.getModel().getEntryRowCount("match_tree_entity");
        StringBuilder sb = new StringBuilder();
        // Stops at the first row with any problem. All problems found on that row are joined into
        // one message, followed by its 1-based row number. An empty receipt column on index 7
        // gives "回单映射字段为空，行号：8\r\n".
        for (int i = 0; i < rowCount; ++i) {
            DynamicObject dynamicObject = this.getModel().getEntryRowEntity("match_tree_entity", i);
            String param_define = dynamicObject.getString("define_param");
            String param_receipt = dynamicObject.getString("receipt_param");
            String param_detail = dynamicObject.getString("detail_param");
            if (StringUtils.isEmpty(param_define)) {
                sb.append("匹配字段为空，");
            }

            if (StringUtils.isEmpty(param_receipt)) {
                sb.append("回单映射字段为空，");
            }

            if (StringUtils.isEmpty(param_detail)) {
                sb.append("明细映射字段为空，");
            }

            // 30 is the same length limit that saveMatchParams applies to the mapping columns.
            if (param_define.length() > 30) {
                sb.append("匹配字段长度超限;");
            }

            if (param_receipt.length() > 30) {
                sb.append("回单映射字段长度超限度;");
            }

            if (param_detail.length() > 30) {
                sb.append("明细映射字段长度超限;");
            }

            // A non-empty builder means this row failed; the row number is appended and the loop
            // ends.
            if (!StringUtils.isEmpty(sb.toString())) {
                sb.append("行号：").append(i + 1).append("\r\n");
                msg = sb.toString();
                break;
            }
        }

        return msg;
    }

    /**
     * 是否增加了自定义的字段
     *
     * @return
     */
    private Boolean isAddNewParams() {
        int rowCount = this.getModel().getEntryRowCount("match_tree_entity");
        // Counts as having custom fields when the grid has more than six rows.
        return rowCount > 6;
    }

    /**
     * 是否重复的匹配字段-新增校验
     *
     * @param param
     * @return
     */
    private Boolean isRepeatDefine(String param) {
        int repeatCount = 0;
        int rowCount = this.getModel().getEntryRowCount("match_tree_entity");

        for (int i = 0; i < rowCount; ++i) {
            DynamicObject dynamicObject = this.getModel().getEntryRowEntity("match_tree_entity", i);
            String param_define = dynamicObject.getString("define_param");
            // Counts every row that matches, including the one being checked, so any existing row
            // with this name returns true.
            if (param.equals(param_define)) {
                ++repeatCount;
            }
        }

        return repeatCount > 0;
    }

    /**
     * 是否重复的匹配字段-更新校验
     *
     * @param param
     * @param row
     * @return
     */
    private Boolean isRepeatDefine(String param, int row) {
        int repeatCount = 0;
        int rowCount = this.getModel().getEntryRowCount("match_tree_entity");

        for (int i = 0; i < rowCount; ++i) {
            DynamicObject dynamicObject = this.getModel().getEntryRowEntity("match_tree_entity", i);
            String param_define = dynamicObject.getString("define_param");
            // Like the single-argument version, but the row at the given index is excluded so a
            // row does not match itself.
            if (param.equals(param_define) && row != i) {
                ++repeatCount;
            }
        }
        return repeatCount > 0;
    }

    /**
     * 是否默认的通用字段，不能增加或修改为之前默认的通用字段
     */
    private boolean isDefaultParam(String param) {
        // Membership test against MatchRule's common params, used to stop custom rows from taking
        // a common field name.
        return MatchRule.getCommonParams().contains(param);
    }

}
