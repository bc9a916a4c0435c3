/*
 * Stand-in for the platform's data model of a page: its data object, field values, entry rows and
 * init mode. Only the members the module calls; the runner's implementation is standin.Model.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    Object getValue(String key);

    void setValue(String key, Object value);

    /** Sets the field of the entry row with that index (the entry that has the field). */
    void setValue(String key, Object value, int row);

    /** Starts init mode: values set until endInit() raise no change events. */
    void beginInit();

    void endInit();

    DynamicObjectCollection getEntryEntity(String entryKey);

    /** Removes every row of the entry. */
    void deleteEntryData(String entryKey);

    void deleteEntryRows(String entryKey, int[] rows);

    /** Appends that many new rows to the entry and returns their indexes. */
    int[] batchCreateNewEntryRow(String entryKey, int count);

    void moveEntryRowsUp(String entryKey, int[] rows);

    void moveEntryRowsDown(String entryKey, int[] rows);

    /** Writes the model to the page's server cache. */
    void updateCache();
}
