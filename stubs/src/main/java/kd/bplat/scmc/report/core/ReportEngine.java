// Stand-in of the host platform: the report engine (conf -> ctx -> setupCtx -> modifyBlocks -> blocks -> union -> transforms -> columns).
package kd.bplat.scmc.report.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.MemDataSet;
import kd.bos.standin.Meta;
import kd.bos.standin.Operations;
import kd.bos.standin.Query;
import kd.bplat.scmc.report.conf.BigTableColConf;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.tpl.AbstractReportQuery;
import kd.bplat.scmc.report.core.tpl.IDataTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;

/**
 * Conf resource report/<number>.json: entity (the big table), handle (IReportDataHandle class), keycols (the
 * default key columns), cols [{col, name, type: long|timestamp, showprop, refprops, value}] (a col with a value
 * is a constant every row holds), blocks [{filter: [prop, cp, value], cols: {col: field of the entity}}]
 * (a col a block does not map reads the entity's field of that name, if there is one).
 * The union holds the conf cols that are key cols (in conf order) or constants; fixed and page filters name
 * cols; a block that cannot map a filter's col skips that filter when it allows not matching, else gives no rows.
 */
public final class ReportEngine {
    private List<AbstractReportColumn> columns;

    /** The columns to show, as the handle built them from the result's columns. */
    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    public DataSet query(String number, AbstractReportQuery query) {
        JSONObject json = Meta.readJson("report/" + number + ".json");
        ReportDataCtx ctx = new ReportDataCtx();
        ctx.setParams(query.getQueryParam().getCustomParam());
        ReportConf conf = new ReportConf();
        ctx.setReportConf(conf);
        Map<String, JSONObject> cols = new LinkedHashMap<>();
        for (JSONObject c : Meta.list(json, "cols")) {
            BigTableColConf cc = new BigTableColConf();
            cc.setCol(c.getString("col"));
            String type = c.getString("type");
            cc.setDataType("long".equals(type) ? DataType.LongType : "timestamp".equals(type) ? DataType.TimestampType : null);
            cc.setShowProp(c.getString("showprop"));
            cc.setShowRefProps(Meta.strings(c, "refprops"));
            conf.getBigTableColConf().add(cc);
            if (cc.getDataType() != null) {
                conf.getDataTypeMap().put(cc.getCol(), cc.getDataType());
            }
            cols.put(cc.getCol(), c);
        }
        ctx.getShowKeyCols().addAll(Meta.strings(json, "keycols"));
        IReportDataHandle handle = Operations.create(json.getString("handle"));
        handle.setupCtx(ctx);
        List<SrcBlockConf> blocks = new ArrayList<>();
        Map<SrcBlockConf, JSONObject> maps = new IdentityHashMap<>();
        for (JSONObject b : Meta.list(json, "blocks")) {
            JSONArray f = b.getJSONArray("filter");
            SrcBlockConf block = new SrcBlockConf();
            block.setDataFs(new QFilter(f.getString(0), f.getString(1), f.get(2)));
            blocks.add(block);
            maps.put(block, b.getJSONObject("cols"));
        }
        handle.modifyBlocks(blocks, ctx);
        Set<String> keys = new LinkedHashSet<>();
        for (JSONObject c : cols.values()) {
            if (ctx.getShowKeyCols().contains(c.getString("col")) || c.containsKey("value")) {
                keys.add(c.getString("col"));
            }
        }
        keys.addAll(ctx.getShowKeyCols());
        String entity = json.getString("entity");
        DataSet data = null;
        for (SrcBlockConf block : blocks) {
            if (block.isEnbale()) {
                DataSet d = block(entity, block, maps.get(block), cols, new ArrayList<>(keys), ctx);
                data = data == null ? d : data.union(d);
            }
        }
        if (data == null) {
            data = new MemDataSet(keys.toArray(new String[0]), new ArrayList<>());
        }
        List<IDataTransform> transforms = new ArrayList<>();
        handle.transformResult(transforms, ctx);
        for (IDataTransform t : transforms) {
            data = t.doTransform(data);
        }
        List<AbstractReportColumn> shown = new ArrayList<>();
        for (String f : data.getRowMeta().getFieldNames()) {
            ReportColumn c = new ReportColumn();
            c.setFieldKey(f);
            c.setCaption(new LocaleString(cols.containsKey(f) ? cols.get(f).getString("name") : f));
            shown.add(c);
        }
        columns = handle.buildShowColumn(shown, ctx);
        return data;
    }

    private static DataSet block(String entity, SrcBlockConf block, JSONObject map, Map<String, JSONObject> cols,
            List<String> keys, ReportDataCtx ctx) {
        MainEntityType type = Meta.type(entity);
        List<QFilter> fs = new ArrayList<>();
        fs.add(block.getDataFs());
        List<QFilter> given = new ArrayList<>(ctx.getFixedFs());
        given.addAll(ctx.getPageFs());
        for (QFilter f : given) {
            QFilter m = mapped(f, map, type);
            if (m != null) {
                fs.add(m);
            } else if (!block.isAllowNotMatch()) {
                return new MemDataSet(keys.toArray(new String[0]), new ArrayList<>());
            }
        }
        StringBuilder select = new StringBuilder("id");
        for (String k : keys) {
            String src = source(k, map, type);
            if (src != null) {
                select.append(',').append(src).append(" as ").append(k);
            }
        }
        Query q = new Query(entity, select.toString());
        List<String> names = java.util.Arrays.asList(q.names());
        List<Object[]> rows = new ArrayList<>();
        for (Object[] r : q.rows(fs.toArray(new QFilter[0]), null)) {
            Object[] row = new Object[keys.size()];
            for (int i = 0; i < row.length; i++) {
                int at = names.indexOf(keys.get(i));
                JSONObject c = cols.get(keys.get(i));
                row[i] = at > 0 ? r[at] : c == null ? null : c.get("value");
            }
            rows.add(row);
        }
        return new MemDataSet(keys.toArray(new String[0]), rows);
    }

    /** The filter on the entity's fields, or null when the block cannot map one of its cols. */
    private static QFilter mapped(QFilter f, JSONObject map, MainEntityType type) {
        String prop = f.getProperty().trim();
        String src = prop.matches("-?\\d+") ? prop : source(prop, map, type);
        if (src == null) {
            return null;
        }
        QFilter out = new QFilter(src, f.getCP(), f.getValue());
        for (Object[] nest : f.getNests()) {
            QFilter m = mapped((QFilter) nest[1], map, type);
            if (m == null) {
                return null;
            }
            if ("and".equals(nest[0])) {
                out.and(m);
            } else {
                out.or(m);
            }
        }
        return out;
    }

    /** The entity path a col (or col.prop) reads in a block, or null. */
    private static String source(String col, JSONObject map, MainEntityType type) {
        String head = col.split("\\.")[0];
        String src = map != null && map.containsKey(head) ? map.getString(head) : type.findProperty(head) != null ? head : null;
        return src == null ? null : src + col.substring(head.length());
    }
}
