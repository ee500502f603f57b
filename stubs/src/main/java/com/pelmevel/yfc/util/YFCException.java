// Stand-in for the order-management server's API: an error with a code and attributes.
package com.pelmevel.yfc.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class YFCException extends RuntimeException {
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public YFCException(String errorCode) {
        super(errorCode);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /** The error code, then each attribute's name and value. */
    @Override
    public String getMessage() {
        StringBuilder message = new StringBuilder(super.getMessage());
        attributes.forEach((name, value) -> message.append(' ').append(name.trim()).append(' ').append(value));
        return message.toString();
    }
}
