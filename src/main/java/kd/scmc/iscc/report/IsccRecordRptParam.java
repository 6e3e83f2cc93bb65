/*
 * Holds the report's filter values in plain fields with getters and setters. The setters store
 * each list as given, without copying, so a caller that changes a list after setting it also
 * changes this parameter.
 */
package kd.scmc.iscc.report;

import java.util.Date;
import java.util.List;

import kd.scmc.iscc.report.util.RptParam;

/**
 * Query parameter of the collaboration record report. Exactly one of purQuery and salQuery is
 * expected to be set; the date range is [fromDate, toDate).
 */
public class IsccRecordRptParam extends RptParam {
	private static final long serialVersionUID = 1L;

	/**
	 * Both flags are primitives that start false, so a caller has to set one of them explicitly.
	 */
	private boolean purQuery;
	private boolean salQuery;
	/**
	 * The list fields stay null until set; nothing here turns null into an empty list.
	 */
	private List<Long> suppliers;
	private List<Long> customers;
	private List<Long> settleorgs;
	private List<String> billnos;
	private List<Long> materials;
	private List<Long> billIds;
	/**
	 * Because toDate is excluded, a query covering one whole day needs fromDate at that day's
	 * midnight and toDate at the next day's midnight.
	 */
	private Date fromDate;
	private Date toDate;

	public boolean isPurQuery() {
		return purQuery;
	}

	public void setPurQuery(boolean purQuery) {
		this.purQuery = purQuery;
	}

	public boolean isSalQuery() {
		return salQuery;
	}

	public void setSalQuery(boolean salQuery) {
		this.salQuery = salQuery;
	}

	public List<Long> getSuppliers() {
		return suppliers;
	}

	public void setSuppliers(List<Long> suppliers) {
		this.suppliers = suppliers;
	}

	public List<Long> getCustomers() {
		return customers;
	}

	public void setCustomers(List<Long> customers) {
		this.customers = customers;
	}

	public List<Long> getSettleorgs() {
		return settleorgs;
	}

	public void setSettleorgs(List<Long> settleorgs) {
		this.settleorgs = settleorgs;
	}

	public List<String> getBillnos() {
		return billnos;
	}

	public void setBillnos(List<String> billnos) {
		this.billnos = billnos;
	}

	public List<Long> getMaterials() {
		return materials;
	}

	public void setMaterials(List<Long> materials) {
		this.materials = materials;
	}

	public List<Long> getBillIds() {
		return billIds;
	}

	/**
	 * Set only from the JSON opening parameter of the report.
	 */
	public void setBillIds(List<Long> billIds) {
		this.billIds = billIds;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}
}
