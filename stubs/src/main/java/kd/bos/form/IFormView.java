/*
 * Stand-in for the platform's form view: the page a plug-in works on. Only the members the module
 * calls; the runner's implementation is standin.View.
 */
package kd.bos.form;

public interface IFormView {

    void showForm(FormShowParameter formShowParameter);
}
