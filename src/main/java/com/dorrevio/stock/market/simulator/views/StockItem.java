/*
 * A list row for one held stock. It shows the live quote and the market's daily change next to the
 * user's own holding: quantity, purchase price and the gain since purchase. populateStockData
 * combines a live quote with the stored purchase record. hideOnFirstBuy collapses the
 * holding-specific views for a stock not yet bought. The fields are public, so callers can reach
 * the inner views directly.
 */
package com.dorrevio.stock.market.simulator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.R;
import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.dorrevio.stock.market.simulator.fonts.Fonts;
import com.dorrevio.stock.market.simulator.utils.NumberUtil;

public class StockItem extends LinearLayout {

    public TextView stockTicker;
    public TextView stockPurchaseTimes;
    public TextView stockPrice;
    public TextView stockPriceTimes;
    public TextView stockTotalChange;
    public TextView stockTotalChangeTimes;
    public TextView stockTotalChangePercent;
    public TextView stockTotalChangePercentTimes;
    public ImageView stockValueImgBig;
    public ImageView stockValueImgSmall;

    public StockItem(Context context) {
        super(context);

        setup();
    }

    public StockItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public StockItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    private void setup() {
        inflate(getContext(), R.layout.stock_item, this);

        stockTicker = (TextView) findViewById(R.id.stock_ticker);
        stockPurchaseTimes = (TextView) findViewById(R.id.stock_purchase_times);
        stockPrice = (TextView) findViewById(R.id.stock_price);
        stockPriceTimes = (TextView) findViewById(R.id.stock_price_times);
        stockTotalChange = (TextView) findViewById(R.id.stock_total_change);
        stockTotalChangeTimes = (TextView) findViewById(R.id.stock_total_change_times);
        stockTotalChangePercent = (TextView) findViewById(R.id.stock_total_change_percent);
        stockTotalChangePercentTimes = (TextView) findViewById(R.id.stock_total_change_percent_times);
        stockValueImgBig = (ImageView) findViewById(R.id.stock_value_img_big);
        stockValueImgSmall = (ImageView) findViewById(R.id.stock_value_img_small);

        stockTicker.setTypeface(Fonts.getRobotoLight(getContext()));
        stockPurchaseTimes.setTypeface(Fonts.getRobotoLight(getContext()));
        stockPrice.setTypeface(Fonts.getRobotoMedium(getContext()));
        stockPriceTimes.setTypeface(Fonts.getRobotoRegular(getContext()));
        stockTotalChange.setTypeface(Fonts.getRobotoMedium(getContext()));
        stockTotalChangeTimes.setTypeface(Fonts.getRobotoRegular(getContext()));
        stockTotalChangePercent.setTypeface(Fonts.getRobotoMedium(getContext()));
        stockTotalChangePercentTimes.setTypeface(Fonts.getRobotoRegular(getContext()));
    }

