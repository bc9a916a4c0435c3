/*
 * Stand-in for the platform's form view (kd.bos.form.IFormView), as the runner builds it from
 * {"$view": {"entity": ..., "data": {...}, "params": {...}}}: its data is an object of the entity
 * holding "data" (arrays are entry rows), its show parameter opens the entity with "params" as
 * custom parameters. Forms it is asked to show are recorded in Out.SHOWN; the runner prints its
 * data under "view".
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class View implements IFormView {

    private final DynamicObject data;
    private final FormShowParameter formShowParameter;

    public View(DynamicObject data, FormShowParameter formShowParameter) {
        this.data = data;
        this.formShowParameter = formShowParameter;
    }

    /** The view of a "$view" input; it becomes the call's view (Out.VIEW). */
    @SuppressWarnings("unchecked")
    static View of(Map<String, Object> spec) {
        String entity = String.valueOf(spec.get("entity"));
        Map<String, Object> data = (Map<String, Object>) spec.get("data");
        Map<String, Object> params = (Map<String, Object>) spec.get("params");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(entity);
        if (params != null) {
            params.forEach(parameter::setCustomParam);
        }
        View view = new View(Store.newObject(entity, data == null ? new LinkedHashMap<>() : data), parameter);
        Out.VIEW = view;
        return view;
    }

    public DynamicObject getData() {
        return data;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("formId", parameter.getFormId());
        shown.put("showType", parameter.getOpenStyle().getShowType());
        shown.put("params", new LinkedHashMap<>(parameter.getCustomParams()));
        Out.SHOWN.add(shown);
    }
}
