// Stand-in of the host platform: report conf of one big-table column (key, value type, display props).
package kd.bplat.scmc.report.conf;

import java.util.List;

import kd.bos.algo.DataType;

public class BigTableColConf {

    private String col;
    private DataType dataType;
    /** Display of a basedata column: "1" name, "2" number, "3" name+number, "4" number+name. */
    private String showProp;
    private List<String> showRefProps;

    public String getCol() {
        return col;
    }

    public void setCol(String col) {
        this.col = col;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public String getShowProp() {
        return showProp;
    }

    public void setShowProp(String showProp) {
        this.showProp = showProp;
    }

    public List<String> getShowRefProps() {
        return showRefProps;
    }

    public void setShowRefProps(List<String> showRefProps) {
        this.showRefProps = showRefProps;
    }
}
