/*
 * Stand-in for the platform's data model of a page (kd.bos.entity.datamodel.IDataModel), over the
 * view's data object: fields are its properties, entries its collections. A field of an entry row
 * belongs to the entry whose rows (or schema) have it. There are no plug-ins to notify of
 * changes, so init mode changes nothing.
 */
package standin;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;

public class Model implements IDataModel {

    private final DynamicObject data;

    public Model(DynamicObject data) {
        this.data = data;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // The includeEntry argument is ignored in this stub, so the same data object comes back
        // whether it is true or false, unlike the platform's model, where true asks for the entry
        // rows to be included.
        return data;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        data.set(key, value);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryOf(key));
        if (row < 0 || row >= rows.size()) {
            throw new IllegalArgumentException("stand-in: no row " + row + " in the entry of field " + key);
        }
        rows.get(row).set(key, value);
    }

    private String entryOf(String key) {
        DynamicObjectType type = data.getDynamicObjectType();
        for (kd.bos.dataentity.metadata.IDataEntityProperty property : type.getProperties()) {
            if (type.isEntry(property.getName()) && type.entryType(property.getName()).getProperty(key) != null) {
                return property.getName();
            }
        }
        throw new IllegalArgumentException("stand-in: field " + key + " is in no entry of " + type.getName()
                + " (give it in the input's schema)");
    }

    /** No plug-in listens here, so init mode changes nothing. */
    @Override
    public void beginInit() {
    }

    @Override
    public void endInit() {
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < entry.size() && (i == sorted.length - 1 || sorted[i] != sorted[i + 1])) {
                entry.remove(sorted[i]);
            }
        }
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] created = new int[count];
        for (int i = 0; i < count; i++) {
            entry.addNew();
            created[i] = entry.size() - 1;
        }
        return created;
    }

    /** Each selected row moves one place up; a row that would pass the top, or a stuck selected row, stays. */
    @Override
    public void moveEntryRowsUp(String entryKey, int[] rows) {
        move(getEntryEntity(entryKey), rows, -1);
    }

    @Override
    public void moveEntryRowsDown(String entryKey, int[] rows) {
        move(getEntryEntity(entryKey), rows, 1);
    }

    private static void move(DynamicObjectCollection entry, int[] rows, int step) {
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        Set<Integer> stuck = new HashSet<>();
        for (int i = 0; i < sorted.length; i++) {
            int row = step < 0 ? sorted[i] : sorted[sorted.length - 1 - i];
            int target = row + step;
            if (target < 0 || target >= entry.size() || stuck.contains(target)) {
                stuck.add(row);
            } else {
                Collections.swap(entry, row, target);
            }
        }
    }

    /** The stand-in keeps no separate server cache: the data object is the model. */
    @Override
    public void updateCache() {
    }
}
