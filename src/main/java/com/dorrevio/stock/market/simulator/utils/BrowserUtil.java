package com.dorrevio.stock.market.simulator.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtil {

    /**
     * The host part of a link, e.g. "www.example.com" for "https://www.example.com/a".
     */
    public static String getHost(String url) {
        return Uri.parse(url).getHost();
    }

    public static void openBrowser(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(i);
    }
}
