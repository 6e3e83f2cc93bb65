/*
 * When the operation key is enable, keeps a single enabled push rule per source bill number.
 * Within the batch, the last rule for each source bill number stays enabled and the others are set
 * to "0". Then the enabled rules already stored for those numbers are loaded, and any that isn't
 * the kept one is switched off. The changed rules are saved together.
 */
package kd.scmc.iscc.opplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class IsccPushRuleEnableStatusOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("enable");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String operationKey = e.getOperationKey();
        if("enable".equals(operationKey)){
            setRulesStatus(e);
        }
    }
    
    private void setRulesStatus(BeginOperationTransactionArgs e){
        DynamicObject[] datas = e.getDataEntities();
        // Keyed by source bill number, so a later rule replaces an earlier one. For example, rules
        // A then B for one bill type keep B.
        Map<Object,DynamicObject> enabledData = new HashMap<Object,DynamicObject>(datas.length);
        // 存在多笔推单规则启用，则只启用单据类型上最后的一笔
        for(DynamicObject data : datas){
            DynamicObject sourceBill = data.getDynamicObject("sourcebill");
            if(sourceBill != null){
                enabledData.put(sourceBill.getString("number"), data);
                // Every rule with a source bill is disabled first, and the survivors in
                // enabledData are re-enabled on the next line. Rules without a source bill are
                // left as they are.
                data.set("enable", "0");
            }
        }
        enabledData.values().forEach(data -> data.set("enable", "1"));
        // 取其它已启用的推单规则
        QFilter fs = new QFilter("sourcebill.number","in",enabledData.keySet()).and("enable","=","1");
        DynamicObject[] dbEnableDatas = BusinessDataServiceHelper.load("iscc_ctautopush_rule", "id,sourcebill,enable", fs.toArray());
        List<DynamicObject> updateDataList = new ArrayList<DynamicObject>();
        String sourceBillNum = null;
        DynamicObject enbleData = null;
        for(DynamicObject data : dbEnableDatas){
            sourceBillNum = data.getDynamicObject("sourcebill").getString("number");
            enbleData = enabledData.get(sourceBillNum);
            if(enbleData != null){
                // The kept rule is already enabled in the database, so it is dropped from
                // enabledData and not saved again here.
                if(enbleData.getPkValue().equals(data.getPkValue())){
                    // 本身就启用的不用更新数据;
                    enabledData.remove(sourceBillNum);
                }else{
                    // Any other stored enabled rule for the same source bill is switched off and
                    // saved.
                    updateDataList.add(data);
                    data.set("enable", "0");
                }
            }
        }
        if(!enabledData.isEmpty()){
            // The remaining kept rules were not yet enabled in the database, so they are saved
            // with their new value.
            updateDataList.addAll(enabledData.values());
        }
        if(!updateDataList.isEmpty()){
            SaveServiceHelper.save(updateDataList.toArray(new DynamicObject[0]));
        }
    }
}
