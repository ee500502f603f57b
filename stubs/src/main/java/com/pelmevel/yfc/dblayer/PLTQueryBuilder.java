// Stand-in for the order-management server's API: a where clause, kept as conditions on the
// stand-in server's records (column SOME_NAME is attribute SomeName).
package com.pelmevel.yfc.dblayer;

import java.util.LinkedHashMap;
import java.util.Map;

public class PLTQueryBuilder {
    private final Map<String, String> equalities = new LinkedHashMap<String, String>();

    /** The flag has no effect in this stand-in. */
    public PLTQueryBuilder(boolean flag) {
    }

    public void appendString(String column, String operator, String value) {
        if (!operator.equals("=")) {
            throw new UnsupportedOperationException("Operator " + operator + " is not supported by the stand-in");
        }
        equalities.put(attributeName(column), value);
    }

    /** The conditions, as the attribute names and values that a record must have. */
    public Map<String, String> getConditions() {
        return equalities;
    }

    private static String attributeName(String column) {
        StringBuilder name = new StringBuilder();
        for (String word : column.toLowerCase().split("_")) {
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }
}
