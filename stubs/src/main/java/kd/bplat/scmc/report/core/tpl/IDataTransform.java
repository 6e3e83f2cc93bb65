// Stand-in of the host platform: one step applied to the report's unioned rows, in order.
package kd.bplat.scmc.report.core.tpl;

import kd.bos.algo.DataSet;

public interface IDataTransform {

    DataSet doTransform(DataSet dataSet);
}
