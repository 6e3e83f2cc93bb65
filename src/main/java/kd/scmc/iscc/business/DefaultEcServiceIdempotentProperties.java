/*
 * Builds idempotency settings for a service call from its class name and parameters. generate
 * serializes the parameters to JSON, with ParamPropertyPreFilter leaving out caller identity and
 * request fields, and hashes "className#json" with encode. It also sets the lifetime, storage and
 * concurrency policy. Two calls with the same class and the same remaining parameters therefore
 * share one key, even when different users or requests make them.
 */
package kd.scmc.iscc.business;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.PropertyPreFilter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.idemponent.properties.ConcurrentPolicyEnum;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;
import kd.bos.kdtx.common.idemponent.properties.StorageStrategyEnum;

/**
 * 默认电商服务幂等性配置
 */
public class DefaultEcServiceIdempotentProperties {

  /**
   * 获得电商服务的默认幂等性配置
   * @param className 服务类名
   * @param param 服务参数
   * @return 幂等性配置
   */
  public static IdempotentProperties generate(String className, Object param) {
    //去除掉部分参数
    String keyStr = className  + "#" + JSON.toJSONString(param, new ParamPropertyPreFilter());
    IdempotentProperties idemProp = new IdempotentProperties();
    idemProp.setIdempotentKey(encode(keyStr));
    // Keys live for 40 minutes: 40 × 60 × 1000 = 2,400,000 milliseconds.
    idemProp.setAlivedTime(40*60*1000L);
    idemProp.setDbRoute(new DBRoute("scm")); //统一使用scm库
    idemProp.setStorageStrategy(StorageStrategyEnum.DB);
    idemProp.setConcurrentPolicy(ConcurrentPolicyEnum.QUICK_RETURN);//默认快速返回
    return idemProp;
  }

  /**
   * Produces the Base64 form of the SHA-256 digest of the UTF-8 bytes. The digest is 32 bytes, so
   * the key is always 44 characters whatever the parameter size.
   */
  private static String encode(String message){
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      digest.update(message.getBytes(StandardCharsets.UTF_8));
      byte[] computation = digest.digest();
      return Base64.getEncoder().encodeToString(computation);
    }catch (NoSuchAlgorithmException e){
      // The error message includes the full key text before hashing.
      throw new KDBizException(e, new ErrorCode("", String.format("IM-SHA256Base64Util:[%s] args:[%s]",
          e.getMessage(), message)));
    }
  }

  static class ParamPropertyPreFilter implements PropertyPreFilter {

    @Override
    public boolean apply(JSONSerializer serializer, Object source, String name) {
      // Drops the properties userName, userId, orgId and requestId, matching names without regard
      // to case, and serializes every other property.
      if (name.equalsIgnoreCase("userName")) {
        return false;
      }
      if (name.equalsIgnoreCase("userId")) {
        return false;
      }
      if (name.equalsIgnoreCase("orgId")) {
        return false;
      }
      if (name.equalsIgnoreCase("requestId")) {
        return false;
      }
      return true;
    }

  }
}
