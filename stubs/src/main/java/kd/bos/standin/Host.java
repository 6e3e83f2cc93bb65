// Stand-in of the host platform: boots the stand-in (empty stores) and sets who the current request runs as.
package kd.bos.standin;

import kd.bos.context.RequestContext;

public final class Host {
    private Host() {
    }

    /** Empties every store and makes the current request run in this tenant as this user and org. */
    public static RequestContext boot(String tenantId, String accountId, long userId, long orgId) {
        Store.reset();
        CtLinks.reset();
        BizServices.CALLS.clear();
        return login(tenantId, accountId, userId, orgId);
    }

    public static RequestContext login(String tenantId, String accountId, long userId, long orgId) {
        RequestContext ctx = new RequestContext();
        ctx.setTenantId(tenantId);
        ctx.setAccountId(accountId);
        ctx.setCurrUserId(userId);
        ctx.setOrgId(orgId);
        ctx.setTraceId(Long.toHexString(kd.bos.id.ID.genLongId()));
        RequestContext.set(ctx);
        return ctx;
    }
}
