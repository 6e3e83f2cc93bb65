// Stand-in of the host platform: event args before the cross-tenant field mapping (the carried source bills).
package kd.bos.entity.ctbotp.plugin.save.args;

import java.util.List;

import kd.bos.entity.ctbotp.CtDataEntity;

public class BeforeFieldMappingEventArgs {
    private List<CtDataEntity> ctDataEntities;

    public BeforeFieldMappingEventArgs(List<CtDataEntity> ctDataEntities) {
        this.ctDataEntities = ctDataEntities;
    }

    public List<CtDataEntity> getCtDataEntities() {
        return ctDataEntities;
    }
}
