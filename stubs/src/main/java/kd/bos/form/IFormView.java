/*
 * Stand-in for the platform's form view: the page a plug-in works on. Only the members the module
 * calls; the runner's implementation is standin.View.
 */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    void showForm(FormShowParameter formShowParameter);

    /** The page's data model. */
    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    /** Shows or hides the named controls. */
    void setVisible(Boolean visible, String... keys);

    IPageCache getPageCache();

    /** Redraws the named control from the model. */
    void updateView(String key);

    /** The named control of the page (an entry grid for an entry's key). */
    <T> T getControl(String key);

    /** A short tip shown to the user. */
    void showTipNotification(String message);
}
