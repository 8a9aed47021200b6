/*
 * Builds the tips screen by turning each string of a resource array into its own text view, added
 * in array order to a linear layout, with colours alternating so neighbouring tips stand apart.
 */
package com.galvirio.apps.the45minuterule;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Tips extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);

        Resources recs = getResources();
        String[] tipsArray = recs.getStringArray(R.array.tips_tips_array);

        LinearLayout layTipsArray = findViewById(R.id.layTipsArray);

        // Counts tips from zero, so index 0 takes the accent colour, index 1 the dark primary
        // colour, and so on alternately.
        int linearLoop = 0;

        // Foreach string, make a new text view in the layout
        for (String tip : tipsArray)
        {
            TextView newTip = new TextView(this);
            newTip.setText(tip);
            // setPadding takes pixels, so these gaps don't scale with screen density.
            newTip.setPadding(8, 8, 0, 4);

            // The odds
            if ((linearLoop % 2) == 0)
                newTip.setTextColor(recs.getColor(R.color.colorAccent));
            else // And the evens
                newTip.setTextColor(recs.getColor(R.color.colorPrimaryDark));

            layTipsArray.addView(newTip);

            linearLoop++;
        } // for tip
    } // onCreate()
}
