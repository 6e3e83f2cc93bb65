/*
 * Resolves and writes field values on bill data entities for relation updates. A value is read
 * from a flattened entity in one of several ways: directly by field name, through an Excel-style
 * formula whose variables extractVariableMap pulls from that same flat entity, as a fixed value,
 * or from the first matching conditional rule. setPropValue then writes the value onto the entry
 * object, or onto the first ancestor that owns the property. getEntryStackFromCache builds the
 * chain of entity names from the main entity down to an entry. Every method is static, and the
 * class holds no state.
 */
package kd.scmc.iscc.business.billrelupdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRValByCondition;
import kd.bos.entity.botp.CRValByConditionType;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;
import kd.bos.servicehelper.MetadataServiceHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class DynamicHelper {

    /**
     * 获取分录对象实体堆栈，用来赋值单据
     */
    public static List<String> getEntryStackFromCache(String entityKey, String entryKey, Map<String, List<String>> entryStackMap) {
        // A null map is replaced with an empty local one so that the lookup below cannot fail.
        if (null == entryStackMap) {
            entryStackMap = new HashMap<>(4);
        }
        // A stack already held in the map under entryKey is returned as it is.
        List<String> entryStack = entryStackMap.get(entryKey);
        if (null != entryStack) {
            return entryStack;
        }
        entryStack = new ArrayList<>(4);
        // A blank entry key means the main entity itself, so the stack is just [entityKey].
        if (StringUtils.isBlank(entryKey)) {
            entryStack.add(entityKey);
            return entryStack;
        }
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityKey);
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();
        IDataEntityType entityType = entityTypeMap.get(entryKey);
        // An entry key that the main entity's metadata does not know falls back to the same
        // single-element stack.
        if (null == entityType) {
            entryStack.add(entityKey);
            return entryStack;
        }
        // The walk runs upward through the parent entities and inserts each name at index 0, so
        // the list ends with the main entity first. For example, sub-entry S under entry E under
        // main entity M gives [M, E, S].
        while (entityType != null) {
            entryStack.add(0, entityType.getName());
            entityType = entityType.getParent();
        }
        return entryStack;
    }

    /**
     * 公式转字段值
     */
    public static Object getPropValueByFormulaJson(DynamicObject flatEntity, String formulaJson) {
        if (StringUtils.isBlank(formulaJson)) {
            return null;
        }
        CRFormula crFormula = SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
        return DynamicHelper.getPropValueByFormula(flatEntity, crFormula);
    }

    public static Object getPropValueByFormula(DynamicObject flatEntity, CRFormula crFormula) {
        if (null == crFormula) {
            return null;
        }
        String formula = crFormula.getExpression();

        // Only the variables named in the expression are read from the flat entity and passed to
        // the engine.
        Map<String, Object> varMap = DynamicHelper.extractVariableMap(flatEntity, formula);
        Object obj = FormulaEngine.execExcelFormula(formula, varMap);
        // Base data results are reduced to their primary key, so callers get an id rather than a
        // whole object.
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getPkValue();
        }
        return obj;
    }

    /**
     * 获取字段值
     */
    public static Object getPropValueFromField(RowDataModel rowDataModel, String propName) {
        if (null == rowDataModel || StringUtils.isBlank(propName)) {
            return null;
        }
        // The property is looked up in the metadata first, so an unknown name yields null instead
        // of being passed to getValue.
        if (null == RowDataModel.findProperty(rowDataModel.getMainEntityType(), propName)) {
            return null;
        }
        return rowDataModel.getValue(propName);
    }

    /**
     * 字段赋值
     *
     * @param rowDataModel 数据包
     * @param entryObj     分录对象
     * @param propName     属性名称
     * @param propVal      属性值
     */
    public static void setPropValue(RowDataModel rowDataModel, DynamicObject entryObj, String propName, Object propVal) {
        // If the current and new values are both base data objects with equal primary keys, the
        // write is skipped. Two null keys count as equal under nullSafeEquals.
        Object originVal = DynamicHelper.getPropValueFromField(rowDataModel, propName);
        if (originVal instanceof DynamicObject && propVal instanceof DynamicObject) {
            Object oldId = ((DynamicObject) originVal).getPkValue();
            Object newId = ((DynamicObject) propVal).getPkValue();
            if (ObjectUtils.nullSafeEquals(oldId, newId)) {
                return;
            }
        }

        IDataEntityProperty property = RowDataModel.findProperty(rowDataModel.getMainEntityType(), propName);
        if (null == property) {
            return;
        }
        DynamicObject assignDym = entryObj;
        // The loop climbs from entryObj through its parents until it reaches the object whose
        // entity type name matches the entity that owns the property. If no ancestor matches, the
        // loop ends and nothing is written.
        while (null != assignDym) {
            IDataEntityType entryType = assignDym.getDataEntityType();
            if (!property.getParent().getName().equals(entryType.getName())) {
                assignDym = (DynamicObject) assignDym.getParent();
                continue;
            }
            try {
                // Base data properties are written through the name with "_id" appended, so
                // propVal is stored there rather than under the plain property name.
                if (property instanceof BasedataProp) {
                    assignDym.set(property.getName() + "_id", propVal);
                } else {
                    assignDym.set(property.getName(), propVal);
                }
            } catch (Exception e) {
                // Any failure in set is rethrown as a KDBizException carrying a localized message
                // that names the field.
                String errorMsg = ResManager.loadKDString("“{0}”字段赋值异常:", "ISCC-E-480512", "scmc-iscc-form", propName);
                throw new KDBizException(e, new ErrorCode("", errorMsg));
            }
            break;
        }
    }

    /**
     * assignType "0" copies srcField from the flat entity, "1" evaluates relFormulaJson as a
     * CRFormula, and "3" treats relFormulaJson as a fixed value. Any other code returns null.
     * assignType must not be null, because switching on a null string throws NullPointerException.
     */
    public static Object getPropValue(DynamicObject flatEntity, String assignType, String srcField, String relFormulaJson) {
        switch (assignType) {
            case "0":
                return flatEntity.get(srcField);
            case "1":
                // 公式取值
                return DynamicHelper.getPropValueByFormulaJson(flatEntity, relFormulaJson);
            case "3":
                // 固定值
                return StringUtils.isNumeric(relFormulaJson) ? NumberUtils.toLong(relFormulaJson, 0L) : relFormulaJson;
            default:
                return null;
        }
    }

    public static Map<String, Object> getPropValueByCondition(MainEntityType mainEntityType, DynamicObject flatEntity, String formulaJson, String tarField) {
        CRValByConditions crValByConditions = SerializationUtils.fromJsonString(formulaJson, CRValByConditions.class);

        // Items are tried in order, and the first item that is either not of type ByCondition or
        // whose condition evaluates to true decides the result. The result is a single-entry map
        // from tarField to the value. When nothing matches, the result is an empty map, so callers
        // can tell "no rule applied" apart from a null value.
        for (CRValByCondition item : crValByConditions.getItems()) {
            if (CRValByConditionType.ByCondition == item.getSelectType() && null != item.getCondition()) {
                // 加载过滤条件
                CRCondition crCondition = item.getCondition();
                FilterBuilder filterBuilder = new FilterBuilder(mainEntityType, crCondition.getFilterCondition());
                String[] scripts = filterBuilder.buildFilterScript();
                // Only the first script produced by the filter builder is evaluated.
                if (!DynamicHelper.checkFlatEntityByFormula(flatEntity, scripts[0])) {
                    continue;
                }
            }
            // With ifconstant equal to 1, the expression text itself is returned without being
            // evaluated.
            if (item.getIfconstant() == 1) {
                return Collections.singletonMap(tarField, item.getFormula().getExpression());
            } else {
                Object val = DynamicHelper.getPropValueByFormula(flatEntity, item.getFormula());
                // 解析取值表达式
                return Collections.singletonMap(tarField, val);
            }
        }
        return Collections.emptyMap();
    }

    public static boolean checkFlatEntityByFormula(DynamicObject flatEntity, String formula) {
        // A blank formula counts as a match.
        if (StringUtils.isBlank(formula)) {
            return true;
        }
        Map<String, Object> variableMap = DynamicHelper.extractVariableMap(flatEntity, formula);
        // 判断过滤条件
        return (boolean) FormulaEngine.execExcelFormula(formula, variableMap);
    }

    /**
     * 获取表达式中的变量值，用户执行公式计算表达式
     */
    private static Map<String, Object> extractVariableMap(DynamicObject flatEntity, String formula) {
        Map<String, Object> fieldMap = new HashMap<>(4);
        // 抽取过滤条件中的过滤字段
        String[] fields = FormulaEngine.extractVariables(formula);
        // 获取过滤字段值
        for (String field : fields) {
            // Each variable is read from the flat entity under the same name, so the flat entity
            // must expose every field the formula uses.
            Object val = flatEntity.get(field);
            fieldMap.put(field, val);
        }
        return fieldMap;
    }

}
