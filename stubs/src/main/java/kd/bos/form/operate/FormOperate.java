/*
 * Stand-in for the platform's form operation (the operation a plug-in is asked to run): its key.
 */
package kd.bos.form.operate;

public class FormOperate {

    private String operateKey;

    /**
     * Never set here, so always null, unlike the platform's operation.
     */
    public String getOperateKey() {
        return operateKey;
    }
}
