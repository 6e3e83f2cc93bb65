// Stand-in of the host platform: the value type of a DataSet column.
package kd.bos.algo;

public enum DataType {
    LongType,
    TimestampType
}
