package kd.bos.entity.datamodel;

import java.util.ArrayList;

/**
 * Stands in for the host platform's selected rows of a list.
 */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

    private static final long serialVersionUID = 1L;
}
