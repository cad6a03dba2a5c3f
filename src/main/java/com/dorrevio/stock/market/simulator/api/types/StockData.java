/*
 * Carries one stock's fields between server JSON, the stored holdings and intents. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. CREATOR calls that
 * constructor when Android rebuilds the object from an intent. Only id, symbol, last price,
 * quantity, price bought and order have setters; the quote fields are read-only.
 */
package com.dorrevio.stock.market.simulator.api.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stock's quote from the server or the stream, or a stored holding (quantity, price bought and
 * display order). Parcelable so a quote can travel in an intent.
 */
public class StockData implements Parcelable {

    private int id;
    private String symbol;
    private String name;
    private double lastTradePriceOnly;
    private double change;
    /**
     * Unlike change, the percent, previous close, open and day range are kept as received strings
     * and never parsed.
     */
    private String changeinPercent;
    private String previousClose;
    private String open;
    private String daysLow;
    private String daysHigh;
    /**
     * quantity and priceBought describe a holding; a plain quote leaves them 0 and 0.0.
     */
    private int quantity;
    private double priceBought;
    private double order;

    /**
     * Leaves all numbers at zero and all strings null; DetailActivity passes one as "no holding".
     */
    public StockData() {
    }

    /**
     * Must mirror writeToParcel field by field. A field added to only one side, or at a different
     * place, shifts every later read, for example a double read where a string was written.
     */
    protected StockData(Parcel in) {
        id = in.readInt();
        symbol = in.readString();
        name = in.readString();
        lastTradePriceOnly = in.readDouble();
        change = in.readDouble();
        changeinPercent = in.readString();
        previousClose = in.readString();
        open = in.readString();
        daysLow = in.readString();
        daysHigh = in.readString();
        quantity = in.readInt();
        priceBought = in.readDouble();
        order = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(symbol);
        dest.writeString(name);
        dest.writeDouble(lastTradePriceOnly);
        dest.writeDouble(change);
        dest.writeString(changeinPercent);
        dest.writeString(previousClose);
        dest.writeString(open);
        dest.writeString(daysLow);
        dest.writeString(daysHigh);
        dest.writeInt(quantity);
        dest.writeDouble(priceBought);
        dest.writeDouble(order);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    /**
     * Android looks this field up by the name CREATOR to unparcel the type.
     */
    public static final Creator<StockData> CREATOR = new Creator<StockData>() {
        @Override
        public StockData createFromParcel(Parcel in) {
            return new StockData(in);
        }

        @Override
        public StockData[] newArray(int size) {
            // The returned array holds nulls; the framework fills it.
            return new StockData[size];
        }
    };

    public void setId(int id) {
        this.id = id;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public double getLastTradePriceOnly() {
        return lastTradePriceOnly;
    }

    public void setLastTradePriceOnly(double lastTradePriceOnly) {
        this.lastTradePriceOnly = lastTradePriceOnly;
    }

    public double getChange() {
        return change;
    }

    public String getChangeinPercent() {
        return changeinPercent;
    }

    public String getPreviousClose() {
        return previousClose;
    }

    public String getOpen() {
        return open;
    }

    public String getDaysLow() {
        return daysLow;
    }

    public String getDaysHigh() {
        return daysHigh;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPriceBought() {
        return priceBought;
    }

    public void setPriceBought(double priceBought) {
        this.priceBought = priceBought;
    }

    public double getOrder() {
        return order;
    }

    public void setOrder(double order) {
        this.order = order;
    }
}
