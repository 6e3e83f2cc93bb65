/*
 * Fills and restricts a report view's organization fields using the organizations the user has
 * permission for. getHasPermissionOrg asks OrgViewServiceHelper for the permitted orgs of one org
 * view type and puts the current request org at the front. It caches the id list as JSON in the
 * page cache under one key per type, so later calls on the same page reuse that list. initOrg and
 * initSalOrg write the first id into purorgid or salorgid, and the select methods limit an F7 list
 * to the same ids.
 */
package kd.scmc.iscc.report.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.servicehelper.org.OrgViewServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class RptForm {
	private IReportView view;
	private String purorgCol = "purorgid";
	private String salorgCol = "salorgid";
	private static final String CACHE_KEY_PUR_ORG_IDS = "hasPurPermissionOrg";
	private static final String CACHE_KEY_SAL_ORG_IDS = "hasSalPermissionOrg";
	private static final String CACHE_KEY_SETTLE_ORG_IDS = "hasSettlePermissionOrg";

    public static final String _NO = ".number"; 
    public static final String NO = "number"; 
    public static final String NAME = "name"; 
    public static final String ID = "id"; 

	public RptForm(IReportView view) {
		this.view = view;
	}

	public void initOrg() {
		List<Long> orgIds = getHasPermissionOrg(CACHE_KEY_PUR_ORG_IDS, "02");
		initOrgFiled(orgIds, purorgCol);
	}

	public void initSalOrg() {
		List<Long> orgIds = getHasPermissionOrg(CACHE_KEY_SAL_ORG_IDS, "03");
		initOrgFiled(orgIds, salorgCol);
	}

	/**
	 * 初始化单据组织字段
	 */
	public void initOrgFiled(List<Long> orgIds, String field) {
		Object[] ids = null;
		// Only the first permitted id is set, wrapped in a one-element array; an empty or null
		// list sets the field to null. Because the current org is moved to the front when it is in
		// the list, this defaults the field to it.
		if (orgIds != null && orgIds.size() > 0) {
			ids = new Object[] {orgIds.get(0)};
		}

		IDataModel model = view.getModel();
		model.setValue(field, ids);
	}

	/**
	 * 获取有权限的组织（当前组织排在首位），结果缓存在页面缓存中
	 * @param cacheKey 页面缓存键
	 * @param orgViewType 组织视图类型
	 */
	private List<Long> getHasPermissionOrg(String cacheKey, String orgViewType) {
		List<Long> ids = null;
		String idStr = view.getPageCache().get(cacheKey);
		// A blank entry means the list has not been built for this page yet; once it is stored,
		// later calls read the JSON back and do not query the service again.
		if (StringUtils.isBlank(idStr)) {
			ids = new ArrayList<>();
			Long orgId = RequestContext.getOrCreate().getOrgId();
			List<Map<String, String>> allPermissionOrgs = OrgViewServiceHelper
					.getAllPermissionOrgs(view.getModel().getDataEntityType().getName(), orgViewType);
			if (allPermissionOrgs != null) {
				int orgIdIdx = -1;
				Long tempId = null;
				int len = allPermissionOrgs.size();
				for (int i = 0; i < len; i++) {
					// Each map's "id" entry is parsed with Long.valueOf, so a missing or
					// non-numeric id throws.
					tempId = Long.valueOf(allPermissionOrgs.get(i).get(ID));
					ids.add(tempId);
					if (orgId.equals(tempId)) {
						orgIdIdx = i;
					}
				}

				// Swap rather than move: with ids [5, 7, 9] and current org 9 at index 2, the list
				// becomes [9, 7, 5]. Index 0 needs no swap, and -1 means the current org is not in
				// the list.
				if (orgIdIdx > 0) {
					tempId = ids.set(0, orgId);
					ids.set(orgIdIdx, tempId);
				}
			} else {
				// A null service result gives the single id 0, and that value is cached like any
				// other list.
				ids.add(0L);
			}
			view.getPageCache().put(cacheKey, SerializationUtils.toJsonString(ids));
		} else {
			ids = SerializationUtils.fromJsonStringToList(idStr, Long.class);
		}
		return ids;
	}

	public void selectPurOrg(BeforeF7SelectEvent f7) {
		List<Long> orgIds = getHasPermissionOrg(CACHE_KEY_PUR_ORG_IDS, "02");
		// The picker shows only orgs whose id is in the cached permitted list.
		F7Utils.addF7Filter(f7, new QFilter(ID, QCP.in, orgIds));
	}

	public void selectSalOrg(BeforeF7SelectEvent f7) {
		List<Long> orgIds = getHasPermissionOrg(CACHE_KEY_SAL_ORG_IDS, "03");
		F7Utils.addF7Filter(f7, new QFilter(ID, QCP.in, orgIds));
	}

	public void selectSettleOrg(BeforeF7SelectEvent f7) {
		List<Long> orgIds = getHasPermissionOrg(CACHE_KEY_SETTLE_ORG_IDS, "10");
		F7Utils.addF7Filter(f7, new QFilter(ID, QCP.in, orgIds));
	}

	public List<Long> getBaseDataLongIds(String col) {
		return RptUtil.getBaseDataLongIds(this.view, col);
	}

	public List<String> getMultiText(String col) {
		DynamicObject data = this.view.getModel().getDataEntity();
		String string = data.getString(col);
		// Splits the stored text on commas, so "a,b" gives ["a","b"]; null or empty text gives a
		// new empty list. The split result is a fixed-size list, so it cannot be added to or
		// removed from.
		if (kd.bos.util.StringUtils.isNotEmpty(string)) {
			return Arrays.asList(string.split(","));
		}
		return new ArrayList<>();
	}

}
