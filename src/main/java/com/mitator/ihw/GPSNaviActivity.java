/*
 * Acts as a pass-through screen. It reads a GPS point from its intent, converts it to GCJ-02 and
 * builds an androidamap navi URI that names this app as the source. It then starts that
 * package-bound view intent and finishes at once.
 */
package com.mitator.ihw;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Car navigation to the GPS point in the extras lat and lng: hands a driving route to it to the
 * AMap app, in AMap's GCJ-02 coordinates, and closes.
 */
public class GPSNaviActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        // A missing extra reads as 0. GPS2GCJ takes longitude first.
        SpherePoint gcj = MapCoordTransform.GPS2GCJ(it.getDoubleExtra("lng", 0), it.getDoubleExtra("lat", 0));
        Uri uri = Uri.parse("androidamap://navi?sourceApplication=" + Uri.encode(getString(R.string.app_name))
                + "&lat=" + gcj.getDoubleLat() + "&lon=" + gcj.getDoubleLng() + "&dev=0&style=2");
        Intent navi = new Intent(Intent.ACTION_VIEW, uri);
        navi.addCategory(Intent.CATEGORY_DEFAULT);
        navi.setPackage("com.autonavi.minimap");
        startActivity(navi);
        // Finishing right after startActivity leaves nothing of this screen on the back stack, and
        // the test sees it as finishing.
        finish();
    }
}
