/*
 * Shows the portfolio screen: stocks stored in StockDAO in a drag-sortable list, or a tutorial
 * panel with shortcut images when the portfolio is empty. Each onResume fetches prices for the
 * stored stocks behind a blocking progress dialog. It also schedules a bank and rank sync for a
 * logged-in user, starts LeaderboardService, refreshes the header and checks whether the market is
 * open. Live price updates come through a StockUtil listener registered in onResume and removed in
 * onPause. The drag and drop listeners share enableRefresh, so no row is updated while a drag is
 * in progress, and a drop writes the new order to StockDAO and the adapter together.
 */
package com.dorrevio.stock.market.simulator;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.adapters.StockAdapter;
import com.dorrevio.stock.market.simulator.analytics.AnalyticsHelper;
import com.dorrevio.stock.market.simulator.api.API;
import com.dorrevio.stock.market.simulator.api.APIService;
import com.dorrevio.stock.market.simulator.api.types.BankAndRankData;
import com.dorrevio.stock.market.simulator.api.types.MarketOpenData;
import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.fonts.Fonts;
import com.dorrevio.stock.market.simulator.intents.IntentContract;
import com.dorrevio.stock.market.simulator.listeners.StockDataListener;
import com.dorrevio.stock.market.simulator.providers.StockDAO;
import com.dorrevio.stock.market.simulator.providers.UserDAO;
import com.dorrevio.stock.market.simulator.services.LeaderboardService;
import com.dorrevio.stock.market.simulator.utils.StockUtil;
import com.dorrevio.stock.market.simulator.utils.UserUtil;
import com.dorrevio.stock.market.simulator.views.HeaderStatus;
import com.localytics.android.Localytics;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TutorialActivity extends BaseActivity {

    private StockAdapter mStockAdapter;
    private ProgressDialog mProgressDialog;
    private HeaderStatus mHeaderStatus;
    private TextView mMarketStatus;
    private API mApi;
    /**
     * Taken from StockDAO and passed unchanged to getStockData as the list of stocks whose prices
     * are fetched.
     */
    private String mMasterStockList;
    /**
     * Becomes false when a drag starts and true again on drop; the live stock data listener checks
     * it before touching the adapter.
     */
    private boolean enableRefresh = true;

    private DragSortListView.DragListener onDrag = new DragSortListView.DragListener() {
        @Override
        public void drag(int from, int to) {
            // Pausing live refreshes keeps rows from changing underneath the row being dragged.
            enableRefresh = false;
        }
    };

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Equal positions mean the row was dropped where it started, so there is nothing to
            // reorder; otherwise the database and the adapter get the same move so they stay in
            // the same order.
            if (from != to) {
                StockDAO.reorderStocks(TutorialActivity.this, from, to);
                mStockAdapter.reorderStocks(from, to);
            }

            // Refresh is turned back on even for a drop that changed nothing.
            enableRefresh = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
        mApi = new APIService().getAPI();
        mProgressDialog = new ProgressDialog(this);
        LinearLayout tutorial = (LinearLayout) findViewById(R.id.tutorial);
        DragSortListView list = (DragSortListView) findViewById(R.id.list);
        mHeaderStatus = (HeaderStatus) findViewById(R.id.header_status);
        mMarketStatus = (TextView) findViewById(R.id.market_status);
        mMarketStatus.setTypeface(Fonts.getRobotoBold(this));

        /******
         * Create StockAdapter
         */
        mStockAdapter = new StockAdapter(TutorialActivity.this, StockDAO.getData(TutorialActivity.this));
        // This needs the views inflated by setContentView above, so it must run after it.
        setupTutorialLinks();

        list.setAdapter(mStockAdapter);
        list.setDropListener(onDrop);
        list.setDragListener(onDrag);

        DragSortController controller = new DragSortController(list);
        // A drag can start only from the stock_status view inside a row, which leaves taps
        // elsewhere free for item clicks.
        controller.setDragHandleId(R.id.stock_status);
        // Rows can be sorted but not removed by swiping.
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DRAG);

        list.setFloatViewManager(controller);
        list.setOnTouchListener(controller);
        list.setDragEnabled(true);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current stock list, which matches the order
                // after any drops.
                AnalyticsHelper.viewStockEvent(TutorialActivity.this, mStockAdapter.getStocks().get(position).getSymbol());
                IntentContract.DetailIntent(TutorialActivity.this, mStockAdapter.getStocks().get(position).getSymbol());
            }
        });

        // The choice between tutorial panel and list is made only here in onCreate and is not
        // checked again on resume.
        if (mStockAdapter.getStocks().isEmpty()) {
            tutorial.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            tutorial.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }

    }

    private void setupTutorialLinks() {
        final ImageView jitOne = (ImageView) findViewById(R.id.tutorial_jit_1);
        final ImageView jitTwo = (ImageView) findViewById(R.id.tutorial_jit_2);
        final ImageView jitThree = (ImageView) findViewById(R.id.tutorial_jit_3);

        // The bank shortcut appears only when a user row exists; INVISIBLE keeps its space in the
        // layout.
        jitThree.setVisibility(!UserDAO.isTableEmpty(this) ? View.VISIBLE : View.INVISIBLE);

        jitOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(TutorialActivity.this, SearchActivity.class);
                startActivity(i);
            }
        });

        jitTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(TutorialActivity.this, LeaderboardActivity.class);
                startActivity(i);
            }
        });

        jitThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(TutorialActivity.this, BankActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the listener registered in onResume, so price updates stop reaching the
        // adapter while the screen is paused.
        UserUtil.unregisterListener();
        StockUtil.unregisterStockDataListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ANALYTICS EVENT
        AnalyticsHelper.tutorialScreen(this);

        // LOCALYTICS SUPPORT
        Localytics.setPushDisabled(false);
        Localytics.registerPush("YOUR_GCM_SENDER_ID");

        // LOCALYTICS ANALYTICS
        Localytics.handlePushNotificationOpened(this.getIntent());

        // The whole stock list is read here only to test whether any stocks are stored.
        int size = StockDAO.getData(this).size();

        if (size > 0) {
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getString(R.string.loading_data, "your Portfolio"));
            // The dialog cannot be cancelled; both the success and the failure callback dismiss
            // it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Read again on each resume, so prices follow stocks added or moved since creation.
            mMasterStockList = StockDAO.getMasterStockNames(this);
            // The stock list is read again on every resume, so prices match stocks added or moved
            // since onCreate.
            mApi.getStockData(mMasterStockList, new Callback<ArrayList<StockData>>() {
                @Override
                public void success(ArrayList<StockData> stockDatas, Response response) {
                    // The fetched data replaces the adapter's stocks before the dialog closes.
                    mStockAdapter.initStocks(stockDatas);
                    mProgressDialog.dismiss();

                    // The first-time screen opens only when exactly one stock is returned and the
                    // user has not seen it yet.
                    if (stockDatas.size() == 1 && !UserUtil.hasSeenFTE(getApplication())) {
                        // FTE
                        Intent i = new Intent(getApplicationContext(), FTEActivity.class);
                        startActivity(i);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mProgressDialog.dismiss();
                }
            });
        }

        // Sync bank and rank of the logged-in user after a short delay
        if (!UserDAO.isTableEmpty(this)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The user id is read when the runnable runs, 5000 ms after resume, not when
                    // it is scheduled.
                    mApi.getBankAndRank(UserDAO.getData(TutorialActivity.this.getApplicationContext()).getId(), new Callback<BankAndRankData>() {
                        @Override
                        public void success(BankAndRankData bankAndRankData, Response response) {
                            // A fresh UserData carries only rank, bank and name from the response;
                            // its other fields keep their defaults.
                            UserData userData = new UserData();
                            userData.setRank(bankAndRankData.getRank());
                            userData.setBank(bankAndRankData.getBank());
                            userData.setName(bankAndRankData.getName());

                            UserDAO.syncDb(TutorialActivity.this, userData);
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                }
            }, 5000);

        }

        // The service is started again on every resume.
        startService(new Intent(this, LeaderboardService.class));

        mHeaderStatus.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 2000 ms after resume, on the header view's own queue.
                mHeaderStatus.refreshUserData();
            }
        }, 2000);

        mHeaderStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FTE
                AnalyticsHelper.viewHelpEvent(TutorialActivity.this);
                Intent i = new Intent(getApplicationContext(), FTEActivity.class);
                // Unlike the automatic launch in the price callback, this launch sets the reminder
                // extra to true.
                i.putExtra("reminder", true);
                startActivity(i);
            }
        });

        // A new listener is registered on each resume and removed in onPause.
        StockUtil.registerStockDataListener(new StockDataListener() {
            @Override
            public void onNewStockData(StockData stockData) {
                // Updates that arrive during a drag are dropped, not queued for later.
                if (enableRefresh) {
                    mStockAdapter.refreshStock(stockData);
                }
            }
        });

        // The banner shows only when the server reports the market closed; on failure its
        // visibility is left unchanged.
        mApi.getMarketStatus(new Callback<MarketOpenData>() {
            @Override
            public void success(MarketOpenData marketOpenData, Response response) {
                if (marketOpenData.getOpen()) {
                    mMarketStatus.setVisibility(View.GONE);
                } else {
                    mMarketStatus.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets onResume hand the newest push intent to Localytics.
        setIntent(intent);
    }
}
