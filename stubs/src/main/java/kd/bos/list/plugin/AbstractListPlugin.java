// Stand-in of the host platform: base of list form plug-ins.
package kd.bos.list.plugin;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }
}
