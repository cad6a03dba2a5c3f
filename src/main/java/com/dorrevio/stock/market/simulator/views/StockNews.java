/*
 * A news row showing an HTML-decoded headline with the link's host and how long ago it was
 * published. Tapping the row logs an analytics event and opens the link in a browser.
 * setStockNewsData fills the texts and sets the click listener each time it is called.
 */
package com.dorrevio.stock.market.simulator.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.R;
import com.dorrevio.stock.market.simulator.analytics.AnalyticsHelper;
import com.dorrevio.stock.market.simulator.api.types.NewsEntry;
import com.dorrevio.stock.market.simulator.fonts.Fonts;
import com.dorrevio.stock.market.simulator.utils.BrowserUtil;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Locale;

public class StockNews extends LinearLayout {

    private TextView mStockTitle;
    private TextView mStockLink;

    public StockNews(Context context) {
        super(context);

        setup();
    }

    public StockNews(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public StockNews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    private void setup() {
        inflate(getContext(), R.layout.stock_info_item, this);

        mStockTitle = (TextView) findViewById(R.id.stock_info_title);
        mStockLink = (TextView) findViewById(R.id.stock_info_link);

        mStockTitle.setTypeface(Fonts.getRobotoRegular(getContext()));
        mStockLink.setTypeface(Fonts.getRobotoRegular(getContext()));
    }

    /**
     * Headline markup is decoded by Html.fromHtml, so entities and tags in the title render as
     * text rather than appearing literally.
     */
    public void setStockNewsData(final NewsEntry newsData) {
        mStockTitle.setText(Html.fromHtml(newsData.getTitle()));

        // Matches RFC 822 style publish dates, whose day and month names are English whatever the
        // device's language. A string in another format makes parsing throw.
        DateTimeFormatter format = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss Z").withLocale(Locale.ENGLISH);
        DateTime startDate = format.parseDateTime(newsData.getPublishedDate());
        // Joda-Time's Interval throws if the publish date is later than now, so a date ahead of a
        // device clock that runs behind counts as just published.
        DateTime endDate = startDate.isAfterNow() ? startDate : new DateTime();

        // With the clamp above, the interval is zero-length for future dates, so such entries show
        // "0 minutes ago".
        Interval interval = new Interval(startDate, endDate);

        String timeString;
        // The Duration-to-Period conversion fills only hours and smaller fields, so days roll into
        // hours: 30 hours shows as "30 hours ago". Something 45 minutes old has 0 hours and shows
        // "45 minutes ago". Exactly one hour shows "1 hours ago".
        int hours = interval.toDuration().toPeriod().getHours();
        if (hours > 0) {
            timeString = hours + " hours ago";
        } else {
            timeString = interval.toDuration().toPeriod().getMinutes() + " minutes ago";
        }

        mStockLink.setText(BrowserUtil.getHost(newsData.getLink()) + " - " + timeString);

        // Replaces any earlier listener, so after a row is refilled a tap opens the latest entry's
        // link captured here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.viewNewsEvent(getContext(), newsData.getLink());
                BrowserUtil.openBrowser(getContext(), newsData.getLink());
            }
        });
    }
}
