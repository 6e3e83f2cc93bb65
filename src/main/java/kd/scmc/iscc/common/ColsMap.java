/*
 * Turns the "colsmap" rows of a configuration object into two read-only lookups between target
 * fields and related-bill fields. For each row the value is the source column, or, when that is
 * blank or "selectvalue" is "1", the "expression" entry of the row's formula JSON. Rows that give
 * neither a column nor an expression are skipped.
 */
package kd.scmc.iscc.common;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;

import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.lang3.StringUtils;

// 列映射关系
public class ColsMap implements Serializable {

    private static final long serialVersionUID = 3016745552680690427L;

    private Map<String, String> tarColMap = null;           // 目标字段-关联单据字段

    private Map<String, String> srcColMap = null;           // 关联单据字段-目标字段

    /**
     * Later rows overwrite earlier ones. Rows A→x and B→x give {A=x, B=x} in tarColMap but only
     * {x=B} in srcColMap.
     */
    public ColsMap(DynamicObject dbColsMap) {

        DynamicObjectCollection rows = dbColsMap.getDynamicObjectCollection("colsmap");

        String keyCol = "targetobjcol"; // 目标字段
        String valCol = "sourcebillcol";

        Map<String, String> srcColMapTmp = new HashedMap(16);
        Map<String, String> tarColMapTmp = new HashedMap(16);
        String val = null;
        for (DynamicObject row : rows) {
            val = row.getString(valCol);

            // 未配置关联单据字段或选择了表达式时,取表达式
            if (StringUtils.isBlank(val) || "1".equals(row.getString("selectvalue"))) {
                String formula = row.getString("formula_tag");
                // A JSON text that yields no map leaves val null, so the row is skipped below.
                Map<String, String> formulaMap = SerializationUtils.fromJsonString(formula, Map.class);
                val = formulaMap == null ? null : formulaMap.get("expression");

                // Neither a column nor an expression: the row maps nothing.
                if (StringUtils.isBlank(val)) {
                    continue;
                }
            }

            tarColMapTmp.put(row.getString(keyCol), val);
            srcColMapTmp.put(val, row.getString(keyCol));
        }

        // Read-only views, so callers of the getters cannot change the mappings.
        this.srcColMap = Collections.unmodifiableMap(srcColMapTmp);
        this.tarColMap = Collections.unmodifiableMap(tarColMapTmp);
    }

    public Map<String, String> getTarColMap() {
        return tarColMap;
    }

    public Map<String, String> getSrcColMap() {
        return srcColMap;
    }

    /**
     * Returns the source column or expression mapped to the target column, or null when it has
     * none.
     */
    public String getSrcCol(String tarCol) {
        return this.tarColMap.get(tarCol);
    }

    public String getTarCol(String srcCol) {
        return this.srcColMap.get(srcCol);
    }
}
