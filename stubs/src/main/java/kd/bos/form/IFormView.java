// Stand-in of the host platform: the view of an open form, as the plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    IPageCache getPageCache();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    <T extends Control> T getControl(String key);

    void updateView();

    void updateView(String key);

    void updateView(String key, int rowIndex);

    void updateControlMetadata(String key, Map<String, Object> props);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void showTipNotification(String message);

    void showForm(FormShowParameter parameter);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener callBackListener, Map<Integer, String> btnNameMaps, String customValue);

    void invokeOperation(String operateKey);

    void returnDataToParent(Object returnData);

    void close();
}
