/*
 * Stand-in for the platform's query-entity type. The stand-in reads the rows of the entity of
 * that name; fields and filters reach joined entities through reference paths ("person.name").
 */
package kd.bos.entity;

public class QueryEntityType {

    private String name;

    /**
     * Always null here, since nothing sets name; the platform gives the entity's name.
     */
    public String getName() {
        return name;
    }
}
