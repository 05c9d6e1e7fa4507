/*
 * Holds a request's relative path and its form fields, filled from the subclass's alternating
 * field names and values.
 */
package com.lansabex.sdk.net.params;

import java.util.LinkedHashMap;
import java.util.Map;

// 请求参数：路径与表单字段
public abstract class BaseParams {

    public final String path;
    /**
     * Insertion order is kept, so RequestManager sends the fields in the order given.
     */
    public final Map<String, String> fields = new LinkedHashMap<>();

    protected BaseParams(String path, String... namesAndValues) {
        this.path = path;
        // Steps by two; an odd count makes namesAndValues[i + 1] run past the end and throw.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.put(namesAndValues[i], namesAndValues[i + 1]);
        }
    }
}
