/*
 * Keys of the iscc_collaborarelog entity, one row per service run for a bill operation, with its
 * creator, date, service, trace id, status and try count. The execution info and the parameters
 * are each held under a plain key and a _tag key, whose comments mark it as plain text.
 * AllProperty joins thirteen of these keys into one list.
 */
package kd.scmc.iscc.common.consts;

public class IsccCollaborarelogConst {
	public static final String DT = "iscc_collaborarelog";
	public static final String ID = "id";
	// 创建人
	public static final String CREATOR = "creator";
	// 创建时间
	public static final String CREATEDATE = "createdate";
	// 业务对象
	public static final String BILLENTITY = "billentity";
	// 单据ID
	public static final String BILLID = "billid";
	// 单据编号
	public static final String BILLNO = "billno";
	// 操作
	public static final String OPNAME = "opname";
	// 服务名
	public static final String SERVICE = "service";
	// 服务名称
	public static final String SERVICENAME = "servicename";
	// 追踪号
	public static final String TRACEID = "traceid";
	// 状态
	public static final String STATUS = "status";
	// 执行信息
	public static final String EXECUTEINFO = "executeinfo";
	// 执行信息-明文
	public static final String EXECUTEINFO_TAG = "executeinfo_tag";
	// 参数
	public static final String PARAMS = "params";
	// 参数-明文
	public static final String PARAMS_TAG = "params_tag";
	// 执行次数
	public static final String TRYCOUNT = "trycount";
	/**
	 * Holds thirteen keys in declaration order, starting "creator, createdate, billentity"; id,
	 * billid and billno are not in it, so they have to be named separately where needed.
	 */
	public static final String AllProperty = ""
											+CREATOR
											+", "
											+CREATEDATE
											+", "
											+BILLENTITY
											+","
											+OPNAME
											+", "
											+SERVICE
											+", "
											+SERVICENAME
											+", "
											+TRACEID
											+", "
											+STATUS
											+", "
											+EXECUTEINFO
											+", "
											+EXECUTEINFO_TAG
											+", "
											+PARAMS
											+", "
											+PARAMS_TAG
											+", "
											+TRYCOUNT;
}
