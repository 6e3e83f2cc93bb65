// Stand-in of the host platform: a group-by under construction (aggregates, finish).
package kd.bos.algo;

public interface GroupbyDataSet {

    GroupbyDataSet sum(String field);

    DataSet finish();
}
