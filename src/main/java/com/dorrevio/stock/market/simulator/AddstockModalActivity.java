/*
 * Shows a modal for buying or selling one stock symbol, whose symbol and buy/sell flag arrive as
 * intent extras. onCreate builds the screen; when a user row exists it passes the first StockData
 * from the "stock" extra to populateStockData, which asks the server whether the market is open
 * and then sets the price, the quantity limit and the labels. The seekbar and the quantity field
 * mirror each other, and a text watcher keeps the total and the button state current. The button
 * click logs in, opens the bank screen, closes the modal, or sends the trade and then calls
 * handleTransaction to record it locally. mPrice and mIsMarketOpen are set by the async market
 * callback and read by the click handler, so a click before that reply acts as if the market were
 * closed.
 */
package com.dorrevio.stock.market.simulator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevio.stock.market.simulator.analytics.AnalyticsHelper;
import com.dorrevio.stock.market.simulator.api.API;
import com.dorrevio.stock.market.simulator.api.APIService;
import com.dorrevio.stock.market.simulator.api.types.BuySellStock;
import com.dorrevio.stock.market.simulator.api.types.MarketOpenData;
import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.fonts.Fonts;
import com.dorrevio.stock.market.simulator.intents.IntentContract;
import com.dorrevio.stock.market.simulator.providers.StockDAO;
import com.dorrevio.stock.market.simulator.providers.UserDAO;
import com.dorrevio.stock.market.simulator.services.LeaderboardService;
import com.dorrevio.stock.market.simulator.utils.ApiHelper;
import com.dorrevio.stock.market.simulator.utils.InputFilterMinMax;
import com.dorrevio.stock.market.simulator.utils.NumberUtil;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddstockModalActivity extends BaseActivity {

    private TextView mBuyStockTitle;
    /**
     * True for the buy mode, read from the "BuySellStock" extra; it stays false, giving the sell
     * mode, when the intent has no extras.
     */
    private boolean mBuy;
    private TextView mBuyStock;
    private EditText mBalanceValue;
    private SeekBar mBalanceSeekbar;
    private TextView mMinValue;
    private TextView mMaxValue;
    private String mStock;
    private TextView mToastText;
    /**
     * Last trade price, set only when the market-status reply says open; it stays 0 otherwise.
     */
    private double mPrice;
    private LinearLayout mStockPurchaseContainer;
    private TextView mInsufficientFundsText;
    private TextView mLoadingData;
    /**
     * False until the market-status reply reports open; the click handler closes the modal while
     * it is false.
     */
    private boolean mIsMarketOpen;
    /**
     * Formatted bank, or the not-available text when no user row exists.
     */
    private String mAccountBalanceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addstock_modal);

        mBuyStockTitle = (TextView) findViewById(R.id.buy_stock_title);
        TextView accountBalance = (TextView) findViewById(R.id.account_balance);
        mMinValue = (TextView) findViewById(R.id.min_value);
        mBalanceValue = (EditText) findViewById(R.id.balance_value);
        mMaxValue = (TextView) findViewById(R.id.max_value);
        TextView Qty = (TextView) findViewById(R.id.qty);
        mBuyStock = (TextView) findViewById(R.id.buy_stock);
        mLoadingData = (TextView) findViewById(R.id.loading_data);
        mBalanceSeekbar = (SeekBar) findViewById(R.id.balance_seekbar);
        mStockPurchaseContainer = (LinearLayout) findViewById(R.id.stock_purchase_container);
        mInsufficientFundsText = (TextView) findViewById(R.id.insufficient_funds_text);
        TextView multiply = (TextView) findViewById(R.id.multiply);
        TextView equals = (TextView) findViewById(R.id.equals);

        mBuyStockTitle.setTypeface(Fonts.getRobotoMedium(this));
        accountBalance.setTypeface(Fonts.getRobotoRegular(this));
        mMinValue.setTypeface(Fonts.getRobotoRegular(this));
        mBalanceValue.setTypeface(Fonts.getRobotoRegular(this));
        mMaxValue.setTypeface(Fonts.getRobotoRegular(this));
        Qty.setTypeface(Fonts.getRobotoRegular(this));
        mBuyStock.setTypeface(Fonts.getRobotoRegular(this));
        mLoadingData.setTypeface(Fonts.getRobotoRegular(this));
        mInsufficientFundsText.setTypeface(Fonts.getRobotoBold(this));
        multiply.setTypeface(Fonts.getRobotoBold(this));
        equals.setTypeface(Fonts.getRobotoBold(this));

        // Set before the text watcher is attached, so it does not update the total;
        // populateStockData fills that in once the price is known.
        mBalanceValue.setText("1");

        // The balance text is the bank only when a user row exists. It is reused in the
        // insufficient-funds message.
        if (!UserDAO.isTableEmpty(this)) {
            mAccountBalanceText = getString(R.string.account_balance_value, NumberUtil.RoundTo2DecimalsString(UserDAO.getData(this).getBank()));
        } else {
            mAccountBalanceText = getString(R.string.not_available);
        }
        accountBalance.setText(getString(R.string.account_balance_wth_value, mAccountBalanceText));

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            mStock = extras.getString("stockSymbol");
            mBuy = extras.getBoolean("BuySellStock");
        }

        // With no extras mBuy is false, so the sell title and background are shown.
        if (mBuy) {
            mBuyStockTitle.setText(getString(R.string.buy_stock_title, mStock));
            mBuyStock.setText(R.string.buy_stock);
            mBuyStock.setBackground(getResources().getDrawable(R.drawable.round_corners_buy_stock_footer));
        } else {
            mBuyStockTitle.setText(getString(R.string.sell_stock_title, mStock));
            mBuyStock.setText(R.string.sell_stock);
            mBuyStock.setBackground(getResources().getDrawable(R.drawable.round_corners_sell_stock_footer));
        }

        StockData stockData = null;

        // An empty user table means logged out; populateStockData(null) then shows the login
        // prompt and makes no server call.
        if (UserDAO.isTableEmpty(this)) {
            populateStockData(stockData);
        } else {
            if (extras != null) {
                // Only the first element is used; a logged-in caller must supply the "stock" list
                // with at least one item.
                ArrayList<StockData> stocks = extras.getParcelableArrayList("stock");
                stockData = stocks.get(0);
                populateStockData(stockData);
            }
        }

        mBalanceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic progress changes also rewrite the text and
                // fire the watcher, which sets the same progress back and so does not loop.
                mBalanceValue.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mBalanceValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Keep the cursor at the end of the entered quantity
                String input = editable.toString();
                // Posted so the cursor moves after the edit has been applied; any failure to move
                // it is ignored.
                mBalanceValue.post(new Runnable() {
                    @Override public void run() {
                        try {
                            mBalanceValue.setSelection(input.length());
                        } catch (Exception e) {

                        }
                    }
                });

                int value = 0;

                // An empty field counts as quantity 0 for the seekbar and total.
                if (TextUtils.isEmpty(input)) {
                    value = 0;
                } else {
                    value = Integer.parseInt(input);
                }

                UserData userData = UserDAO.getData(AddstockModalActivity.this);
                // When buying, the button stays enabled when one share costs more than the bank,
                // even at quantity 0, so the click can open the bank screen. Otherwise it needs a
                // non-zero quantity.
                mBuyStock.setEnabled(mBuy && mPrice > userData.getBank() || !TextUtils.isEmpty(input) && Integer.parseInt(input) != 0);

                mBalanceSeekbar.setProgress(value);
                // For example, quantity 3 at price 12.5 gives a total of 37.5, shown rounded to
                // two decimals.
                double maxValue = value * mPrice;
                mMaxValue.setText(getString(R.string.account_balance_value, NumberUtil.RoundTo2DecimalsString(maxValue)));
            }
        });

        // Inflated once and reused for the confirmation toast of every trade from this modal.
        mToastText = (TextView)View.inflate(this, R.layout.toasty, null);
        mToastText.setTypeface(Fonts.getRobotoRegular(this));

        if (mBuy) {
            mToastText.setBackgroundColor(getResources().getColor(R.color.buy_stock_bg));
        } else {
            mToastText.setBackgroundColor(getResources().getColor(R.color.sell_stock_bg));
        }


        mBuyStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UserDAO.isTableEmpty(AddstockModalActivity.this)) {
                    // A logged-out click stops the leaderboard socket through the service, then
                    // opens login with the back stack cleared.
                    Intent serviceIntent = new Intent(AddstockModalActivity.this, LeaderboardService.class);
                    serviceIntent.putExtra(LeaderboardService.STOP_SOCKET, true);
                    startService(serviceIntent);

                    Intent loginIntent = new Intent(AddstockModalActivity.this, LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(loginIntent);
                } else {
                    // Checked before the market state, so a buyer who cannot afford one share goes
                    // to the bank screen even when the market is open.
                    if (mBuy && mPrice > UserDAO.getData(AddstockModalActivity.this).getBank()) {
                        IntentContract.bankIntent(AddstockModalActivity.this);
                    } else if (!mIsMarketOpen) {
                        finish();
                    } else {
                        // The quantity is sent positive here for both buy and sell; mBuy tells
                        // ApiHelper which trade to make.
                        int qty = Integer.parseInt(mBalanceValue.getText().toString());

                        if (mBuy) {
                            AnalyticsHelper.buyStockEvent(AddstockModalActivity.this, mStock, mPrice, qty);
                        } else {
                            AnalyticsHelper.sellStockEvent(AddstockModalActivity.this, mStock, mPrice, qty);
                        }

                        StockData stockData = new StockData();
                        stockData.setSymbol(mStock);
                        stockData.setLastTradePriceOnly(mPrice);
                        stockData.setQuantity(qty);
                        ApiHelper.getInstance().buyStock(getApplicationContext(), stockData, mBuy, new Callback<BuySellStock>() {
                            @Override
                            public void success(BuySellStock buySellStock, Response response) {
                                // Only a successful trade overwrites the bank with the server's
                                // balance; failures and unsuccessful trades leave the local value
                                // alone.
                                if (buySellStock.getTradeSuccess()) {
                                    UserData userData = UserDAO.getData(AddstockModalActivity.this);
                                    userData.setBank(buySellStock.getNewBalance());
                                    UserDAO.syncDb(AddstockModalActivity.this, userData);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
                        // Runs right after sending the request, without waiting for its reply, so
                        // the local holdings and bank change even if the server trade fails; a
                        // later successful reply replaces the bank set here.
                        handleTransaction();
                    }
                }
            }
        });

    }

    /**
     * A null stock gives the logged-out state. Otherwise the market status is fetched, and the
     * button becomes visible only once a reply or a failure arrives.
     */
    public void populateStockData(StockData stockData) {

        if (stockData == null) {
            mInsufficientFundsText.setVisibility(View.VISIBLE);
            mInsufficientFundsText.setText(R.string.logged_out_desc);
            mBuyStock.setText(R.string.login);
            mBuyStockTitle.setText(R.string.logged_out);

            mLoadingData.setVisibility(View.GONE);
            mBuyStock.setVisibility(View.VISIBLE);

        } else {

            API api = new APIService().getAPI();
            api.getMarketStatus(new Callback<MarketOpenData>() {
                @Override
                public void success(MarketOpenData marketOpenData, Response response) {
                    mIsMarketOpen = marketOpenData.getOpen();

                    if (!mIsMarketOpen) {
                        mInsufficientFundsText.setVisibility(View.VISIBLE);
                        mInsufficientFundsText.setText(R.string.market_closer_error);

                        mBuyStock.setText(android.R.string.ok);
                        mBuyStockTitle.setText(R.string.market_closed_title);

                        mLoadingData.setVisibility(View.GONE);
                        mBuyStock.setVisibility(View.VISIBLE);

                    } else {
                        // The price is taken from the intent's stock data, not from the status
                        // reply.
                        mPrice = stockData.getLastTradePriceOnly();
                        UserData userData = UserDAO.getData(AddstockModalActivity.this);
                        double balance = userData.getBank();
                        double minValue = NumberUtil.RoundTo2Decimals(mPrice);
                        String accountBalanceMinValue = getString(R.string.account_balance_value, NumberUtil.RoundTo2DecimalsString(minValue));

                        if (mBuy) {
                            // The message shows the bank text, the symbol and the cost of one
                            // share.
                            if (mPrice > balance) { // Price of buying one of stock value
                                mInsufficientFundsText.setVisibility(View.VISIBLE);
                                mInsufficientFundsText.setText(getString(R.string.insufficient_funds_value, mAccountBalanceText, mStock, accountBalanceMinValue));
                                mBuyStock.setText(R.string.buy_more_funds);
                                mBuyStockTitle.setText(R.string.insufficient_funds_title);
                            } else {
                                mStockPurchaseContainer.setVisibility(View.VISIBLE);
                                mBuyStockTitle.setText(getString(R.string.buy_stock_title, mStock) + " ($" + mPrice + ")");
                            }

                            // Maximum quantity is the number of whole shares the bank covers, e.g.
                            // bank 1000 at price 300 gives 3; it is 0 when one share costs more
                            // than the bank.
                            mBalanceSeekbar.setMax((int) (balance / mPrice));
                            // The same limit is applied to typed input, so the field cannot exceed
                            // what the seekbar allows.
                            mBalanceValue.setFilters( new InputFilter[]{ new InputFilterMinMax("0", String.valueOf((int) (balance / mPrice))) });

                        } else {
                            mStockPurchaseContainer.setVisibility(View.VISIBLE);

                            // The sell limit is the quantity held in the local stock table for
                            // this symbol.
                            StockData intentStockData = StockDAO.getStock(AddstockModalActivity.this, mStock);

                            mBalanceSeekbar.setMax(intentStockData.getQuantity());
                            mBalanceValue.setFilters( new InputFilter[]{ new InputFilterMinMax("0", String.valueOf(intentStockData.getQuantity())) });
                            mBuyStockTitle.setText(getString(R.string.sell_stock_title, mStock) + " ($" + mPrice + ")");
                        }

                        mMinValue.setText(getString(R.string.account_balance_value, NumberUtil.RoundTo2DecimalsString(minValue)));
                        // Progress 1 fires the seekbar listener, which writes the quantity text
                        // and runs the watcher.
                        mBalanceSeekbar.setProgress(1);
                        // Uses the progress actually stored, which the seekbar clamps to its
                        // maximum, so the total reads 0 when the maximum is 0.
                        mMaxValue.setText(getString(R.string.account_balance_value, NumberUtil.RoundTo2DecimalsString(mBalanceSeekbar.getProgress() * mPrice)));

                        mLoadingData.setVisibility(View.GONE);
                        mBuyStock.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // With mIsMarketOpen still false, the button just closes the modal.
                    mInsufficientFundsText.setVisibility(View.VISIBLE);
                    mInsufficientFundsText.setText(R.string.server_error);
                    mBuyStock.setText(android.R.string.ok);

                    mLoadingData.setVisibility(View.GONE);
                    mBuyStock.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void handleTransaction() {
        // Hides the keyboard before leaving this screen.
        dismissKeyboard(mBalanceValue);

        int qty = Integer.parseInt(mBalanceValue.getText().toString());

        StockData stockData = new StockData();
        stockData.setSymbol(mStock);
        // Selling is recorded as a negative quantity
        if (!mBuy) {
            // For example, selling 2 shares stores quantity -2, which handleTransaction also uses
            // for the bank change.
            qty = -qty;
        }
        stockData.setQuantity(qty);

        if (mBuy) {
            mToastText.setText(getString(R.string.bought_stock_title, mStock));
            // Only buys carry a purchase price; sells send just the symbol and the negative
            // quantity.
            stockData.setPriceBought(mPrice);
        } else {
            mToastText.setText(getString(R.string.sold_stock_title, mStock));
        }

        // Updates the local holdings table with the signed quantity.
        StockDAO.buyOrSellStock(AddstockModalActivity.this, stockData);

        UserData userData = UserDAO.getData(this);
        // Buying 2 at 50 subtracts 100; selling 2 gives qty -2 and adds 100.
        userData.setBank(userData.getBank() - (qty * mPrice));
        UserDAO.syncDb(AddstockModalActivity.this, userData);

        Toast toast = new Toast(this);
        toast.setView(mToastText);
        // FILL_HORIZONTAL stretches the custom toast view across the screen.
        toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

        // Opens TutorialActivity with the back stack cleared, so the modal is not returned to.
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void dismissKeyboard(EditText editText) {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so it needs a field attached to this window.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen view on every resume, not just on first creation.
        AnalyticsHelper.addStockModalScreen(this);
    }

}
