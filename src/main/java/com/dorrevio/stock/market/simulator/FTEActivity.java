/*
 * Shows a fixed help screen with three styled texts. The title depends on the "reminder" boolean
 * extra, and an intent without it gets the first-time title. The close text finishes the activity,
 * and each resume logs the screen.
 */
package com.dorrevio.stock.market.simulator;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.analytics.AnalyticsHelper;
import com.dorrevio.stock.market.simulator.fonts.Fonts;

/**
 * First-time help: what the portfolio, search, leaderboard and bank do. Opened once after the
 * first stock, and from the header with the "reminder" extra.
 */
public class FTEActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fte);

        TextView title = (TextView) findViewById(R.id.fte_title);
        TextView text = (TextView) findViewById(R.id.fte_text);
        TextView close = (TextView) findViewById(R.id.fte_close);
        title.setTypeface(Fonts.getRobotoMedium(this));
        text.setTypeface(Fonts.getRobotoLight(this));
        close.setTypeface(Fonts.getRobotoRegular(this));

        // getBooleanExtra falls back to false, so only an explicit true picks the reminder title.
        title.setText(getIntent().getBooleanExtra("reminder", false) ? R.string.fte_reminder_title : R.string.fte_title);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whichever screen opened this one; nothing is stored.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.fteScreen(this);
    }
}
