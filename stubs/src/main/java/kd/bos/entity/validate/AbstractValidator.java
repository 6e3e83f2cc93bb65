// Stand-in of the host platform: base class of operation validators; errors are kept in a list the operation reads.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;
    protected String entityKey;
    private final List<OperateErrorInfo> errorInfos = new ArrayList<>();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    /**
     * This stub drops dataEntity and keeps only the message, whereas the platform ties each error
     * to that bill.
     */
    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errorInfos.add(new OperateErrorInfo(message));
    }

    public List<OperateErrorInfo> getErrorInfos() {
        return errorInfos;
    }
}
