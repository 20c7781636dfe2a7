/*
 * Formats a whole-metre distance for display, with the unit strings taken from resources.
 */
package com.alnora.hbbssz.happytour.utils;

import android.content.Context;

import com.alnora.hbbssz.MyApp;
import com.alnora.hbbssz.R;

import java.text.DecimalFormat;

public class OtherUtil {

    public static String FormatDistanceNew(int distance) {
        Context context = MyApp.getInstance();
        if (distance < 1000) {
            return distance + context.getString(R.string.spot_dist_mi);
        }
        // From 1000 up the value is divided by 1000 and shown with at most one decimal: 1500 gives
        // "1.5" and 2000 gives "2", because "0.#" drops a zero decimal.
        return new DecimalFormat("0.#").format(distance / 1000.0) + context.getString(R.string.spot_dist_km);
    }
}
