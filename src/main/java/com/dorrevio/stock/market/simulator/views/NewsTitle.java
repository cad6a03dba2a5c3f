/*
 * A section heading for news whose text can be hidden while its space in the layout is kept.
 */
package com.dorrevio.stock.market.simulator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.R;
import com.dorrevio.stock.market.simulator.fonts.Fonts;

public class NewsTitle extends LinearLayout {

    TextView mNewsTitle;

    public NewsTitle(Context context) {
        super(context);

        setup();
    }

    public NewsTitle(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public NewsTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    private void setup() {
        inflate(getContext(), R.layout.stock_news_title, this);

        mNewsTitle = (TextView) findViewById(R.id.news);
        mNewsTitle.setTypeface(Fonts.getRobotoBold(getContext()));
    }

    /**
     * Only the inner TextView is toggled. INVISIBLE rather than GONE keeps the heading's height,
     * so content below it does not jump when it is shown.
     */
    public void setVisible(boolean isVisible) {
        mNewsTitle.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
}
