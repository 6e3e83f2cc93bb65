// Stand-in of the host platform: one row of a DataSet, read by field name.
package kd.bos.algo;

public interface Row {

    Object get(String field);

    Long getLong(String field);

    String getString(String field);
}
