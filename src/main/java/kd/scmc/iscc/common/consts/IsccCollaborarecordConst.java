/*
 * Keys of the iscc_collaborarecord entity, where each row ties one bill entry to a main bill entry
 * and a joined bill entry. A row also carries that entry's organizations, parties, material,
 * quantity, currency and amount fields. AllProperty joins those keys into one comma-separated list
 * that leaves out id.
 */
package kd.scmc.iscc.common.consts;

public class IsccCollaborarecordConst {
	/**
	 * DT is the entity key; ID is declared here but kept out of AllProperty below.
	 */
	public static final String DT = "iscc_collaborarecord";
	public static final String ID = "id";
    //结算组织
    public static final String SETTLEORG = "settleorg";
    //业务组织
    public static final String BIZORG = "bizorg";
    //供应商（售出方）
    public static final String SUPPLIER = "supplier";
    //客户（购买方）
    public static final String CUSTOMER = "customer";
    //单据编号
    public static final String BILLNO = "billno";
    //物料
    public static final String MATERIAL = "material";
    // 基本单位
    public static final String BASEUNIT = "baseunit";
    // 基本单位数量
    public static final String BASEQTY = "baseqty";
    // 结算币别
    public static final String SETTLECURRENCY = "settlecurrency";
    // 税额
    public static final String TAXAMOUNT = "taxamount";
    // 金额
    public static final String AMOUNT = "amount";
    // 价税合计
    public static final String AMOUNTANDTAX = "amountandtax";


    //单据分录序号
    public static final String BILLENTRYSEQ = "billentryseq";
    //单据id
    public static final String BILLID = "billid";
    //单据分录ID
    public static final String BILLENTRYID = "billentryid";
    //主单据实体
    public static final String MAINBILLENTITY = "mainbillentity";
    //主单据
    public static final String MAINBILLNO = "mainbillno";
    //主单据分录序号
    public static final String MAINBILLENTRYSEQ = "mainbillentryseq";
    //主单据ID
    public static final String MAINBILLID = "mainbillid";
    //主单据分录ID
    public static final String MAINBILLENTRYID = "mainbillentryid";
    //关联单据实体
    public static final String JOINBILLENTITY = "joinbillentity";
    //关联单据
    public static final String JOINBILLNO = "joinbillno";
    //关联单据分录序号
    public static final String JOINBILLENTRYSEQ = "joinbillentryseq";
    //关联单据ID
    public static final String JOINBILLID = "joinbillid";
    //关联单据分录ID
    public static final String JOINBILLENTRYID = "joinbillentryid";
    //单据实体
    public static final String BILLENTITY = "billentity";
    //业务日期
    public static final String BIZDATE = "bizdate";
    /**
     * AllProperty is a compile-time constant built from the keys above in declaration order,
     * joined by a comma and a space, 27 keys in all. For example, it starts "settleorg, bizorg,
     * supplier" and ends "billentity, bizdate". A newly added field constant is not included
     * automatically; it must also be appended to this chain.
     */
    public static final String AllProperty = ""
    		+SETTLEORG
    		+", "
    		+BIZORG
    		+", "
    		+SUPPLIER
    		+", "
    		+CUSTOMER
    		+", "
    		+BILLNO
    		+", "
    		+MATERIAL
    		+", "
    		+BASEUNIT
            +", "
            +BASEQTY
            +", "
            +SETTLECURRENCY
            +", "
            +TAXAMOUNT
            +", "
            +AMOUNT
            +", "
            +AMOUNTANDTAX
    		+", "
    		+BILLENTRYSEQ
    		+", "
    		+BILLID
    		+", "
    		+BILLENTRYID
    		+", "
    		+MAINBILLENTITY
    		+", "
    		+MAINBILLNO
    		+", "
    		+MAINBILLENTRYSEQ
    		+", "
    		+MAINBILLID
    		+", "
    		+MAINBILLENTRYID
    		+", "
    		+JOINBILLENTITY
    		+", "
    		+JOINBILLNO
    		+", "
    		+JOINBILLENTRYSEQ
    		+", "
    		+JOINBILLID
    		+", "
    		+JOINBILLENTRYID
    		+", "
    		+BILLENTITY
			+", "
			+BIZDATE;
}
