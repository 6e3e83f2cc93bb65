// Stand-in of the host platform: a plug-in of the cross-tenant convert and save; every event does nothing by default.
package kd.bos.entity.ctbotp.plugin.save;

import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeFieldMappingEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;

public interface ICtSavePlugIn {
    default void beforeFieldMapping(BeforeFieldMappingEventArgs e) {
    }

    default void beforeSave(BeforeSaveEventArgs e) {
    }

    default void afterTargetBillOperation(AfterTargetBillOperationEventArgs e) {
    }
}
