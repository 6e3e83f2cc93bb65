// Stand-in of the host platform: the columns of a DataSet.
package kd.bos.algo;

public interface RowMeta {

    String[] getFieldNames();

    /** The column of that name, or null when the row has no such column. */
    Field getField(String name);
}
