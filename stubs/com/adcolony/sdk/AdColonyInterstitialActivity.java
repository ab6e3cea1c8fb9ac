// Stand-in for the AdColony SDK (not served): the full-screen ad, one solid blue view; a tap
// closes it.
package com.adcolony.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class AdColonyInterstitialActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View ad = new View(this);
        ad.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        // Any tap closes this placeholder and no click is reported, unlike the real ad.
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(ad);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AdColonyInterstitial.showing != null) {
            AdColonyInterstitial.showing.listener.onClosed(AdColonyInterstitial.showing);
            AdColonyInterstitial.showing = null;
        }
    }
}