    /**
     * Both arguments must be non-null. stockData supplies the live price, change and percent.
     * dbStockData supplies the stored quantity and purchase price.
     */
    public void populateStockData(final StockData stockData, final StockData dbStockData) {
        stockTicker.setText(stockData.getSymbol());
        stockPrice.setText(NumberUtil.RoundTo2DecimalsString(stockData.getLastTradePriceOnly()));

        // The market's change for the stock. It sets the big arrow and the colour of both market
        // figures.
        double change = stockData.getChange();
        // Gain on the whole holding: quantity times the rise since purchase. For example, 10
        // shares bought at 5.00 and now at 6.50 give 10 × 1.50 = 15.00.
        double myChange = dbStockData.getQuantity() *
                (stockData.getLastTradePriceOnly() - dbStockData.getPriceBought());
        // The difference is divided by the purchase price. With the numbers above, 1.50 / 5.00 ×
        // 100 gives 30.00. A purchase price of 0 yields an infinite or NaN result.
        double myPercentageChange = ((stockData.getLastTradePriceOnly() -
                dbStockData.getPriceBought()) / dbStockData.getPriceBought()) * 100;

        // Zero counts as a fall: a change of exactly 0 is shown red with a down arrow and no "+"
        // sign. Only positive values get the "+" prefix.
        if (change > 0) {
            stockTotalChange.setTextColor(getContext().getResources().getColor(R.color.green));
            stockTotalChangePercent.setTextColor(getContext().getResources().getColor(R.color.green));
            stockValueImgBig.setImageResource(R.drawable.arrowup);
            stockTotalChange.setText("+" + NumberUtil.RoundTo2DecimalsString(change));
        } else {
            stockTotalChange.setTextColor(getContext().getResources().getColor(R.color.red));
            stockTotalChangePercent.setTextColor(getContext().getResources().getColor(R.color.red));
            stockValueImgBig.setImageResource(R.drawable.arrowdown);
            stockTotalChange.setText(NumberUtil.RoundTo2DecimalsString(change));
        }

        // Uses the same rule for the user's own figures, keyed on myChange. For example, 15.00
        // shows as "+15.00" and "+30.00%" in green with the small up arrow.
        if (myChange > 0) {
            stockValueImgSmall.setImageResource(R.drawable.smallup);
            stockTotalChangeTimes.setTextColor(getContext().getResources().getColor(R.color.green));
            stockTotalChangePercentTimes.setTextColor(getContext().getResources().getColor(R.color.green));
            stockTotalChangeTimes.setText("+" + NumberUtil.RoundTo2DecimalsString(myChange));
            stockTotalChangePercentTimes.setText("+" + NumberUtil.RoundTo2DecimalsString(myPercentageChange) + "%");
        } else {
            stockValueImgSmall.setImageResource(R.drawable.smalldown);
            stockTotalChangeTimes.setTextColor(getContext().getResources().getColor(R.color.red));
            stockTotalChangePercentTimes.setTextColor(getContext().getResources().getColor(R.color.red));
            stockTotalChangeTimes.setText(NumberUtil.RoundTo2DecimalsString(myChange));
            stockTotalChangePercentTimes.setText(NumberUtil.RoundTo2DecimalsString(myPercentageChange) + "%");
        }

        // Expects a sign character, a number and a trailing "%". For example, "+1.2345%" gives the
        // middle "1.2345", which is rounded and rebuilt as sign + number + "%". A null value
        // leaves the previous percent text.
        String percentChangeUnformatted = stockData.getChangeinPercent();
        if (percentChangeUnformatted != null) {
            // A string shorter than two characters, or one whose middle is not a number, makes
            // this line throw.
            String percentChange = NumberUtil.RoundTo2DecimalsString
                    (Double.parseDouble(percentChangeUnformatted.substring(1, percentChangeUnformatted.length() - 1)));

            stockTotalChangePercent.setText(percentChangeUnformatted.charAt(0) + percentChange +
                    percentChangeUnformatted.charAt(percentChangeUnformatted.length() - 1));
        }

        // The quantity is formatted and placed into the quantity format string. The purchase price
        // below is rounded to two decimals.
        stockPurchaseTimes.setText(getContext().getString(R.string.quantity, NumberUtil.formatInt(dbStockData.getQuantity())));
        stockPriceTimes.setText(NumberUtil.RoundTo2DecimalsString(dbStockData.getPriceBought()));
    }

    /**
     * GONE removes the views from the layout, so the row collapses to the market figures only.
     * Nothing in this class makes them visible again.
     */
    public void hideOnFirstBuy() {
        stockTotalChangePercentTimes.setVisibility(GONE);
        stockTotalChangeTimes.setVisibility(GONE);
        stockPurchaseTimes.setVisibility(GONE);
        stockPriceTimes.setVisibility(GONE);
        stockValueImgSmall.setVisibility(GONE);
    }

}
