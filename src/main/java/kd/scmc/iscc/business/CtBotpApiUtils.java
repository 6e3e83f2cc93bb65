/*
 * Wraps cross-tenant API dispatch calls with logging and default timeouts. The short overloads
 * take a URL or a CtApiUrlEnum and forward to the full get or post with the default timeouts. get
 * and post handle errors differently: get logs the exception and returns null, while post rethrows
 * it as a business exception carrying the stack trace text.
 */
package kd.scmc.iscc.business;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.ctsy.CtsyApiDispatchServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.scmc.iscc.common.consts.CtApiUrlEnum;

public class CtBotpApiUtils {

  private static Log log = LogFactory.getLog(CtBotpApiUtils.class);

  /**
   * Both timeouts come from the system properties httpclient.connectionTimeout and
   * httpclient.readTimeout, in milliseconds, and default to 60000 when unset. They are read once,
   * when the class loads.
   */
  private static int ctbotp_connectionTimeout = Integer.getInteger("httpclient.connectionTimeout", 60000);
  private static int ctbotp_readTimeout = Integer.getInteger("httpclient.readTimeout", 60000);

  public static String get(String tenantCode, String accountId, CtApiUrlEnum ctBotpApi, Map<String, Object> body) {
    return get(tenantCode, accountId, ctBotpApi.getUrl(), body, ctbotp_connectionTimeout, ctbotp_readTimeout);
  }

  public static String get(String tenantCode, String accountId, String apiUrl, Map<String, Object> body) {
    return get(tenantCode, accountId, apiUrl, body, ctbotp_connectionTimeout, ctbotp_readTimeout);
  }

  public static String post(String tenantCode, String accountId, CtApiUrlEnum ctBotpApi, String body) {
    return post(tenantCode, accountId, ctBotpApi.getUrl(), body, ctbotp_connectionTimeout, ctbotp_readTimeout);
  }

  public static String post(String tenantCode, String accountId, String apiUrl, String body) {
    return post(tenantCode, accountId, apiUrl, body, ctbotp_connectionTimeout, ctbotp_readTimeout);
  }

  public static String get(String tenantCode, String accountId, String apiUrl, Map<String, Object> body,
      int connectionTimeout, int readTimeout) {
    String result = null;
    try {
      log.info("apiUrl:" + apiUrl);
      // The request URL, body and response are logged at info level on every call.
      log.info("param:" + SerializationUtils.toJsonString(body));
      result = CtsyApiDispatchServiceHelper.get(tenantCode, accountId, apiUrl, body, connectionTimeout, readTimeout);
      log.info("getResult:" + result);

    } catch (Exception e) {
      log.error(e);
    }
    return result;
  }

  public static String post(String tenantCode, String accountId, String apiUrl, String body, int connectionTimeout,
      int readTimeout) {
    String result = null;
    try {
      log.info("apiUrl:" + apiUrl);
      log.info("param:" + body);
      result = CtsyApiDispatchServiceHelper.post(tenantCode, accountId, apiUrl, body, connectionTimeout, readTimeout);
      log.info("postResult:" + result);
    } catch (Exception e) {
      // Failures surface as a KDBizException whose message is the full stack trace text of the
      // original exception.
      throw new KDBizException(ExceptionUtils.getExceptionStackTraceMessage(e));
    }
    return result;
  }

}
