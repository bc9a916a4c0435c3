/*
 * Stand-in for the platform's multi-language field value as the ORM reads it: a LocaleString
 * that prints as its locale value.
 */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
