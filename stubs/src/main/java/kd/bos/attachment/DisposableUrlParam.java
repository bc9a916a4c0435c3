/*
 * Stand-in for the platform's request for a one-time download link: the file url, the entity and
 * record the file belongs to, and the app.
 */
package kd.bos.attachment;

public class DisposableUrlParam {

    private final String url;
    private final String entityNum;
    private final Object pkId;
    private final String appId;

    public DisposableUrlParam(String url, String entityNum, Object pkId, String appId) {
        this.url = url;
        this.entityNum = entityNum;
        this.pkId = pkId;
        this.appId = appId;
    }

    public String getUrl() {
        return url;
    }

    public String getEntityNum() {
        return entityNum;
    }

    public Object getPkId() {
        return pkId;
    }
}
