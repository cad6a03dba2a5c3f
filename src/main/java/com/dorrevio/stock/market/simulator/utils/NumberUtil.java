/*
 * Formats and rounds numbers with the default-locale pattern "#,###.##", which gives at most two
 * decimals and thousands grouping.
 */
package com.dorrevio.stock.market.simulator.utils;

import java.text.DecimalFormat;
import java.text.ParseException;

public class NumberUtil {

    private static DecimalFormat getFormat() {
        // DecimalFormat is not synchronized, so a new one is built per call instead of sharing one
        // across threads.
        return new DecimalFormat("#,###.##");
    }

    public static String RoundTo2DecimalsString(double val) {
        return getFormat().format(val);
    }

    public static double getDoubleValue(String val) {
        return Double.valueOf(val);
    }

    /**
     * Rounds by formatting and then parsing back: 1234.567 becomes "1,234.57" and then 1234.57. If
     * parsing fails, -1.0 is returned.
     */
    public static double RoundTo2Decimals(double val) {
        double value = -1.0D;
        try {
            value = getFormat().parse(RoundTo2DecimalsString(val)).doubleValue();
        } catch (ParseException e) {
        }
        return value;
    }

    public static String formatInt(int val) {
        return getFormat().format(val);
    }

    public static String formatLong(long val) {
        return getFormat().format(val);
    }

    /**
     * Formats and re-parses an int, so the result equals the input: 1234 goes to "1,234" and back
     * to 1234. It returns -1 only when parsing fails.
     */
    public static int getIntValue(int val) {
        int value = -1;
        try {
            value = getFormat().parse(RoundTo2DecimalsString(val)).intValue();
        } catch (ParseException e) {
        }
        return value;
    }

}
