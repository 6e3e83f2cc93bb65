/*
 * Turns stored filter-condition JSON into either a database QFilter or an in-memory match against
 * one data entity. The two QFilter builders parse the JSON against the entity's metadata, one
 * expecting a CRCondition wrapper and the other a bare FilterCondition. filterByCondition renders
 * the condition as a formula script and hands it to filter. filter evaluates that script against a
 * single row through a RowDataModel, resolving the script's variables and user-defined functions
 * from that row.
 */
package kd.scmc.iscc.business.billrelupdate;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.function.ExprFuncCreator;
import kd.bos.entity.function.FunctionManage;
import kd.bos.formula.FormulaEngine;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class FilterHelper {


    /**
     * 构建QFilter
     *
     * @param filterJson    {"filtercondition": {xxxx} }
     */
    public static final QFilter buildQFilterByCrCondition(String entityNumber, String filterJson) {
        if (StringUtils.isBlank(entityNumber)) {
            return null;
        }
        if (StringUtils.isBlank(filterJson)) {
            return null;
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        CRCondition crCondition = SerializationUtils.fromJsonString(filterJson, CRCondition.class);
        FilterBuilder filterBuilder = new FilterBuilder(mainEntityType, crCondition.getFilterCondition());
        filterBuilder.buildFilter();
        return filterBuilder.getQFilter();
    }


    /**
     * 构建QFilter
     */
    public static final QFilter buildQFilterByFilterCondition(String entityNumber, String filterJson) {
        if (StringUtils.isBlank(entityNumber)) {
            return null;
        }
        if (StringUtils.isBlank(filterJson)) {
            return null;
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        FilterCondition condition = SerializationUtils.fromJsonString(filterJson, FilterCondition.class);
        FilterBuilder filterBuilder = new FilterBuilder(mainEntityType, condition);
        filterBuilder.buildFilter();
        return filterBuilder.getQFilter();

    }

    /**
     * 内存数据过滤
     *
     * @return 匹配上返回TRUE,没有匹配上返回FALSE
     */
    public static final boolean filterByCondition(String entityNumber, DynamicObject entity, String filterJson) {
        // A blank entity number returns false, while a blank filter returns true. Callers rely on
        // this difference.
        if (StringUtils.isBlank(entityNumber)) {
            return false;
        }
        if (StringUtils.isBlank(filterJson)) {
            // 没有过滤条件，全量匹配
            return true;
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        FilterCondition filterCondition = SerializationUtils.fromJsonString(filterJson, FilterCondition.class);
        FilterBuilder filterBuilder = new FilterBuilder(mainEntityType, filterCondition);
        // Only the first script produced by the builder is evaluated.
        String[] scripts = filterBuilder.buildFilterScript();
        return FilterHelper.filter(mainEntityType, entity, scripts[0]);
    }

    public static final boolean filter(String entityNumber, DynamicObject entryObj, String expression) {
        if (StringUtils.isBlank(entityNumber)) {
            return false;
        }
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        return FilterHelper.filter(mainEntityType, entryObj, expression);
    }

    /**
     * A blank expression counts as a match.
     */
    public static boolean filter(MainEntityType mainEntityType, DynamicObject entryObj, String expression) {
        if (StringUtils.isBlank(expression)) {
            return true;
        }
        String entryName = entryObj.getDataEntityType().getName();
        // The row context is built for the entry object's own entity type, so expression variables
        // resolve relative to that row.
        RowDataModel rowDataModel = new RowDataModel(entryName, mainEntityType);
        rowDataModel.setRowContext(entryObj);

        ExpressionParameter expressionParameter = new ExpressionParameter(expression, rowDataModel);
        Set<String> vars = expressionParameter.getBOSExpression().getVars();

        Map<String, Object> params = new HashMap<>(vars.size());
        for (String var : vars) {
            Object val = rowDataModel.getValue(var);
            // A multi-valued result is reduced to its first element, and an empty array is kept as
            // it is.
            if (val instanceof Object[] && ((Object[]) val).length != 0) {
                val = ((Object[]) val)[0];
            }
            // 格式转换
            if (val instanceof OrmLocaleValue) {
                val = ((OrmLocaleValue) val).getLocaleValue();
            } else if (val instanceof DynamicObject) {
                val = ((DynamicObject) val).getPkValue();
            }

            params.put(var, val);
        }
        Set<String> funcs = expressionParameter.getBOSExpression().getFuncs();
        // Functions named in the expression are created with an expression context bound to the
        // same row.
        BOSUDFunction[] functions = ExprFuncCreator.createUDFunctions(funcs, FunctionManage.get(), new BOSExpressionContext(rowDataModel));
        // 计算公式
        return (boolean) FormulaEngine.execExcelFormula(expression, params, functions);
    }

}
