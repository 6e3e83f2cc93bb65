/*
 * Runs one cross-tenant BOTP push for a single source bill and turns failures into readable
 * messages. execPush builds the push arguments from a CtAutoPushParam and calls the cross-tenant
 * convert service. On failure it collects every message in the result through parseConvertResult,
 * logs it and throws. parseMsg separately formats any throwable into text of at most 2000
 * characters.
 */
package kd.scmc.iscc.business;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ctbotp.constants.SourceOperateEnum;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.ctbotp.runtime.CtReportManager;
import kd.bos.entity.ctbotp.runtime.CtSourceBillReport;
import kd.bos.entity.ctbotp.runtime.CtSourceRowReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.fs.util.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.CtConvertServiceHelper;
import kd.scmc.iscc.common.CtAutoPushParam;

public class CtAutoPushServiceHelper {

	private static final Log log = LogFactory.getLog(CtAutoPushServiceHelper.class);

	/**
	 * 执行生单
	 * @param pushParam 生单参数
	 * @return 生成的目标单据标识
	 */
	public static Set<Long> execPush(CtAutoPushParam pushParam) {
		// The push covers exactly one source bill, identified by its primary key and bill number.
		ListSelectedRow selectedRow = new ListSelectedRow();
		selectedRow.setPrimaryKeyValue(pushParam.getSrcBillId());
		selectedRow.setBillNo(pushParam.getSrcBillNo());
		List<ListSelectedRow> rows = Collections.singletonList(selectedRow);
		CtPushArgs ctPushArgs = new CtPushArgs();
		ctPushArgs.setRuleId(pushParam.getTarBotpId());
		ctPushArgs.setSourceEntityNumber(pushParam.getSrcBill());
		ctPushArgs.setTargetEntityNumber(pushParam.getTarBillEntityType());
		// Push-again checking is turned off, and the push is marked as a forward sync started by
		// an operation.
		ctPushArgs.setCheckPushAgain(false);
		ctPushArgs.setSourceOperate(SourceOperateEnum.OPERATE.getValue());
		ctPushArgs.setSelectedRows(rows);
		ctPushArgs.setSyncType(SyncTypeEnum.FORWARD.getValue());
		// 非严格模式
		ctPushArgs.getCustomParams().put("ctbotp_isstrict", "false");
		CtConvertOperationResult result = CtConvertServiceHelper.ctPush(ctPushArgs);
		if (!result.isSuccess()) {
			// On failure, the collected message is logged with the BOTP rule ID and source bill
			// number, then thrown as a business exception carrying the same text.
			String errMsg = parseConvertResult(result);
			log.error("调用跨租户botp生成单据失败：" + errMsg + "，botp id；" + pushParam.getTarBotpId() + "，源单单据编号："
					+ pushParam.getSrcBillNo());
			throw new KDBizException(
					ResManager.loadKDString("生成跨租户单据失败：{0}。", "CtAutoPushServiceHelper_0", "scmc-iscc-form", errMsg));
		}
		// On success, returns the target bill IDs that the service reports.
		return result.getTargetBillIds();
	}

	/**
	 * 解析跨租户生单响应数据
	 * 
	 * @param result 响应数据
	 * @return 失败的错误消息
	 */
	private static String parseConvertResult(CtConvertOperationResult result) {
		// Messages are appended in this order: the overall message, the reporter error when the
		// reporter failed, each bill's fail messages, and then each entry row's messages prefixed
		// by its row sequence. Each message ends with a newline.
		StringBuilder messageBuilder = new StringBuilder();
		if (result.getMessage() != null) {
			messageBuilder.append(result.getMessage()).append("\n");
		}
		CtReportManager reporter = result.getReporter();
		if (!reporter.isSuccess() && StringUtils.isNotEmpty(reporter.getErrorMsg())) {
			messageBuilder.append(reporter.getErrorMsg()).append("\n");
		}

		List<CtSourceBillReport> reports = result.getBillReports();
		// With no bill reports, only the overall message and the reporter message are returned.
		if (reports == null || reports.isEmpty()) {
			return messageBuilder.toString();
		}
		for (CtSourceBillReport report : reports) {
			List<String> failMessages = report.getFailMessages();
			if (failMessages != null && !failMessages.isEmpty()) {
				for (String failMessage : failMessages) {
					messageBuilder.append(failMessage).append("\n");
				}
			}
			List<CtSourceRowReport> rowReports = report.getLinkEntityRowReports();
			if (rowReports == null || rowReports.isEmpty()) {
				continue;
			}
			for (CtSourceRowReport rowReport : rowReports) {
				messageBuilder.append(ResManager.loadKDString("分录第{0}行：", "CtAutoPushServiceHelper_1",
						"scmc-iscc-form", rowReport.getEntrySeq()));
				List<String> billRowMessage = rowReport.getFailMessages();
				for (String faiMessage : billRowMessage) {
					messageBuilder.append(faiMessage).append("\n");
				}
			}
		}

		return messageBuilder.toString();
	}

	/**
	 * 解析错误消息
	 * 
	 * @param e 异常
	 * @return 错误消息
	 */
	public static String parseMsg(Throwable e) {
		StringBuilder msgStr = new StringBuilder();

		// Unwraps only one level of cause, using the direct cause if present and otherwise the
		// throwable itself.
		e = e.getCause() == null ?  e : e.getCause();
		msgStr.append(e.getMessage());
		msgStr.append("\r\n").append(e.getClass().getName());
		StackTraceElement[] stackTrace = e.getStackTrace();
		for(StackTraceElement stackTraceElement : stackTrace) {
			// The length is checked before each frame is added, so the text can pass 2000
			// characters by one frame before it is cut. For example, 1990 characters plus a
			// 60-character frame gives 2050, which is trimmed to 2000 on the next pass.
			if (msgStr.length() > 2000) {
				msgStr.setLength(2000);
				break;
			}
			msgStr.append("\r\n at ").append(stackTraceElement);
		}
		// This final cut covers the case where the last frame pushed the text past the limit and
		// the loop ended without another check.
		if (msgStr.length() > 2000) {
			msgStr.setLength(2000);
		}
		return msgStr.toString();
	}
}
