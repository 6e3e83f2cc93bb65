// Stand-in of the host platform: reads form metadata (metadata/<number>.json on the class path) into entity types.
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.KDBizException;

/**
 * A form file holds: number, name, model (bill, basedata or plain), pk ("long" or "text"),
 * billstatus, dbroute, fields [{key, type, name, entity, items, default}], entries [{key, name,
 * link, fields, entries}], operations [{key, type, name, plugins}], plugins (form plug-ins), listplugins,
 * controls {key: "filtergrid" | "button" | "reportfilter"} (controls that are not fields).
 * Field types: text, integer, bigint, decimal, qty, boolean, date, time, combo, billstatus, itemclasstype,
 * flex, basedata, itemclass, mulbasedata. Every entity gets an "id" pk; every entry row also a "seq".
 */
public final class Meta {
    private static final Map<String, JSONObject> FORMS = new ConcurrentHashMap<>();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Meta() {
    }

    public static boolean exists(String number) {
        return number != null && (FORMS.containsKey(number) || Meta.class.getClassLoader().getResource(path(number)) != null);
    }

    private static String path(String number) {
        return "metadata/" + number + ".json";
    }

    /** The numbers of every form on the class path. */
    public static List<String> numbers() {
        java.util.Set<String> out = new java.util.TreeSet<>();
        try {
            java.util.Enumeration<java.net.URL> dirs = Meta.class.getClassLoader().getResources("metadata");
            while (dirs.hasMoreElements()) {
                java.net.URL url = dirs.nextElement();
                if ("file".equals(url.getProtocol())) {
                    for (String name : new java.io.File(url.toURI()).list()) {
                        out.add(name);
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    java.net.JarURLConnection conn = (java.net.JarURLConnection) url.openConnection();
                    conn.setUseCaches(false);
                    try (java.util.jar.JarFile jar = conn.getJarFile()) {
                        for (java.util.Enumeration<java.util.jar.JarEntry> en = jar.entries(); en.hasMoreElements();) {
                            String name = en.nextElement().getName();
                            if (name.startsWith("metadata/")) {
                                out.add(name.substring("metadata/".length()));
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<String> numbers = new ArrayList<>();
        for (String name : out) {
            if (name.endsWith(".json")) {
                numbers.add(name.substring(0, name.length() - 5));
            }
        }
        return numbers;
    }

    public static JSONObject form(String number) {
        return FORMS.computeIfAbsent(number, n -> {
            JSONObject json = readJson(path(n));
            if (json == null) {
                throw new KDBizException("No metadata for " + n);
            }
            return json;
        });
    }

    /** A JSON resource of the class path, or null when there is none. */
    public static JSONObject readJson(String resource) {
        try (InputStream in = Meta.class.getClassLoader().getResourceAsStream(resource)) {
            return in == null ? null : JSON.parseObject(readAll(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static MainEntityType type(String number) {
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            type = build(form(number));
            TYPES.put(number, type);
        }
        return type;
    }

    public static List<Map<String, Object>> operations(String number) {
        List<Map<String, Object>> ops = new ArrayList<>();
        for (JSONObject op : list(form(number), "operations")) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("key", op.getString("key"));
            map.put("type", op.getString("type"));
            Map<String, String> name = new LinkedHashMap<>();
            name.put(LocaleString.CURRENT_LANG, op.getString("name"));
            map.put("name", name);
            ops.add(map);
        }
        return ops;
    }

    /** The operation of the form with this key, or null. */
    public static JSONObject operation(String number, String key) {
        for (JSONObject op : list(form(number), "operations")) {
            if (op.getString("key").equals(key)) {
                return op;
            }
        }
        return null;
    }

    public static List<String> strings(JSONObject json, String key) {
        JSONArray arr = json.getJSONArray(key);
        return arr == null ? new ArrayList<>() : arr.toJavaList(String.class);
    }

    public static List<JSONObject> list(JSONObject json, String key) {
        JSONArray arr = json.getJSONArray(key);
        return arr == null ? new ArrayList<>() : arr.toJavaList(JSONObject.class);
    }

    private static MainEntityType build(JSONObject form) {
        MainEntityType type;
        if ("bill".equals(form.getString("model"))) {
            BillEntityType bill = new BillEntityType();
            bill.setBillStatus(form.getString("billstatus") == null ? "billstatus" : form.getString("billstatus"));
            type = bill;
        } else {
            type = new MainEntityType();
        }
        type.setDBRouteKey(form.getString("dbroute"));
        PKFieldProp pk = new PKFieldProp();
        pk.setPropertyType("text".equals(form.getString("pk")) ? String.class : Long.class);
        pk.setDefaultValue("text".equals(form.getString("pk")) ? "" : (Object) 0L);
        fill(type, form, pk);
        return type;
    }

    private static void fill(EntityType type, JSONObject json, PKFieldProp pk) {
        type.setName(json.getString(json.containsKey("number") ? "number" : "key"));
        type.setDisplayName(new LocaleString(json.getString("name")));
        pk.setName("id");
        type.registerProperty(pk);
        if (type instanceof EntryType) {
            type.registerProperty(prop("seq", "integer", null));
        }
        for (JSONObject f : list(json, "fields")) {
            DynamicProperty p = f.getString("type").equals("mulbasedata") ? mulBasedata(f) : prop(f.getString("key"), f.getString("type"), f);
            p.setDisplayName(new LocaleString(f.getString("name") == null ? f.getString("key") : f.getString("name")));
            type.registerProperty(p);
        }
        for (JSONObject e : list(json, "entries")) {
            EntryType entry = e.getBooleanValue("link") ? new LinkEntryType() : new EntryType();
            PKFieldProp rowPk = new PKFieldProp();
            rowPk.setPropertyType(Long.class);
            rowPk.setDefaultValue(0L);
            fill(entry, e, rowPk);
            entry.setParent(type);
            EntryProp ep = new EntryProp();
            ep.setName(entry.getName());
            ep.setDisplayName(entry.getDisplayName());
            ep.setItemType(entry);
            type.registerProperty(ep);
        }
    }

    private static DynamicProperty mulBasedata(JSONObject f) {
        MulBasedataProp p = new MulBasedataProp();
        p.setName(f.getString("key"));
        p.setBaseEntityId(f.getString("entity"));
        DynamicObjectType row = new DynamicObjectType();
        row.setName(f.getString("key"));
        row.setPrimaryKeyName("pkid");
        row.registerProperty(prop("pkid", "bigint", null));
        JSONObject ref = new JSONObject();
        ref.put("entity", f.getString("entity"));
        row.registerProperty(prop("fbasedataid", "basedata", ref));
        p.setItemType(row);
        return p;
    }

    private static DynamicProperty prop(String key, String kind, JSONObject f) {
        final Object dflt = f == null ? null : f.get("default");
        DynamicProperty p;
        switch (kind) {
            case "integer":
                p = new IntegerProp();
                break;
            case "bigint":
                p = new BigIntProp();
                break;
            case "decimal":
                p = new DecimalProp();
                break;
            case "qty":
                p = new QtyProp();
                break;
            case "boolean":
                p = new BooleanProp();
                break;
            case "date":
                p = new DateProp();
                break;
            case "time":
                p = new TimeProp();
                break;
            case "combo":
                p = new ComboProp();
                break;
            case "billstatus":
                p = new BillStatusProp();
                break;
            case "itemclasstype":
                p = new ItemClassTypeProp();
                break;
            case "flex":
                p = new FlexProp();
                break;
            case "basedata":
                p = new BasedataProp();
                break;
            case "itemclass":
                p = new ItemClassProp();
                break;
            case "text":
                p = new TextProp();
                break;
            default:
                throw new IllegalArgumentException("Unknown field type " + kind + " of " + key);
        }
        p.setName(key);
        if (p instanceof BasedataProp) {
            ((BasedataProp) p).setBaseEntityId(f.getString("entity"));
        }
        if (p instanceof ComboProp && f != null && f.getJSONObject("items") != null) {
            for (Map.Entry<String, Object> item : f.getJSONObject("items").entrySet()) {
                ((ComboProp) p).getComboItems().add(new ValueMapItem(item.getKey(), new LocaleString(String.valueOf(item.getValue()))));
            }
        }
        if (dflt != null) {
            p.setDefaultValue(p instanceof BasedataProp ? null : dflt);
        }
        return p;
    }
}
