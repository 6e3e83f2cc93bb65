/*
 * Maps each remote call used by this module to its URL path. CTKAPI is a base path, the v2/ctsy
 * entries name collaboration-service calls, and the last two name iscc calls. Each constant stores
 * its path once through the constructor, and getUrl hands it back unchanged.
 */
package kd.scmc.iscc.common.consts;

/**
 * @Description 接口URL地址定义枚举类
 **/
public enum CtApiUrlEnum {

  //接口基础地址
  CTKAPI("/ierp/kapi/"),

  //协同服务接口基础，同步规则执行接口
  CTSYNC("/v2/ctsy/ctbotp/sync"),
  //协同服务接口基础，生成下游单据接口
  CTSAVE("/v2/ctsy/ctbotp/ctSave"),
  //协同服务接口基础，查询单据标识
  GETBILLLK("/v2/ctsy/ctbotp/getBillLk"),
  //协同服务接口基础，查询实体信息
  GETENTITYINFO("/v2/ctsy/ctbotp/getEntityInfo"),
  //协同服务接口基础，构建实体标识
  BUILDENTITYKEYS("/v2/ctsy/ctbotp/buildEntityKeys"),
  //协同服务接口基础，查询字段映射关系
  GETCONVERTFIELD("/v2/ctsy/ctbotp/getConvertField"),
  //协同服务接口基础，查询动态对象属性
  FINDDYNAMICPROPERTY("/v2/ctsy/ctbotp/findDynamicProperty"),
  //协同服务接口基础，查询单据是否支持自动批量
  ISSUPPORTAUTOBATCH("/v2/ctsy/ctbotp/isSupportAutoBatch"),
  //协同服务接口基础，加载单据类型对象
  LOADBILLTYPEOBJS("/v2/ctsy/ctbotp/loadBillTypeObjs"),
  //协同服务接口基础，获取业务对象指定属性
  GETBILLTYPEPROP("/v2/ctsy/ctbotp/getBillTypeProp"),
  //协同服务接口基础，获取字段caption
  GETFIELDCAPTION("/v2/ctsy/ctbotp/getFieldCaption"),
  //协同服务接口基础，获取源单树型节点
  GETSOURCETREENODE("/v2/ctsy/ctbotp/getSourceTreeNode"),
  //协同服务接口基础，查询当前实体属性
  FINDPROPERTY("/v2/ctsy/ctbotp/findProperty"),
  //协同服务接口基础，从当前单据获取树型节点
  GETBILLTREENODE("/v2/ctsy/ctbotp/getBillTreeNode"),
  //协同服务接口基础，同步规则
  SYNCRULE("/v2/ctsy/ctbotp/syncRule"),
  //协同服务接口基础，获取实体对象
  GETENTITYOBJECT("/v2/ctsy/openapi/ctbotp/getEntityObject"),
  //协同服务接口基础，获取树型节点
  GETTREENODE("/v2/ctsy/openapi/ctbotp/getTreeNode"),
  //协同服务接口基础，获取单据数据
  GETBILLDATA("v2/ctsy/openapi/ctbotp/getBillData"),

  //查询单据信息
  GETBILLINFO("/v2/iscc/getQueryBillInfo"),
  //执行单据操作
  URL_EXCUTE_OPERATION("/v2/iscc/excuteOperation");

  /**
   * 接口Url地址
    */
  private String url;

  /**
   * Returns the path given to the constructor as is, with no base address or host added.
   */
  public String getUrl() {
    return url;
  }

  /**
   * Enum constructors are implicitly private, so the set of paths is fixed by the constant list
   * above.
   */
  CtApiUrlEnum(String url) {
    this.url = url;
  }
}
