/*
 * Reports the outcome of handling one cadre message. boolenRes defaults to false, so a result
 * counts as failed until setBoolenRes(true) is called, and errInfo stays null unless it is set.
 */
package kd.sihc.soebs.common.constants.dto.request;

/**
 * 干部信息消息处理结果：是否成功（boolenRes）及失败时的提示（errInfo）
 */
public class CadreMsgRes {

    private boolean boolenRes;

    private String errInfo;

    public boolean isBoolenRes() {
        return boolenRes;
    }

    public void setBoolenRes(boolean boolenRes) {
        this.boolenRes = boolenRes;
    }

    public String getErrInfo() {
        return errInfo;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }

    @Override
    public String toString() {
        return "CadreMsgRes{boolenRes=" + boolenRes + ", errInfo='" + errInfo + "'}";
    }
}
