// Stand-in of the host platform: a report's conf (big-table columns and their value types).
package kd.bplat.scmc.report.conf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataType;

public class ReportConf {

    private final List<BigTableColConf> bigTableColConf = new ArrayList<>();
    private final Map<String, DataType> dataTypeMap = new HashMap<>();

    public List<BigTableColConf> getBigTableColConf() {
        return bigTableColConf;
    }

    /** Column key to its value type. */
    public Map<String, DataType> getDataTypeMap() {
        return dataTypeMap;
    }
}
