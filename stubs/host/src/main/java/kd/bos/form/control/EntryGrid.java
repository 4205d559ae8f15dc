package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

/**
 * Stands in for the host platform's grid of an entry: its key is the entry's, its rows are the
 * model's entry rows; it keeps the rows the user selected and the rows locked, and its listeners.
 */
public class EntryGrid extends Control {

    private int[] selectRows = new int[0];
    private final List<Integer> lockedRows = new ArrayList<>();
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();

    public String getEntryKey() {
        return getKey();
    }

    public IDataModel getModel() {
        return getView().getModel();
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** The rows the user selected (set by the host). */
    public void setSelectRows(int[] rows) {
        selectRows = rows.clone();
    }

    public void setRowLock(boolean lock, int[] rows) {
        for (int row : rows) {
            lockedRows.remove(Integer.valueOf(row));
            if (lock) {
                lockedRows.add(row);
            }
        }
    }

    public List<Integer> getLockedRows() {
        return lockedRows;
    }

    public void setCellStyle(List<CellStyle> styles) {
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    /** The user clicks a row: each listener gets {@code entryRowClick}. */
    public void rowClick(int row) {
        for (RowClickEventListener listener : new ArrayList<>(rowClickListeners)) {
            listener.entryRowClick(new RowClickEvent(this, row));
        }
    }

    /** The user clicks a hyperlink cell: each listener gets {@code hyperLinkClick}. */
    public void hyperLinkClick(String fieldName, int row) {
        for (HyperLinkClickListener listener : new ArrayList<>(hyperClickListeners)) {
            listener.hyperLinkClick(new HyperLinkClickEvent(this, fieldName, row));
        }
    }
}
