/*
 * Offers two static helpers: picking the most accurate enabled location provider, and encoding a
 * Bitmap as PNG bytes.
 */
package com.mitator.ihw.util;

import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.LocationManager;

import java.io.ByteArrayOutputStream;

public class Utils {

    /**
     * The name of the most accurate location provider that is enabled.
     */
    public static String getProvider(LocationManager locationManager) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // Passing true limits the choice to enabled providers, and with none enabled the result
        // can be null.
        return locationManager.getBestProvider(criteria, true);
    }

    /**
     * The bitmap as PNG bytes; recycled afterwards when needRecycle is set.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycles only after compress, because encoding needs the pixels. The caller must not use
        // bmp after recycling.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
