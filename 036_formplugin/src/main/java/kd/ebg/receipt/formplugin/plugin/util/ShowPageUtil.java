package kd.ebg.receipt.formplugin.plugin.util;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * Opens the screens' pages with the custom parameters the opened page reads.
 */
public final class ShowPageUtil {

    private ShowPageUtil() {
    }

    /**
     * Opens the list of an entity in a new main tab; the list reads the parameters (e.g. its filter
     * defaults).
     */
    public static void showListPage(String billFormId, Map<String, Object> customParams, IFormView view) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("bos_list");
        showParameter.setBillFormId(billFormId);
        showParameter.setCustomParams(customParams);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(showParameter);
    }

    /**
     * Opens a form; when it closes, the plug-in's closedCallBack hears of it (action id = form id).
     */
    public static void showBaseFormPage(String formId, Map<String, Object> customParams, IFormView view,
                                        IFormPlugin plugin, ShowType showType) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCustomParams(customParams);
        showParameter.getOpenStyle().setShowType(showType);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        view.showForm(showParameter);
    }
}
