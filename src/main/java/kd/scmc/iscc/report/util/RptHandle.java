/*
 * Turns report head filters into filters on the report's query properties and appends them to the
 * context's page filters. buildTransHeadFiltersMap maps each configured column name to the
 * property it is queried by. setImHeadFilter then walks the head filters, rewrites null checks as
 * comparisons with 0 or "", and turns date strings into Date values for timestamp columns. It
 * changes each filter object in place and adds every one to ctx.getPageFs().
 */
package kd.scmc.iscc.report.util;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.BigTableColConf;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.scmc.iscc.common.util.DateUtils;

public class RptHandle {

    public void setImHeadFilter(ReportDataCtx ctx, RptParam rptParam) {
        List<QFilter> headFilters = rptParam.getHeadFilters();
        // Null or empty head filters leave the page filters untouched.
        if (headFilters == null || headFilters.isEmpty()) {
            return;
        }

        Map<String, String> transHeadFiltersMap = buildTransHeadFiltersMap(ctx);

        List<QFilter> billHeadFilters = new LinkedList<>();

        for (QFilter headFilter : headFilters) {
            String originalProp = headFilter.getProperty();
            Object val = headFilter.getValue();

            String newProp = transHeadFiltersMap.get(originalProp);
            // A property with no entry in the map, for example one missing from the big-table
            // column config, keeps its own name.
            newProp = newProp == null ? originalProp : newProp;

            String cp = headFilter.getCP();
            // Null checks drop their nested conditions and become equals or not_equals. A mapped
            // column that is not a _ref_ property (e.g. "material" mapped to "material.name") is
            // compared with 0, so "material is_null" becomes "material = 0". Any other column is
            // compared with "".
            if (QCP.is_null.equals(cp) || QCP.is_not_null.equals(cp)) {
                String qcp = QCP.is_null.equals(cp) ? QCP.equals : QCP.not_equals;
                headFilter.clearNests();
                if (!originalProp.equals(newProp) && !originalProp.contains("_ref_")) {
                    headFilter.__setProperty(originalProp);
                    headFilter.__setCP(qcp);
                    headFilter.__setValue(0);
                } else {
                    headFilter.__setCP(qcp);
                    headFilter.__setValue("");
                }
            }

            // Only equals filters on a TimestampType column with a String value are parsed into a
            // Date. The test uses the operator read before the rewrite above, so a rewritten null
            // check never qualifies.
            Map<String, DataType> dataTypeMap = ctx.getReportConf().getDataTypeMap();
            if (DataType.TimestampType.equals(dataTypeMap.get(originalProp))
                    && QCP.equals.equals(cp) && val instanceof String) {
                Date date = DateUtils.parseDate(val.toString());
                headFilter.__setValue(date);
            }
            billHeadFilters.add(headFilter);
        }

        ctx.getPageFs().addAll(billHeadFilters);
    }

    /**
     * 过滤字段转换
     * 基础资料字段：material -> material.显示属性
     * 基础资料引用属性：material_ref_number -> material.number
     */
    private Map<String, String> buildTransHeadFiltersMap(ReportDataCtx ctx) {
        ReportConf reportConf = ctx.getReportConf();
        List<BigTableColConf> bigTableColConf = reportConf.getBigTableColConf();
        Map<String, String> resultMap = new HashMap<>(bigTableColConf.size());
        for (BigTableColConf colConf : bigTableColConf) {
            String key = colConf.getCol();
            String val = key;
            String showProp = colConf.getShowProp();
            // LongType columns map to the column plus its display prop; column "material" with
            // showProp "3" maps to "material.name,number".
            if (colConf.getDataType() == DataType.LongType) {
                val = String.join(".", key, RptUtil.getDisplayProp(showProp));
            }
            resultMap.put(key, val);

            List<String> showRefProps = colConf.getShowRefProps();
            if (showRefProps == null || showRefProps.isEmpty()) {
                continue;
            }

            // Each referenced property adds its own key: with column "material" and ref prop
            // "number", "material_ref_number" maps to "material.number".
            showRefProps.stream().forEach(refProp -> {
                        resultMap.put(String.join("_ref_", key, refProp), String.join(".", key, refProp));
                    }
            );
        }
        return resultMap;
    }
}
