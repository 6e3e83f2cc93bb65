/*
 * Keys of the iscc_ctautopush_record entity, which records each auto-push run. A record holds the
 * batch number and sequence, start and end times, creating and executing trace ids, and the source
 * bill with its id and number. It also holds the rule, tenant and bill type used, the target bill
 * ids produced, the run count, retry flag and error text.
 */
package kd.scmc.iscc.common.consts;

public class CtAutoPushRecordConst {

  /**
   * The four statuses below are one-letter strings: A waiting, B running, C failed with an
   * exception, D succeeded. Compare them with equals.
   */
  public static final String ENTITY_NUMBER = "iscc_ctautopush_record";

  /**
   * 执行批次编号
   */
  public static final String EXEC_LOT_NUM = "execlotnum";

  /**
   * 序号
   */
  public static final String EXEC_SEQ = "seqnum";

  /**
   * 内码
   */
  public static final String ID = "id";

  /**
   * 执行时间-start
   */
  public static final String EXEC_TIME = "exectime";

  /**
   * 执行时间-end
   */
  public static final String EXEC_END_TIME = "execendtime";

  /**
   * 创建交易ID
   */
  public static final String CREATE_TRACE = "createtraceid";

  /**
   * 执行交易ID
   */
  public static final String EXEC_TRACE = "exectraceid";

  /**
   * 创建时间
   */
  public static final String CREATE_TIME = "createtime";

  /**
   * 创建人
   */
  public static final String CREATOR = "creator";

  /**
   * 单据号码
   */
  public static final String BILL_NO = "billno";

  /**
   * 单据内码
   */
  public static final String BILL_ID = "billid";

  /**
   * 源单
   */
  public static final String SOURCE_BILL = "sourcebill";

  /**
   * 执行状态
   */
  public static final String EXEC_STATUS = "execstatus";
  
  /**
   * 目标租户
   */
  public static final String TAR_TENANT = "tartenant";
  
  /**
   * botp规则
   */
  public static final String BOTP_RULE = "botprule";
  
  
  /**
   * 目标单据类型
   */
  public static final String TAR_BILL_TYPE = "tarbilltype";

  /**
   * 待执行
   */
  public static final String STATUS_A = "A";

  /**
   * 执行中
   */
  public static final String STATUS_B = "B";

  /**
   * 执行异常
   */
  public static final String STATUS_C = "C";

  /**
   * 执行成功
   */
  public static final String STATUS_D = "D";

  /**
   * 执行次数
   */
  public static final String EXEC_COUNT = "execcount";

  /**
   * 自动下推规则
   */
  public static final String AUTO_PUSH_RULE = "autopushrule";

  /**
   * 是否重试
   */
  public static final String RETRY = "retry";

  /**
   * 目标单据内码
   */
  public static final String TAR_BILL_IDS = "tarbillids";

  /**
   * 错误信息
   */
  public static final String ERROR_MSG = "errormsg";
  

}
