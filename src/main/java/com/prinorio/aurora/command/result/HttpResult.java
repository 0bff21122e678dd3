/*
 * Holds the status shared by every HTTP command result and fills a result object from a JSON reply
 * by reflection. parseGeneralResult walks the runtime class and its superclasses. For each
 * non-static field whose name is a key in the JSON, it copies the value according to the field's
 * type. Only String, boolean, double, int and long fields are filled, and fields of any other type
 * are left as they are. httpStatus is set separately through its setter and is never taken from
 * the JSON.
 */
package com.prinorio.aurora.command.result;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import com.prinorio.aurora.constant.AuroraSrvErrorCode;

/**
 * Http命令结果基类 <br/>
 */
public class HttpResult {

    /**
     * Http状态码，-1默认表示http错误
     */
    public int httpStatus = -1;

    /**
     * 错误码
     */
    public int ret = AuroraSrvErrorCode.ERROR;

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void parseGeneralResult(JSONObject resultObject) {
        Class<?> c = this.getClass();
        // Inherited fields too, so ret is read for a subclass such as LoginHttpResult.
        List<Field> fields = new ArrayList<Field>();
        for (; c != Object.class; c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);

            // Allow access to non-public fields
            field.setAccessible(true);

            String fildName = field.getName();
            Class<?> fieldType = field.getType();
            int fieldModifier = field.getModifiers();

            // httpStatus comes from the transport, so a JSON key with the same name is ignored.
            if (fildName.equals("httpStatus")) {
                continue;
            }

            // Ignores static fields.
            if ((fieldModifier & Modifier.STATIC) != 0) {
                continue;
            } else {

                // Keys absent from the JSON leave the field at its current value, so ret stays
                // ERROR (-1) unless the reply carries it; for example {"ret":0,"auroraId":"a1"} on
                // a LoginHttpResult sets ret to 0 and auroraId to a1.
                if (resultObject.has(fildName)) {
                    try {
                        if (fieldType.equals(String.class)) {
                            field.set(this, resultObject.optString(fildName));
                        } else if (fieldType.equals(boolean.class)) {
                            field.setBoolean(this, resultObject.optBoolean(fildName));
                        } else if (fieldType.equals(double.class)) {
                            field.setDouble(this, resultObject.optDouble(fildName));
                        } else if (fieldType.equals(int.class)) {
                            field.setInt(this, resultObject.optInt(fildName));
                        } else if (fieldType.equals(long.class)) {
                            field.setLong(this, resultObject.optLong(fildName));
                        }
                    } catch (Exception e) {
                        // A failure on one field is printed, and the loop goes on to the next
                        // field.
                        e.printStackTrace();
                    }
                }

            }

        }
    }

}
