/*
 * Builds the text an edit would produce and accepts it only if it parses as an int between the two
 * bounds inclusive. Returning null keeps the edit, and returning "" drops the inserted text, so
 * the old text stays.
 */
package com.dorrevio.stock.market.simulator.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit whose result is not a whole number within min..max. Deleting everything is
 * allowed.
 */
public class InputFilterMinMax implements InputFilter {

    private int mMin;
    private int mMax;

    public InputFilterMinMax(String min, String max) {
        // Non-numeric bounds make parseInt throw NumberFormatException here, at construction.
        mMin = Integer.parseInt(min);
        mMax = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Example: dest "12" with the caret at 2 and source "5" gives "125"; with max 100 it is
        // rejected. Because every intermediate text is checked, with min 10 a first digit "1" is
        // also rejected.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        try {
            int value = Integer.parseInt(result);
            if (value >= mMin && value <= mMax) {
                return null;
            }
        } catch (NumberFormatException e) {
        }
        // Reached for out-of-range values and for text parseInt cannot read, such as "-" or digits
        // beyond the int range.
        return "";
    }
}
