package kd.bos.form.control;

/**
 * Stands in for the host platform's tree grid of an entry; {@link #entryRowClick} moves the focus to
 * a row.
 */
public class TreeEntryGrid extends EntryGrid {

    private int focusRow = -1;

    public void entryRowClick(int row) {
        focusRow = row;
    }

    /** The row last focused, -1 for none. */
    public int getFocusRow() {
        return focusRow;
    }
}
