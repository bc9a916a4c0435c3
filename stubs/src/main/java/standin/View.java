/*
 * Stand-in for the platform's form view (kd.bos.form.IFormView), as the runner builds it from
 * {"$view": {"entity": ..., "data": {...}, "params": {...}, "selection": {"<entry>": [row, ...]},
 * "listSelection": [id, ...], "rootPageId": ...}}: its model holds an object of the entity with
 * "data" (arrays are entry rows), its show parameter opens the entity with "params" as custom
 * parameters, an entry's grid has the "selection" rows selected, and with "listSelection" the view
 * is a list view (standin.ListView) with those rows selected. Forms it is asked to show are
 * recorded in Out.SHOWN, tips in Out.TIPS; the runner prints its data under "view", with the
 * controls it was told to show or hide under "$visible" and its page cache under "$pageCache".
 */
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;

public class View implements IFormView {

    private final DynamicObject data;
    private final FormShowParameter formShowParameter;
    private final Model model;
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, String> pageCache = new LinkedHashMap<>();
    private final Map<String, EntryGrid> grids = new LinkedHashMap<>();

    public View(DynamicObject data, FormShowParameter formShowParameter) {
        this.data = data;
        this.formShowParameter = formShowParameter;
        this.model = new Model(data);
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
        parameter.setRootPageId((String) spec.get("rootPageId"));
        DynamicObject object = Store.newObject(entity, data == null ? new LinkedHashMap<>() : data);
        List<Object> listSelection = (List<Object>) spec.get("listSelection");
        View view = listSelection == null ? new View(object, parameter) : new ListView(object, parameter, listSelection);
        Map<String, List<Object>> selection = (Map<String, List<Object>>) spec.get("selection");
        if (selection != null) {
            selection.forEach((entry, rows) -> view.grids.put(entry,
                    new EntryGrid(rows.stream().mapToInt(row -> ((Number) row).intValue()).toArray())));
        }
        Out.VIEW = view;
        return view;
    }

    public DynamicObject getData() {
        return data;
    }

    /** What the runner prints under "view". */
    public Object out() {
        @SuppressWarnings("unchecked")
        Map<String, Object> printed = (Map<String, Object>) Json.out(data);
        if (!visible.isEmpty()) {
            printed.put("$visible", new LinkedHashMap<>(visible));
        }
        if (!pageCache.isEmpty()) {
            printed.put("$pageCache", new LinkedHashMap<>(pageCache));
        }
        return printed;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // The form is only recorded in Out.SHOWN and never opened, whereas the platform's view
        // opens it on the client.
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("formId", parameter.getFormId());
        shown.put("showType", parameter.getOpenStyle().getShowType());
        shown.put("params", new LinkedHashMap<>(parameter.getCustomParams()));
        Out.SHOWN.add(shown);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        // The keys are only recorded for the printed "$visible" map, whereas the platform's view
        // shows or hides the controls on the client.
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache::put;
    }

    /** Nothing is drawn here: the model is what the runner prints. */
    @Override
    public void updateView(String key) {
    }

    /** An entry's grid, with the rows selected that the input's "selection" names (none otherwise). */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        // Every key gets an EntryGrid, with no rows selected unless the input named some, whereas
        // the platform's view returns the control the key names, of whatever type it is.
        return (T) grids.computeIfAbsent(key, k -> new EntryGrid(new int[0]));
    }

    @Override
    public void showTipNotification(String message) {
        // The message is only kept in Out.TIPS and never shown to a user, whereas the platform's
        // view shows it on the client.
        Out.TIPS.add(message);
    }
}
