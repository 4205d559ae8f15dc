package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Stands in for the host platform's parameter for opening a list page (also an F7's list): the
 * entity listed, whether only approved rows show, and the list's own filter.
 */
public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private boolean showApproved = true;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isShowApproved() {
        return showApproved;
    }

    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
