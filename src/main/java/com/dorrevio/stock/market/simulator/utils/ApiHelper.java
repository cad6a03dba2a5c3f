/*
 * Wraps the API calls that need credentials: it fills in the stored user's api key and id and
 * sends request bodies as JSON strings. One lazily built instance shares a single API object.
 * login chains a Facebook sign-in into the server's user lookup. buyStock and purchaseFunds read
 * the user from UserDAO and pass server results straight to the caller's callback.
 */
package com.dorrevio.stock.market.simulator.utils;

import android.app.Activity;
import android.content.Context;

import com.dorrevio.stock.market.simulator.api.API;
import com.dorrevio.stock.market.simulator.api.APIService;
import com.dorrevio.stock.market.simulator.api.types.BuySellStock;
import com.dorrevio.stock.market.simulator.api.types.PurchaseFundsResponse;
import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.listeners.FacebookLoginListener;
import com.dorrevio.stock.market.simulator.providers.UserDAO;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApiHelper {
    private static ApiHelper INSTANCE;
    private static API sApi;

    public static ApiHelper getInstance() {
        if(INSTANCE == null) {
            // The API object is created together with the first instance, and every later
            // getInstance call reuses it.
            sApi = new APIService().getAPI();
            INSTANCE = new ApiHelper();
        }
        return INSTANCE;
    }

    private ApiHelper() {

    }

    public void login(Activity activity, final Callback<UserData> callback) {
        FacebookUtil.handleFacebookLogin(activity, new FacebookLoginListener() {
            @Override
            public void onLoginSuccess(String fbAccessToken) {
                // Reached only after Facebook reports a successful login. The access token is
                // exchanged for the server's user data, and the outcome is forwarded unchanged.
                // This method does not store the user locally.
                sApi.getUserData(getJsonRepresentation("accessToken", fbAccessToken), new Callback<UserData>() {
                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }

                    @Override
                    public void success(UserData userData, Response res) {
                        callback.success(userData, res);
                    }
                });
            }
        });
    }

    public void buyStock(Context cx, StockData data, boolean isBuy, final Callback<BuySellStock> callback) {
        // Requires a stored user row, because getData returns null when there is none and userData
        // is dereferenced below.
        UserData userData = UserDAO.getData(cx);
        // Both branches send the same body; isBuy only chooses between the buy and sell endpoints.
        // Numbers are sent as strings, so a quantity of 10 and a price of 21.5 become "10" and
        // "21.5".
        if(isBuy) {
            sApi.buyStock(getJsonRepresentation("apiKey", userData.getApiKey(), "userID", userData.getId(), "ticker",
                    data.getSymbol(), "amount", "" + data.getQuantity(), "currentPrice", "" + data.getLastTradePriceOnly()), new Callback<BuySellStock>(){
                @Override
                public void success(BuySellStock buySellStock, Response response) {
                    callback.success(buySellStock, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.failure(error);
                }
            });
        } else {
            sApi.sellStock(getJsonRepresentation("apiKey", userData.getApiKey(), "userID", userData.getId(), "ticker",
                    data.getSymbol(), "amount", "" + data.getQuantity(), "currentPrice", "" + data.getLastTradePriceOnly()), new Callback<BuySellStock>(){
                @Override
                public void success(BuySellStock buySellStock, Response response) {
                    callback.success(buySellStock, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.failure(error);
                }
            });
        }
    }

    public void purchaseFunds(Context cx, String sku, String token, Callback<PurchaseFundsResponse> response) {
        UserData userData = UserDAO.getData(cx);
        // Sends the product id (sku), the purchase token and this app's package name along with
        // the user's credentials. The caller's callback receives the server reply directly.
        sApi.purchaseFunds(getJsonRepresentation("apiKey", userData.getApiKey(), "userID", userData.getId(), "productID", sku,
                        "token", token, "packageName", cx.getPackageName()), response);
    }

    /**
     * Builds a JSON object from alternating keys and values, and every value is a string. For
     * example, ("apiKey","k","userID","7") gives {"apiKey":"k","userID":"7"}. An odd count throws
     * IllegalArgumentException, and a repeated key overwrites the earlier value.
     */
    private TypedJsonString getJsonRepresentation(String...keyvaluepairs) {
        if(keyvaluepairs != null && keyvaluepairs.length % 2 != 0) {
            throw new IllegalArgumentException("keyvaluepairs should be even in length");
        }

        JSONObject obj = new JSONObject();

        for(int i = 0; i < keyvaluepairs.length; i+=2) {
            try {
                // A pair that JSONObject rejects with a JSONException is logged and skipped, and
                // the remaining pairs are still added.
                obj.put(keyvaluepairs[i], keyvaluepairs[i+1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return new TypedJsonString(obj.toString());
    }
}
