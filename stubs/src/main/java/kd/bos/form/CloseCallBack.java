/*
 * Stand-in for the platform's close callback of a shown form: which action the opener's plug-in
 * gets when the form closes.
 */
package kd.bos.form;

public class CloseCallBack {

    private String actionId;

    /**
     * Never set here, so always null; the platform's CloseCallBack takes it in its constructor.
     */
    public String getActionId() {
        return actionId;
    }
}
