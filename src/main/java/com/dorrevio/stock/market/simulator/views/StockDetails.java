/*
 * A label and value row showing one of a stock's quote figures, chosen by a position index. The
 * row starts invisible, and nothing here makes it visible again, so the caller must show it after
 * filling it in.
 */
package com.dorrevio.stock.market.simulator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.R;
import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.dorrevio.stock.market.simulator.fonts.Fonts;
import com.dorrevio.stock.market.simulator.utils.NumberUtil;

public class StockDetails extends LinearLayout {

    private TextView mDetailTitle;
    private TextView mDetailValue;

    public StockDetails(Context context) {
        super(context);

        setup();
    }

    public StockDetails(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public StockDetails(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    private void setup() {
        inflate(getContext(), R.layout.stock_details, this);

        mDetailTitle = (TextView) findViewById(R.id.detail_title);
        mDetailValue = (TextView) findViewById(R.id.detail_value);

        mDetailTitle.setTypeface(Fonts.getRobotoMedium(getContext()));
        mDetailValue.setTypeface(Fonts.getRobotoLight(getContext()));

        setVisibility(INVISIBLE);
    }

    /**
     * Positions 0 to 3 map to previous close, open, day's low and day's high. Position 4 sets only
     * the title and leaves the value as it was. Any other position changes nothing. stockData must
     * be non-null for positions 0 to 3.
     */
    public void setStockDetailsData(int position, StockData stockData) {
        switch (position) {
            case 0:
                mDetailTitle.setText(R.string.previous_close);
                mDetailValue.setText(getFormattedValue(stockData.getPreviousClose()));
                break;
            case 1:
                mDetailTitle.setText(R.string.open);
                mDetailValue.setText(getFormattedValue(stockData.getOpen()));
                break;
            case 2:
                mDetailTitle.setText(R.string.days_low);
                mDetailValue.setText(getFormattedValue(stockData.getDaysLow()));
                break;
            case 3:
                mDetailTitle.setText(R.string.days_high);
                mDetailValue.setText(getFormattedValue(stockData.getDaysHigh()));
                break;
            case 4:
                mDetailTitle.setText(R.string.revenue);
                break;
            default:
                break;
        }
    }

    /**
     * A null value becomes an empty string. Numeric text is rounded, so "12.3456" is passed to
     * RoundTo2DecimalsString as 12.3456. Text that does not parse, such as "N/A", is returned
     * unchanged because the exception is caught.
     */
    private String getFormattedValue (String val) {
        if (val == null) {
            val = "";
        } else {
            try {
                val = NumberUtil.RoundTo2DecimalsString(Double.parseDouble(val));
            } catch (Exception e) {

            }
        }

        return val;
    }

}
