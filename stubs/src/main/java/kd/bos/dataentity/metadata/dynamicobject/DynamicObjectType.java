/*
 * Stand-in for the platform's entity type: the entity number and the properties seen in its rows,
 * the schema, and what the code set on its objects.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    private final Map<String, DynamicObjectType> entryTypes = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The named property, or null where the entity has none. */
    public synchronized DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    public synchronized DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection list = new DataEntityPropertyCollection();
        list.addAll(properties.values());
        return list;
    }

    /** Notes a plain property (stand-in bookkeeping). */
    public synchronized DynamicProperty property(String name) {
        return properties.computeIfAbsent(name, DynamicProperty::new);
    }

    /** Notes a reference property to the given entity (stand-in bookkeeping). */
    public synchronized void refProperty(String name, String entity) {
        property(name).setRefEntity(entity);
    }

    /** The type of the named entry's rows (stand-in bookkeeping). */
    public synchronized DynamicObjectType entryType(String name) {
        property(name).setEntry(true);
        return entryTypes.computeIfAbsent(name, DynamicObjectType::new);
    }

    public synchronized boolean isEntry(String name) {
        DynamicProperty p = properties.get(name);
        return p != null && p.isEntry();
    }

    @Override
    public String toString() {
        return name;
    }
}
