// Stand-in for Google Mobile Ads' AdView, which no registry here serves. An ad service is not
// rebuilt: loadAd reaches no network and shows a plain placeholder, so that a loaded ad can be
// told from none.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    /**
     * Shows a placeholder at once; the library instead requests an ad online.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 213, 79));
        setPadding(0, 24, 0, 24);
        setVisibility(View.VISIBLE);
    }
}
