/*
 * Runs bill operations with one shared, fixed OperateOption and turns a failed OperationResult
 * into a KDBizException. A save receives the whole bill objects, while any other operation
 * receives only their primary keys. Both entry points run the call with transaction propagation
 * set to not-supported.
 */
package kd.scmc.iscc.business.billrelupdate;

import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

public class OpHelper {


    /**
     * A single option instance is shared by all calls. Its variables are set once at class load,
     * so every operation sees the same values.
     */
    private static final OperateOption operateOption = OperateOption.create();

    static {
        operateOption.setVariableValue("ignoreinteraction", String.valueOf(true));
        // 有单据权限
        operateOption.setVariableValue("ishasright", String.valueOf(true));
        // 是否启动工作流
        operateOption.setVariableValue("WF", String.valueOf(false));
        // 忽略警告
        operateOption.setVariableValue("ignoreValidation", String.valueOf(true));

        operateOption.setVariableValue("billrelupdate", "1");
    }

    public static void executeOperate(DynamicObject[] bills, String opKey) {
        // An empty array is a no-op, and a null array would throw.
        if (0 == bills.length) {
            return;
        }
        // The entity key is taken from the first bill, so all bills must be of the same type.
        String entityKey = bills[0].getDataEntityType().getName();
        // Not-supported propagation keeps the operation out of any caller's transaction.
        try (TXHandle tx = TX.notSupported()) {
            // Only "save" receives the whole objects, so any in-memory changes go with it.
            if ("save".equals(opKey)) {
                OperationResult operationResult = OperationServiceHelper.executeOperate(opKey, entityKey, bills, operateOption);
                parseOpResult(operationResult);
            } else {
                Object[] ids = Stream.of(bills).map(DataEntityBase::getPkValue).toArray();
                OperationResult operationResult = OperationServiceHelper.executeOperate(opKey, entityKey, ids, operateOption);
                parseOpResult(operationResult);
            }
        }
    }

    public static void executeOperate(String entityKey, Object[] billIds, String opKey) {
        if (0 == billIds.length) {
            return;
        }
        try (TXHandle tx = TX.notSupported()) {
            OperationResult operationResult = OperationServiceHelper.executeOperate(opKey, entityKey, billIds, operateOption);
            parseOpResult(operationResult);
        }
    }

    private static void parseOpResult(OperationResult operationResult) {
        if (operationResult == null) {
            return;
        }
        // The error text joins the result message, or an empty string if it is null, with the text
        // of the error and validation list when that list is not empty.
        if (!operationResult.isSuccess()) {
            StringBuilder errorMsgBuilder = new StringBuilder();
            errorMsgBuilder.append(ObjectUtils.defaultIfNull(operationResult.getMessage(), ""));
            if (CollectionUtils.isNotEmpty(operationResult.getAllErrorOrValidateInfo())) {
                errorMsgBuilder.append(operationResult.getAllErrorOrValidateInfo().toString());
            }
            throw new KDBizException(errorMsgBuilder.toString());
        }
    }
}
