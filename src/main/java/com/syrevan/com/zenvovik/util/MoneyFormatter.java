package com.syrevan.com.zenvovik.util;

import java.math.BigDecimal;

/**
 * Prints an amount without trailing zeros: 10.0 gives "10", 0.50 gives "0.5".
 */
public final class MoneyFormatter {

    private MoneyFormatter() {
    }

    public static String format(float amount) {
        return new BigDecimal(Float.toString(amount)).stripTrailingZeros().toPlainString();
    }
}
