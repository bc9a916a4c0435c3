/*
 * Stand-in for the platform's entity property: its name, and for a reference the entity it points to.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private String refEntity;
    private boolean entry;

    public DynamicProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getRefEntity() {
        return refEntity;
    }

    void setRefEntity(String refEntity) {
        this.refEntity = refEntity;
    }

    public boolean isEntry() {
        return entry;
    }

    void setEntry(boolean entry) {
        this.entry = entry;
    }

    /** The property's value on the given object. */
    public Object getValue(Object dataEntity) {
        return ((kd.bos.dataentity.entity.DynamicObject) dataEntity).get(name);
    }
}
