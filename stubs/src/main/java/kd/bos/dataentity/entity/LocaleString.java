/*
 * Stand-in for the platform's multi-language text: a stored plain text is its value in every
 * language; a stored map holds the text per language ("zh_CN", ...).
 */
package kd.bos.dataentity.entity;

import java.util.Map;

import kd.bos.context.RequestContext;

public class LocaleString {

    private final Object value;

    public LocaleString(Object value) {
        this.value = value;
    }

    public String getLocaleValue() {
        if (value instanceof Map) {
            Object text = ((Map<?, ?>) value).get(RequestContext.get().getLang().name());
            return text == null ? null : String.valueOf(text);
        }
        return value == null ? null : String.valueOf(value);
    }
}
