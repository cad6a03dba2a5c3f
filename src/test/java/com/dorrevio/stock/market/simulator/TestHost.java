package com.dorrevio.stock.market.simulator;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.dorrevio.stock.market.simulator.api.APIService;
import com.dorrevio.stock.market.simulator.api.types.BankAndRankData;
import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.providers.StockDAO;
import com.dorrevio.stock.market.simulator.providers.UserDAO;
import com.dorrevio.stock.market.simulator.ws.SocketService;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.integrations.BasePayload;
import com.squareup.picasso.Picasso;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.server.GameServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run (what a device and its user give the app), shared by the tests and the
 * start: the server stand-in, granted permissions, the known splash video, the running task, a
 * Segment library that also tells what reached it, a fresh process's quote stream, and waiting
 * for callbacks.
 */
public final class TestHost {

    /**
     * What reached Segment's library, as it hands each event on.
     */
    public static final List<String> segmentEvents = Collections.synchronizedList(new ArrayList<>());

    private TestHost() {
    }

    public static Application prepare() {
        try {
            GameServer.start();
        } catch (IOException e) {
            // Another class loader of this JVM already serves on these ports.
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        Uri splash = Uri.parse("android.resource://" + app.getPackageName() + "/raw/splashfade");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, splash), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, TutorialActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Each test starts like a new process: the image loader and analytics singletons, whose
        // threads ended with the previous test, are made anew, and no quote stream is open.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        Analytics analytics = ReflectionHelpers.getStaticField(Analytics.class, "singleton");
        ReflectionHelpers.setStaticField(Analytics.class, "singleton", null);
        if (analytics != null) {
            analytics.shutdown();
        }
        segmentEvents.clear();
        Analytics.setSingletonInstance(new Analytics.Builder(app, app.getString(R.string.analytics_write_key))
                .middleware(chain -> {
                    BasePayload payload = chain.payload();
                    segmentEvents.add(payload.type() + " " + (payload.type() == BasePayload.Type.track
                            ? payload.getString("event") : payload.getString("name")));
                    chain.proceed(chain.payload());
                }).build());
        if (SocketService._webSocket != null) {
            SocketService._webSocket.close();
            SocketService._webSocket = null;
        }
        SocketService.isConnected = false;
        return app;
    }

    /**
     * Runs the main looper, a little clock time at a go, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static String http(String method, String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    System.getProperty(APIService.ENDPOINT, APIService.DEFAULT_ENDPOINT) + path).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A new player on the server for the token.
     */
    public static UserData serverLogin(String token) {
        return new Gson().fromJson(http("POST", "/account/v1/login", "{\"accessToken\":\"" + token + "\"}"), UserData.class);
    }

    /**
     * A new player on the server, stored as the logged-in user.
     */
    public static UserData logIn(Context context) {
        UserData user = serverLogin("test-" + UUID.randomUUID());
        UserDAO.createNewDBEntry(context, user);
        return user;
    }

    public static StockData quote(String symbol) {
        return new Gson().fromJson(http("GET", "/stocks/v1/quote?quotes=" + symbol, null), StockData[].class)[0];
    }

    public static double serverBank(UserData user) {
        return new Gson().fromJson(http("GET", "/account/v1/me/" + user.getId(), null), BankAndRankData.class).getBank();
    }

    /**
     * A trade in the stock table, as the buy and sell screen records it.
     */
    public static void hold(Context context, String symbol, int quantity, double price) {
        StockData stock = new StockData();
        stock.setSymbol(symbol);
        stock.setQuantity(quantity);
        stock.setPriceBought(price);
        StockDAO.buyOrSellStock(context, stock);
    }

    public static void trade(UserData user, String path, String ticker, int amount, double price) {
        http("POST", "/stocks/v1/" + path, "{\"apiKey\":\"" + user.getApiKey() + "\",\"userID\":\"" + user.getId()
                + "\",\"ticker\":\"" + ticker + "\",\"amount\":\"" + amount + "\",\"currentPrice\":\"" + price + "\"}");
    }
}
