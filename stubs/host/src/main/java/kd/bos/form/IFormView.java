package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * Stands in for the host platform's view of an open page: its show parameter, model, page cache and
 * controls, and what it shows (messages, pages it opens, operations it invokes, data it returns to
 * the page that opened it). The stand-in's one implementation is {@link kd.bos.host.HostFormView}.
 */
public interface IFormView {

    FormShowParameter getFormShowParameter();

    /** The control with this key (the page's own or one a plug-in supplies), or null. */
    <T extends Control> T getControl(String key);

    IDataModel getModel();

    IPageCache getPageCache();

    /** The page that opened this one, or null. */
    IFormView getParentView();

    /** A service of the page; the stand-in serves {@link IPageCache}. */
    <T> T getService(Class<T> type);

    void invokeOperation(String operationKey);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void setVisible(Boolean visible, String... keys);

    /** Makes these controls reachable through {@link #getControl(String)}. */
    void createControlIndex(List<Control> controls);

    void updateControlMetadata(String key, Map<String, Object> metadata);
}
