/*
 * Maps each text role to a system family and style through Typeface.create. The logo is bold
 * serif. The Roboto names map to the sans-serif light, regular and medium families and to bold
 * sans-serif.
 */
package com.dorrevio.stock.market.simulator.fonts;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, taken from the system's font families.
 */
public class Fonts {

    public static Typeface getLogoFont(Context context) {
        return Typeface.create("serif", Typeface.BOLD);
    }

    public static Typeface getRobotoLight(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getRobotoRegular(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getRobotoMedium(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /**
     * Bold is the regular sans-serif family with the BOLD style, not a separate family.
     */
    public static Typeface getRobotoBold(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }
}
