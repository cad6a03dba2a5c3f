/*
 * Provides the stock search screen together with the user's cash balance. Every text change in the
 * search box sends a searchStocks request, whose results replace the list adapter's contents,
 * while a failed request empties the list. A trailing newline typed with Enter is stripped before
 * searching and the keyboard is hidden. Tapping a result hides the keyboard, logs an analytics
 * event and opens the detail screen for that symbol. The balance is read once in onCreate from
 * UserDAO and shows not_available when no user is stored.
 */
package com.dorrevio.stock.market.simulator;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.adapters.SearchAdapter;
import com.dorrevio.stock.market.simulator.analytics.AnalyticsHelper;
import com.dorrevio.stock.market.simulator.api.API;
import com.dorrevio.stock.market.simulator.api.APIService;
import com.dorrevio.stock.market.simulator.api.types.QueryResult;
import com.dorrevio.stock.market.simulator.fonts.Fonts;
import com.dorrevio.stock.market.simulator.intents.IntentContract;
import com.dorrevio.stock.market.simulator.providers.UserDAO;
import com.dorrevio.stock.market.simulator.utils.NumberUtil;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchActivity extends BaseActivity {

    /**
     * One client is kept and reused for every search request made by the text watcher.
     */
    private API api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        api = new APIService().getAPI();

        TextView accountBalanceTitle = (TextView) findViewById(R.id.balance_title);
        final TextView accountBalanceValue = (TextView) findViewById(R.id.balance_value);
        final EditText searchStock = (EditText) findViewById(R.id.stock_search);
        final ImageView clearText = (ImageView) findViewById(R.id.clear_text);
        accountBalanceTitle.setTypeface(Fonts.getRobotoLight(this));
        accountBalanceValue.setTypeface(Fonts.getRobotoRegular(this));

        // An empty user table means nobody is logged in, for example after the skip button on the
        // login screen.
        if (UserDAO.isTableEmpty(this)) {
            accountBalanceValue.setText(R.string.not_available);
        } else {
            // The bank value is converted to a double and rounded to two decimals by NumberUtil
            // before going into the formatted string.
            accountBalanceValue.setText(getString(R.string.account_balance_value,
                    NumberUtil.RoundTo2DecimalsString(UserDAO.getData(this).getBank().doubleValue())));
        }

        ListView searchListView = (ListView) findViewById(R.id.search_listview);

        /******
         * Create SearchAdapter
         */
        final SearchAdapter adapter = new SearchAdapter(this, new ArrayList<QueryResult>());
        // The adapter starts empty and is filled only by search callbacks, so the list is blank
        // until the first keystroke.
        searchListView.setAdapter(adapter);

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The keyboard is hidden before the detail screen opens, so it does not stay up
                // over the next screen.
                dismissKeyboard(searchStock);
                // The position indexes whatever result set the adapter holds at tap time.
                AnalyticsHelper.viewStockEvent(SearchActivity.this, adapter.getStock(position).getSymbol());
                IntentContract.DetailIntent(SearchActivity.this, adapter.getStock(position).getSymbol());
            }
        });

        searchStock.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable e) {
                String input = e.toString();
                // This is -1 for empty input, which is why the isEmpty check must come before
                // charAt.
                int lastCharIndex = input.length() - 1;

                // Example: typing Enter after AAPL gives "AAPL\n", with length 5 and lastCharIndex
                // 4; that character is '\n', so the text becomes "AAPL".
                if (!TextUtils.isEmpty(input) && input.charAt(lastCharIndex) == '\n') {

                    String validInput = input.substring(0, lastCharIndex);
                    // setText runs this watcher again with the trimmed text, and that nested call
                    // sends the search. It does not recurse further, since the text no longer ends
                    // in a newline.
                    searchStock.setText(validInput);
                    dismissKeyboard(searchStock);
                    // The return stops this outer pass from also searching the text that still
                    // ends in a newline.
                    return;
                }

                // ANALYTICS EVENT
                AnalyticsHelper.searchStockEvent(SearchActivity.this, e.toString());

                // A request goes out for every change, including the empty string left after the
                // clear button.
                api.searchStocks(e.toString(), new Callback<QueryResult[]>() {
                    @Override
                    public void success(QueryResult[] queryResults, Response response) {
                        adapter.setResultSet(Arrays.asList(queryResults));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the old results are dropped instead of being kept on screen.
                        adapter.setResultSet(new ArrayList<QueryResult>());
                    }
                });
            }
        });

        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also fires the text watcher, which sends a search for the empty string.
                searchStock.setText("");
            }
        });

    }

    private void dismissKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Flag 0 requests the hide without any extra conditions.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.searchScreen(this);
    }
}
