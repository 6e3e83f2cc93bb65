// Stand-in of the host platform: one column of a RowMeta.
package kd.bos.algo;

public interface Field {
}
