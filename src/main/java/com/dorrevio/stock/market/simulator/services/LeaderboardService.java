/*
 * Keeps live quotes for the user's holdings and reports the user's net gain to the leaderboard
 * API. On creation it reconciles local holdings with the server portfolio, registers a receiver
 * for the "NetGain" broadcast, and schedules that broadcast to repeat about every fifteen minutes.
 * Quotes reach the shared mStocks map in two ways: socket broadcasts handled by mSocketReceiver
 * while the app is in the foreground, or a one-off API fetch when the alarm fires while it is not.
 * sendLeaderboardData combines those quotes with the stored holdings to compute and post the gain.
 */
package com.dorrevio.stock.market.simulator.services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dorrevio.stock.market.simulator.api.API;
import com.dorrevio.stock.market.simulator.api.APIService;
import com.dorrevio.stock.market.simulator.api.types.PortfolioData;
import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.providers.StockDAO;
import com.dorrevio.stock.market.simulator.providers.UserDAO;
import com.dorrevio.stock.market.simulator.utils.NumberUtil;
import com.dorrevio.stock.market.simulator.utils.StockUtil;
import com.dorrevio.stock.market.simulator.ws.SocketService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LeaderboardService extends Service {
    private API api;
    private UserData mUserData;
    /**
     * Latest quote per symbol. It is written from AsyncTask background threads and API callbacks
     * and read by sendLeaderboardData.
     */
    private ConcurrentHashMap<String, StockData> mStocks = new ConcurrentHashMap<String, StockData>();
    private List<StockData> mPortfolioDatas;
    private BroadcastReceiver receiver;

    /**
     * Keys of boolean intent extras read by onStartCommand.
     */
    public static final String STOP_SOCKET = "stop socket";
    public static final String SEND_NETGAIN = "send netgain";

    @Override
    public void onCreate() {
        super.onCreate();
        this.api = new APIService().getAPI();
        this.mUserData = UserDAO.getData(this);
        //Sync Db
        if(mUserData != null) {
            // Runs only when a user is stored. The server portfolio is handed to StockDAO.syncDb,
            // and a failed request leaves the local holdings as they are.
            api.getPortfolio(mUserData.getId(), new Callback<PortfolioData[]>() {
                @Override
                public void success(PortfolioData[] portfolioDatas, Response response) {
                    StockDAO.syncDb(getApplicationContext(), portfolioDatas);
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When the app is not in the foreground, mSocketReceiver stops the socket feed, so
                // mStocks may be stale. In that case quotes for all stored symbols are fetched
                // first, and the gain is sent afterwards.
                if (!isRunning(LeaderboardService.this)) {
                    api.getStockData(StockDAO.getMasterStockNames(LeaderboardService.this), new Callback<ArrayList<StockData>>() {
                        @Override
                        public void success(ArrayList<StockData> stockDatas, Response response) {
                            for (StockData stockData : stockDatas)
                                mStocks.put(stockData.getSymbol(), stockData);
                            sendLeaderboardData();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                } else
                    sendLeaderboardData();
            }
        };
        // Registered here and unregistered in onDestroy, so alarm ticks are acted on only while
        // the service exists.
        this.registerReceiver(receiver, new IntentFilter("NetGain"));
        //Set the interval to 15 min
        PendingIntent pintent = PendingIntent.getBroadcast(this, 0 , new Intent("NetGain"), 0);
        AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Calendar updateTime = Calendar.getInstance();
        // Only the minute field is changed, so the first trigger is minute 15 of the current hour
        // at the current seconds, which may already be past. Repeats then follow at the
        // fifteen-minute interval.
        updateTime.set(Calendar.MINUTE, 15);
        // Inexact, so the system may shift or batch the ticks.
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pintent);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean shouldStopSocket = false;
        boolean sendNetGain = false;
        // START_STICKY lets the system restart the service with a null intent; in that case both
        // flags stay false.
        if(intent != null) {
            shouldStopSocket = intent.getBooleanExtra(STOP_SOCKET, false);
            sendNetGain = intent.getBooleanExtra(SEND_NETGAIN, false);
        }
        if(!UserDAO.isTableEmpty(this) && sendNetGain)
            sendLeaderboardData();
        // A request to stop takes precedence. Otherwise the socket is started only when there is
        // none or it reports that it is not connected.
        if(shouldStopSocket) {
            stopSocket();
        } else if(SocketService._webSocket == null ||
                (SocketService._webSocket != null && !SocketService.isConnected)){
            StockUtil.listenToStocks(this);
            //Register to listen for stock data
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(mSocketReceiver, new IntentFilter("com.marketwolf.stock"));
        }
        return START_STICKY;
    }

    private void stopSocket() {
        if(SocketService._webSocket != null)
            SocketService._webSocket.close();
        // Clearing the shared static reference makes the next onStartCommand see no socket and
        // connect again.
        SocketService._webSocket = null;
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSocketReceiver);
    }

    private BroadcastReceiver mSocketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            AsyncTask<Void, Void, StockData> task = new AsyncTask<Void, Void, StockData>() {
                @Override
                protected StockData doInBackground(Void... params) {
                    StockData stockData = null;
                    // Runs on a background thread. If the app has left the foreground, the feed is
                    // shut down and null is returned, so no listener is called. Otherwise the JSON
                    // in the "stock" extra is parsed and stored under its symbol.
                    if(!isRunning(LeaderboardService.this)) {
                        stopSocket();
                    } else {
                        String stock = intent.getStringExtra("stock");
                        Gson gson = new Gson();
                        stockData = gson.fromJson(stock, StockData.class);
                        mStocks.put(stockData.getSymbol(), stockData);
                    }
                    return stockData;
                }

                @Override
                protected void onPostExecute(StockData stockData) {
                    super.onPostExecute(stockData);
                    // Runs on the main thread, so the registered listener receives each new quote
                    // there.
                    if(stockData != null && StockUtil.getStockDataListener() != null)
                        StockUtil.getStockDataListener().onNewStockData(stockData);
                }
            };
            task.execute();
        }
    };

    private void sendLeaderboardData() {
        mPortfolioDatas = StockDAO.getData(this);
        mUserData = UserDAO.getData(this);
        // Requires at least one stored holding and at least as many quotes as holdings. This check
        // compares counts only, not which symbols are present.
        if(mPortfolioDatas != null && mPortfolioDatas.size() > 0 && mPortfolioDatas.size() <= mStocks.size()) {
            double netgain = 0.0D;
            for(StockData myStock : mPortfolioDatas){
                try {
                    int amount = myStock.getQuantity();
                    // Gain is (last price - price bought) * quantity. 10 shares bought at 20.00,
                    // now 21.50, give 15.00. A holding with no quote throws here, and nothing is sent.
                    double diff = (mStocks.get(myStock.getSymbol()).getLastTradePriceOnly() * amount) - (myStock.getPriceBought() * amount);
                    netgain += diff;
                } catch (Exception e) {
                    return;
                }
            }
            // Example: gains of 15.0 and 4.123 sum to 19.123, which is rounded to 19.12 before
            // sending.
            netgain = NumberUtil.RoundTo2Decimals(netgain);
            if(mUserData != null) {
                // The leaderboard entry is identified as the uid, then "::", then the name; the
                // server's reply is ignored.
                api.sendNetGain(mUserData.getId() + "::" + mUserData.getName(), netgain, new Callback<StockData>() {
                    @Override
                    public void success(StockData stockData, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }
        }
    }

    public static boolean isRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the most recent task and returns true when its top activity belongs to
        // this app's package.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        ComponentName componentInfo = tasks.get(0).topActivity;
        if (componentInfo.getPackageName().equalsIgnoreCase(ctx.getPackageName()))
            return true;
        return false;
    }
}
