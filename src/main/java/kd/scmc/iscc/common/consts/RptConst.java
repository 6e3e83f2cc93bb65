/*
 * Keys for the collaboration record report. They include eight bill entity numbers, the
 * iscc_collaborarecord field keys used for mapping and display, filter-form keys, and three
 * localized group names. Each group name is loaded through ResManager and wrapped in a
 * LocaleString when the class initializes.
 */
package kd.scmc.iscc.common.consts;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;

public class RptConst {
    // 单据标识
	public static final String PM_PURORDERBILL = "pm_purorderbill";
	public static final String IM_PURINBILL = "im_purinbill";
	public static final String AP_FINAPBILL = "ap_finapbill";
	public static final String CAS_PAYBILL = "cas_paybill";
	public static final String SM_SALORDER = "sm_salorder";
	public static final String IM_SALOUTBILL = "im_saloutbill";
	public static final String AR_FINARBILL = "ar_finarbill";
	public static final String CAS_RECBILL = "cas_recbill";

    // 协同记录报表
	public static final String ISCC_RECORD_RPT = "iscc_record_rpt";

	// 业务映射关系报表
	public static final String MAINBILLENTRYID = "mainbillentryid";
	public static final String JOINBILLENTRYID = "joinbillentryid";
	public static final String BILLENTITY = "billentity";
	public static final String ISCC_COLLABORARECORD = "iscc_collaborarecord";
	public static final String BILLENTRYID = "billentryid";

	// 单据过滤界面
	public static final String RADIOGROUPFIELD = "radiogroupfield";
	public static final String STARTDATE = "startdate";
	public static final String ENDDATE = "enddate";
	public static final String SUPPLIER = "supplier";
	public static final String CUSTOMER = "customer";
	public static final String PURORGID = "purorgid";
	public static final String SALORGID = "salorgid";
	public static final String MATERIALID = "materialid";

	// 单据过滤界面控件标识
	public static final String SHOWISCCRECORDRPT = "showisccrecordrpt";

    // 协同信息可视化
	public static final String BIZORG = "bizorg";
	public static final String SETTLEORG = "settleorg";
	public static final String BILLNO = "billno";
	public static final String BILLENTRYSEQ = "billentryseq";
	public static final String BIZDATE = "bizdate";

	// 单据字段
	public static final String BASEQTY = "baseqty";
	public static final String AMOUNTANDTAX = "amountandtax";

	/**
	 * These three are built once, at class initialization, from getLocal_pur, getLocal_sal and
	 * getLocal_baseinfo. They keep the text as loaded at that moment, while calling a getLocal
	 * method loads it again on each call.
	 */
	public static final LocaleString PUR_GROUP_NAME = new LocaleString(getLocal_pur());
	public static final LocaleString SAL_GROUP_NAME = new LocaleString(getLocal_sal());
	public static final LocaleString BASEINFO_NAME = new LocaleString(getLocal_baseinfo());

	/**
	 * Each getLocal method passes ResManager the Chinese default text, a resource key and the
	 * project scmc-iscc-form. Keys IsccRecordRptConsts_1 to _3 belong to pur, sal and baseinfo in
	 * that order.
	 */
	public static final String getLocal_pur() {
		return ResManager.loadKDString("采购方", "IsccRecordRptConsts_1", "scmc-iscc-form");
	}

	public static final String getLocal_sal() {
		return ResManager.loadKDString("销售方", "IsccRecordRptConsts_2", "scmc-iscc-form");
	}

	public static final String getLocal_baseinfo() {
		return ResManager.loadKDString("基本信息", "IsccRecordRptConsts_3", "scmc-iscc-form");
	}
}
