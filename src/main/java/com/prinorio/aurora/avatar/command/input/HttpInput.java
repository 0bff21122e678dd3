/*
 * Turns a request object into a name-to-value map by reflection, so each request type only
 * declares fields and BaseHttpCmd.send gets its parameters from makeHttpParameters.
 */
package com.prinorio.aurora.avatar.command.input;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Http请求参数基类.
 * <p>
 *     各Http请求参数类从此类派生, 其字段名即为请求参数名.
 * </p>
 */
public class HttpInput {

    /**
     * Builds the request parameters from the subclass's instance fields: the field name is the
     * parameter name and its value the parameter value. E.g. GetInfosHttpInput with Keys
     * "[\"1.avatar\"]" gives {"Keys": "[\"1.avatar\"]"}. Fields of intermediate subclasses are
     * included too. Static and synthetic fields, and fields that are null, are left out, because
     * AuroraHttpRequest calls toString on every value.
     */
    public HashMap<String, Object> makeHttpParameters() {
        // Each call returns a new map, so changing it does not touch the input.
        HashMap<String, Object> params = new HashMap<String, Object>();

        // Walks from the runtime class up to, but not into, HttpInput, so a plain HttpInput
        // instance gives an empty map.
        for (Class<?> c = getClass(); c != null && c != HttpInput.class; c = c.getSuperclass()) {
            Field[] fields = c.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                if ((field.getModifiers() & Modifier.STATIC) != 0 || field.isSynthetic()) {
                    continue;
                }

                // Subclass fields are package-private.
                field.setAccessible(true);
                try {
                    Object value = field.get(this);
                    // A subclass field hides a same-named one further up.
                    if (value != null && !params.containsKey(field.getName())) {
                        params.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    // An unreadable field is left out and the rest are still sent.
                    e.printStackTrace();
                }
            }
        }

        // Values keep their Java types; an int field goes in as an Integer.
        return params;
    }
}
