// Stand-in for the order-management server's API: double helpers.
package com.pelmevel.yfc.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class YFCDoubleUtils {
    private YFCDoubleUtils() {
    }

    public static double roundOff(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
