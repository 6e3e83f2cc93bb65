package kd.scmc.iscc.opplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.openapi.api.plugin.ApiDeletePlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

public class IsccRecordApiDeletePlugin implements ApiDeletePlugin {

    @Override
    public QFilter getFilter(QFilter filter, Map<String, Object> reqData) {
        // Starts from the default filter. Each criterion present in the request is ANDed on, and
        // empty or missing ones are skipped.
        QFilter filter1 = ApiDeletePlugin.super.getFilter(filter, reqData);
        // Expects the request to carry a "data" object.
        JSONObject data = (JSONObject)reqData.get("data");
        JSONArray billid = data.getJSONArray("billid");
        // For example, {"billid":[1,2],"billentity":"x"} adds billid in (1,2) and billentity = x.
        if(CollectionUtils.isNotEmpty(billid)){
            QFilter qFilter = new QFilter("billid", "in", billid);
            filter1 = filter1 == null ? qFilter:filter1.and(qFilter);
        }
        String billentity = data.getString("billentity");
        if(StringUtils.isNotEmpty(billentity)) {
            QFilter billentityqFilter = new QFilter("billentity", "=", billentity);
            filter1 = filter1 == null ? billentityqFilter:filter1.and(billentityqFilter);
        }
        JSONArray mainbillid = data.getJSONArray("mainbillid");
        if(CollectionUtils.isNotEmpty(mainbillid)) {
            QFilter mainbillidqFilter = new QFilter("mainbillid", "in", mainbillid);
            filter1 = filter1 == null ? mainbillidqFilter:filter1.and(mainbillidqFilter);
        }
        JSONArray mainbillentryid = data.getJSONArray("mainbillentryid");
        if(CollectionUtils.isNotEmpty(mainbillentryid)) {
            QFilter mainbillentryidqFilter = new QFilter("mainbillentryid", "in", mainbillentryid);
            filter1 = filter1 == null ? mainbillentryidqFilter:filter1.and(mainbillentryidqFilter);
        }
        JSONArray joinbillid = data.getJSONArray("joinbillid");
        if(CollectionUtils.isNotEmpty(joinbillid)) {
            QFilter joinbillidqFilter = new QFilter("joinbillid", "in", joinbillid);
            filter1 = filter1 == null ? joinbillidqFilter:filter1.and(joinbillidqFilter);
        }
        JSONArray joinbillentryid = data.getJSONArray("joinbillentryid");
        if(CollectionUtils.isNotEmpty(joinbillentryid)) {
            QFilter joinbillentryidqFilter = new QFilter("joinbillentryid", "in", joinbillentryid);
            filter1 = filter1 == null ? joinbillentryidqFilter:filter1.and(joinbillentryidqFilter);
        }
        // With no criteria given, the default filter is returned unchanged, which may be null.
        return filter1;
    }
}
