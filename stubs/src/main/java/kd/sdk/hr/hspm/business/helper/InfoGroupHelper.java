/*
 * Stand-in for the personnel SDK's info-group helper. An info-group page serves either the
 * employee center or the person file: its business type is the page data's field "businesstype"
 * ("employee" for the employee center). Head fields are kept per business type in the same field.
 */
package kd.sdk.hr.hspm.business.helper;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public final class InfoGroupHelper {

    private InfoGroupHelper() {
    }

    /** The rows of the page's business type. */
    public static QFilter getBusinessTypeFilter(IFormView view) {
        return new QFilter("businesstype", "=", view.getModel().getDataEntity().getString("businesstype"));
    }

    public static boolean isEmployee(IDataModel model) {
        return "employee".equals(model.getDataEntity().getString("businesstype"));
    }
}
