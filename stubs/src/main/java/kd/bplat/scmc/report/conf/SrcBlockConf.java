// Stand-in of the host platform: report conf of one source block (its data filter, whether it runs).
package kd.bplat.scmc.report.conf;

import kd.bos.orm.query.QFilter;

public class SrcBlockConf {

    /** The filter that picks this block's rows; its value names the block (e.g. the source bill). */
    private QFilter dataFs;
    private boolean enbale = true;
    private boolean allowNotMatch;

    public QFilter getDataFs() {
        return dataFs;
    }

    public void setDataFs(QFilter dataFs) {
        this.dataFs = dataFs;
    }

    public boolean isEnbale() {
        return enbale;
    }

    public void setEnbale(boolean enbale) {
        this.enbale = enbale;
    }

    public boolean isAllowNotMatch() {
        return allowNotMatch;
    }

    public void setAllowNotMatch(boolean allowNotMatch) {
        this.allowNotMatch = allowNotMatch;
    }
}
