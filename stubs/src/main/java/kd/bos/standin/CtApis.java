// Stand-in of the host platform: the collaboration service's APIs (getBillLk, getBillData) and the project's own APIs, on the dispatcher.
package kd.bos.standin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLkQueryArgs;
import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.CustomApiResult;

public final class CtApis {
    /** The project's API registration: "customapis" {url: class with a public CustomApiResult doCustomService(Map) }. */
    private static final String REGISTRATION = "openapi.json";

    private CtApis() {
    }

    public static void install() {
        Apis.register("/v2/ctsy/ctbotp/getBillLk", CtApis::getBillLk);
        Apis.register("v2/ctsy/openapi/ctbotp/getBillData", CtApis::getBillData);
        Apis.addRouter(CtApis::route);
    }

    /** body: a CtLkQueryArgs; data: one CtBillLk per source bill and target bill linked. */
    private static Object getBillLk(Map<String, Object> body) {
        CtLkQueryArgs args = JSON.parseObject(JSON.toJSONString(body), CtLkQueryArgs.class);
        Map<List<Object>, CtBillLk> lks = new LinkedHashMap<>();
        for (String tenant : args.getsTenantCodes()) {
            for (String account : args.getsAccountIds()) {
                for (String entity : args.getsEntityKeys()) {
                    for (Long billId : args.getsBillIds()) {
                        for (CtLinks.Row r : CtLinks.down(tenant, account, entity, billId)) {
                            CtBillLk lk = new CtBillLk();
                            lk.setsTenantCode(r.sTenant);
                            lk.setsAccountId(r.sAccount);
                            lk.setsEntityKey(r.sEntity);
                            lk.setSBillId(r.sBillId);
                            lk.settTenantCode(r.tTenant);
                            lk.settAccountId(r.tAccount);
                            lk.settEntityKey(r.tEntity);
                            lk.setTBillId(r.tBillId);
                            lks.putIfAbsent(Arrays.asList(r.sTenant, r.sEntity, r.sBillId, r.tTenant, r.tEntity, r.tBillId), lk);
                        }
                    }
                }
            }
        }
        return new ArrayList<>(lks.values());
    }

    /** body {entityNumber, id}: the bill of this tenant as track data (entityKey, entityName, fieldList, entityEntrys). */
    private static Object getBillData(Map<String, Object> body) {
        String entity = (String) body.get("entityNumber");
        DynamicObject bill = Store.load(entity, Long.valueOf(String.valueOf(body.get("id"))));
        if (bill == null) {
            throw new KDBizException("单据不存在：" + entity + " " + body.get("id"));
        }
        return track(entity, Meta.form(entity).getString("name"), bill);
    }

    private static Map<String, Object> track(String key, String name, DynamicObject obj) {
        List<Map<String, Object>> fields = new ArrayList<>();
        Map<String, Object> entries = new LinkedHashMap<>();
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            Object v = obj.get(p.getName());
            if (p instanceof DynamicCollectionProperty) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(track(p.getName(), String.valueOf(p.getDisplayName()), row));
                }
                entries.put(p.getName(), rows);
                continue;
            }
            if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                v = ref.containsProperty("number") ? ref.getString("number") : ref.getPkValue();
            }
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("fieldKey", p.getName());
            f.put("fieldName", String.valueOf(p.getDisplayName()));
            f.put("fieldValue", v);
            fields.add(f);
        }
        Map<String, Object> track = new LinkedHashMap<>();
        track.put("entityKey", key);
        track.put("entityName", name);
        track.put("fieldList", fields);
        track.put("entityEntrys", entries);
        return track;
    }

    /** A project API named in the registration: a new instance of its class answers through doCustomService(body). */
    private static Function<Map<String, Object>, Object> route(String url) {
        JSONObject reg = Meta.readJson(REGISTRATION);
        JSONObject apis = reg == null ? null : reg.getJSONObject("customapis");
        String cls = apis == null ? null : apis.getString(url);
        if (cls == null) {
            return null;
        }
        return body -> {
            Object api = Operations.create(cls);
            CustomApiResult<?> r;
            try {
                r = (CustomApiResult<?>) api.getClass().getMethod("doCustomService", Map.class).invoke(api, body);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDBizException(e.getCause().toString());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(cls + " answers no doCustomService(Map)", e);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", r.isStatus());
            answer.put("errorCode", r.getErrorCode());
            answer.put("message", r.getMessage());
            answer.put("data", r.getData());
            return JSON.toJSONString(answer);
        };
    }
}
