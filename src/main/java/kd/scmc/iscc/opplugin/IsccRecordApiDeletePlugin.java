/*
 * Narrows the filter an API delete request runs with. Starting from the default filter, each
 * non-empty array among billid, mainbillid, mainbillentryid, joinbillid and joinbillentryid in the
 * request's data object adds an "in" condition. A non-empty billentity string adds an equality.
 * All conditions are joined with and.
 */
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
        // May be null. In that case the first condition added below becomes the filter on its own
        // instead of being joined with and.
        QFilter resultFilter = ApiDeletePlugin.super.getFilter(filter, reqData);
        JSONObject data = (JSONObject)reqData.get("data");
        JSONArray billid = data.getJSONArray("billid");
        if(CollectionUtils.isNotEmpty(billid)){
            QFilter qFilter = new QFilter("billid", "in", billid);
            resultFilter = resultFilter == null ? qFilter:resultFilter.and(qFilter);
        }
        String billentity = data.getString("billentity");
        if(StringUtils.isNotEmpty(billentity)) {
            // For example, data {"billid":[1,2],"billentity":"x"} yields the default filter and
            // billid in (1,2) and billentity = x.
            QFilter billentityqFilter = new QFilter("billentity", "=", billentity);
            resultFilter = resultFilter == null ? billentityqFilter:resultFilter.and(billentityqFilter);
        }
        JSONArray mainbillid = data.getJSONArray("mainbillid");
        if(CollectionUtils.isNotEmpty(mainbillid)) {
            QFilter mainbillidqFilter = new QFilter("mainbillid", "in", mainbillid);
            resultFilter = resultFilter == null ? mainbillidqFilter:resultFilter.and(mainbillidqFilter);
        }
        JSONArray mainbillentryid = data.getJSONArray("mainbillentryid");
        if(CollectionUtils.isNotEmpty(mainbillentryid)) {
            QFilter mainbillentryidqFilter = new QFilter("mainbillentryid", "in", mainbillentryid);
            resultFilter = resultFilter == null ? mainbillentryidqFilter:resultFilter.and(mainbillentryidqFilter);
        }
        JSONArray joinbillid = data.getJSONArray("joinbillid");
        if(CollectionUtils.isNotEmpty(joinbillid)) {
            QFilter joinbillidqFilter = new QFilter("joinbillid", "in", joinbillid);
            resultFilter = resultFilter == null ? joinbillidqFilter:resultFilter.and(joinbillidqFilter);
        }
        JSONArray joinbillentryid = data.getJSONArray("joinbillentryid");
        if(CollectionUtils.isNotEmpty(joinbillentryid)) {
            QFilter joinbillentryidqFilter = new QFilter("joinbillentryid", "in", joinbillentryid);
            resultFilter = resultFilter == null ? joinbillentryidqFilter:resultFilter.and(joinbillentryidqFilter);
        }
        // Null when neither the default nor any request key produced a condition.
        return resultFilter;
    }
}
