/*
 * Stand-in for the platform's multi-language text: texts by language; the locale value is the
 * text in the request's language, else the first one given.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    public String getLocaleValue() {
        String text = get(RequestContext.get().getLang().name());
        return text != null || isEmpty() ? text : values().iterator().next();
    }
}
