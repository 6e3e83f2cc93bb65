// Stand-in of the host platform: the standard entity APIs of a tenant, /v2/<app>/<entity>/batchsave and batchdelete.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.exception.KDBizException;
import kd.bos.openapi.api.plugin.ApiDeletePlugin;
import kd.bos.orm.query.QFilter;

public final class EntityApis {
    /** The project's API registration: "entityapis" {entity: {"deleteplugin": class}}. */
    private static final String REGISTRATION = "openapi.json";
    private static final Pattern URL = Pattern.compile("/v2/[^/]+/([^/]+)/(batchsave|batchdelete)");

    private EntityApis() {
    }

    /** Registers the router of the standard entity APIs on the dispatcher. */
    public static void install() {
        Apis.addRouter(EntityApis::route);
    }

    private static Function<Map<String, Object>, Object> route(String url) {
        Matcher m = URL.matcher(url);
        if (!m.matches() || !Meta.exists(m.group(1))) {
            return null;
        }
        String entity = m.group(1);
        return "batchsave".equals(m.group(2)) ? body -> batchSave(entity, body) : body -> batchDelete(entity, body);
    }

    /**
     * body {"data": [{field: value}...]}: each row becomes a new object (or updates the stored one its "id"
     * names), values turned into the fields' types, all saved by the entity's save operation (or stored when it
     * has none). A failed save fails the call with its message.
     */
    private static Object batchSave(String entity, Map<String, Object> body) {
        JSONArray rows = request(body).getJSONArray("data");
        List<DynamicObject> objs = new ArrayList<>();
        for (Object r : rows == null ? new JSONArray() : rows) {
            JSONObject row = (JSONObject) r;
            Object id = row.get("id");
            DynamicObject obj = Store.isEmptyId(id) ? null : Store.load(entity, TypeUtils.castToLong(id));
            obj = obj == null ? Store.newObject(entity) : obj;
            for (Map.Entry<String, Object> e : row.entrySet()) {
                if (!obj.containsProperty(e.getKey())) {
                    throw new KDBizException("Field " + e.getKey() + " is not in " + entity);
                }
                obj.set(e.getKey(), value(obj.getDataEntityType().getProperty(e.getKey()), e.getValue()));
            }
            objs.add(obj);
        }
        DynamicObject[] saved = objs.toArray(new DynamicObject[0]);
        run("save", entity, saved);
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < saved.length; i++) {
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("billIndex", i);
            one.put("id", saved[i].getPkValue());
            one.put("billStatus", true);
            result.add(one);
        }
        return answer(saved.length, result);
    }

    /**
     * body {"data": {"id": [...], ...}}: the rows the filter selects (ids given, narrowed by the entity's
     * ApiDeletePlugin from the registration) are deleted by the entity's delete operation. No condition at all
     * fails the call rather than deleting everything.
     */
    private static Object batchDelete(String entity, Map<String, Object> body) {
        JSONObject req = request(body);
        JSONObject data = req.getJSONObject("data");
        JSONArray ids = data == null ? null : data.getJSONArray("id");
        QFilter filter = ids == null || ids.isEmpty() ? null : new QFilter("id", "in", ids);
        String pluginClass = plugin(entity);
        if (pluginClass != null) {
            ApiDeletePlugin plugin = Operations.create(pluginClass);
            filter = plugin.getFilter(filter, req);
        }
        if (filter == null) {
            throw new KDBizException("No condition for batchdelete of " + entity);
        }
        List<DynamicObject> found = Store.find(entity, filter);
        DynamicObject[] bills = found.toArray(new DynamicObject[0]);
        run("delete", entity, bills);
        List<Object> result = new ArrayList<>();
        for (DynamicObject bill : bills) {
            result.add(bill.getPkValue());
        }
        return answer(bills.length, result);
    }

    private static JSONObject request(Map<String, Object> body) {
        return body == null ? new JSONObject() : (JSONObject) JSON.toJSON(body);
    }

    private static String plugin(String entity) {
        JSONObject reg = Meta.readJson(REGISTRATION);
        JSONObject apis = reg == null ? null : reg.getJSONObject("entityapis");
        JSONObject one = apis == null ? null : apis.getJSONObject(entity);
        return one == null ? null : one.getString("deleteplugin");
    }

    private static void run(String opKey, String entity, DynamicObject[] objs) {
        if (objs.length == 0) {
            return;
        }
        if (Meta.operation(entity, opKey) == null) {
            for (DynamicObject obj : objs) {
                if ("delete".equals(opKey)) {
                    Store.delete(entity, obj.getPkValue());
                } else {
                    Store.save(obj);
                }
            }
            return;
        }
        OperationResult result = Operations.run(opKey, entity, objs, OperateOption.create());
        if (!result.isSuccess()) {
            throw new KDBizException(result.getMessage());
        }
    }

    /** A JSON value as the field's type keeps it. */
    private static Object value(IDataEntityProperty p, Object v) {
        if (v == null) {
            return null;
        }
        if (p instanceof BigIntProp) {
            return TypeUtils.castToLong(v);
        }
        if (p instanceof IntegerProp) {
            return TypeUtils.castToInt(v);
        }
        if (p instanceof DecimalProp) {
            return TypeUtils.castToBigDecimal(v);
        }
        if (p instanceof DateProp) {
            return TypeUtils.castToDate(v);
        }
        if (p instanceof BooleanProp) {
            return TypeUtils.castToBoolean(v);
        }
        return v;
    }

    private static Map<String, Object> answer(int count, List<Object> result) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("successCount", count);
        // A failed save throws in run and fails the whole call, so this stub never answers with a
        // failed bill: failCount is always 0 and each billStatus is true. The platform's batchsave
        // instead lists a failed bill in its result with billStatus false and counts it in
        // failCount.
        data.put("failCount", 0);
        data.put("result", result);
        return data;
    }
}
