/*
 * Stand-in for the platform's request context: the current user, tenant, account and language,
 * taken from the runner's input ("user"; defaults otherwise).
 */
package kd.bos.context;

public class RequestContext {

    private static volatile RequestContext current = new RequestContext(1L);
    private final long userId;

    private RequestContext(long userId) {
        this.userId = userId;
    }

    public static RequestContext get() {
        return current;
    }

    /** Stand-in: sets the current user (null: the default user 1). */
    public static void reset(Long userId) {
        current = new RequestContext(userId == null ? 1L : userId);
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    /**
     * Fixed in this stub, as are the account and language, unlike the platform, where they come
     * from the logged-in session.
     */
    public String getTenantId() {
        return "standin";
    }

    public String getAccountId() {
        return "1";
    }

    public kd.bos.lang.Lang getLang() {
        return kd.bos.lang.Lang.zh_CN;
    }

    /** The current user's name: the name of the user's row in the store's bos_user, else the user id. */
    public String getUserName() {
        kd.bos.dataentity.entity.DynamicObject user = standin.Store.get("bos_user", userId);
        String name = user == null ? null : user.getString("name");
        return name == null ? getUserId() : name;
    }
}
