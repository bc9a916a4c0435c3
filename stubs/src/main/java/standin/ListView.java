/*
 * Stand-in for the platform's list view (kd.bos.list.IListView): a standin.View whose selected
 * rows are the input's "listSelection" ids.
 */
package standin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;

public class ListView extends View implements IListView {

    private final List<Object> selected;

    public ListView(DynamicObject data, FormShowParameter formShowParameter, List<Object> selected) {
        super(data, formShowParameter);
        this.selected = selected;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return new ListSelectedRowCollection(selected.stream().map(Store::key).toArray());
    }
}
