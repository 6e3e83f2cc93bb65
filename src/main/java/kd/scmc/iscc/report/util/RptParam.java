/*
 * Serializable holder for report parameters: organization ids, head filters, material types and a
 * group-selection flag. Values are stored and returned as given, with no copying and no null
 * handling. RptHandle.setImHeadFilter reads the head filters and changes those filter objects in
 * place.
 */
package kd.scmc.iscc.report.util;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class RptParam implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -7844334787629192090L;

	private List<Long> orgs;
	private List<QFilter> headFilters;
	private Set<String> materialTypes;
	private boolean selectedGroup;

	public Set<String> getMaterialTypes() {
		return materialTypes;
	}

	public void setMaterialtypes(Set<String> materialTypes) {
		this.materialTypes = materialTypes;
	}

	public List<Long> getOrgs() {
		return orgs;
	}

	public void setOrgs(List<Long> orgs) {
		this.orgs = orgs;
	}

	public boolean isSelectedGroup() {
		return selectedGroup;
	}

	public void setSelectedGroup(boolean selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	public List<QFilter> getHeadFilters() {
		return headFilters;
	}

	public void setHeadFilters(List<QFilter> headFilters) {
		this.headFilters = headFilters;
	}

}
