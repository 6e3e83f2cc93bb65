// Stand-in of the host platform: a query result set (rows read once, in order).
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {

    boolean hasNext();

    Row next();

    @Override
    void close();

    RowMeta getRowMeta();

    DataSet copy();

    DataSet select(String[] fields);

    DataSet orderBy(String[] fields);

    JoinDataSet leftJoin(DataSet other);

    GroupbyDataSet groupBy(String[] groupFields);

    /** The rows of this set then those of other; both have the same columns by name. */
    DataSet union(DataSet other);
}
