/*
 * Declares the app's REST calls as a Retrofit 1 interface. Retrofit builds the implementation and
 * joins each path to the configured endpoint. Every method returns void and reports its parsed
 * result, or a failure, through its Callback argument. POST bodies arrive already serialized as
 * JSON in TypedJsonString, while GET calls fill {id}-style path segments and query parameters from
 * their arguments. Account calls live under /account/v1 and stock calls under /stocks/v1.
 */
package com.dorrevio.stock.market.simulator.api;

import com.dorrevio.stock.market.simulator.api.types.BankAndRankData;
import com.dorrevio.stock.market.simulator.api.types.BuySellStock;
import com.dorrevio.stock.market.simulator.api.types.LeaderboardData;
import com.dorrevio.stock.market.simulator.api.types.MarketOpenData;
import com.dorrevio.stock.market.simulator.api.types.MyLeaderboardData;
import com.dorrevio.stock.market.simulator.api.types.NewsData;
import com.dorrevio.stock.market.simulator.api.types.PackData;
import com.dorrevio.stock.market.simulator.api.types.PortfolioData;
import com.dorrevio.stock.market.simulator.api.types.PurchaseFundsResponse;
import com.dorrevio.stock.market.simulator.api.types.QueryResult;
import com.dorrevio.stock.market.simulator.api.types.StockChartData;
import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.utils.TypedJsonString;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface API {

    @POST("/account/v1/login")
    void getUserData(@Body TypedJsonString userData, Callback<UserData> userDataResponse);

    @POST("/account/v1/purchase")
    void purchaseFunds(@Body TypedJsonString packData, Callback<PurchaseFundsResponse> purchaseFundsResponse);

    @GET("/account/v1/me/{id}")
    void getBankAndRank(@Path("id") String userId, Callback<BankAndRankData> bankAndRankResponse);

    @GET("/account/v1/leaderboard")
    void getLeaderData(Callback<ArrayList<LeaderboardData>> leaderboardResponse);

    @GET("/account/v1/rank/{id}")
    void getMyLeaderData(@Path("id") String userId, Callback<MyLeaderboardData> myLeaderboardResponse);

    /**
     * Delivers the portfolio as an array, which is the form StockDAO.syncDb takes to rewrite the
     * local table.
     */
    @GET("/stocks/v1/portfolio/{id}")
    void getPortfolio(@Path("id") String userId, Callback<PortfolioData[]> portfolioDataResponse);

    @GET("/stocks/v1/packs")
    void getPricePacks(Callback<ArrayList<PackData>> pricePacksResponse);

    @GET("/stocks/v1/markethours")
    void getMarketStatus(Callback<MarketOpenData> marketOpenResponse);

    /**
     * quotes is sent unchanged as the quotes query value, so building any list format is up to the
     * caller.
     */
    @GET("/stocks/v1/quote")
    void getStockData(@Query("quotes") String quotes,
                      Callback<ArrayList<StockData>> stockDataResponse);

    @GET("/stocks/v1/chart/{id}")
    void getChart(@Path("id") String stock_id,
                  Callback<StockChartData> stockChartDataResponse);

    @GET("/stocks/v1/news/{stock_id}")
    void getStockNews(@Path("stock_id") String stock_id,
                      Callback<NewsData> stockNewsDataResponse);

    /**
     * The search text goes into the path, so Retrofit encodes it as a path segment rather than a
     * query value.
     */
    @GET("/stocks/v1/search/{id}")
    void searchStocks(@Path("id") String stock_query,
                      Callback<QueryResult[]> queryResponse);

    @POST("/stocks/v1/buyStock")
    void buyStock(@Body TypedJsonString stockData, Callback<BuySellStock> stockBuyResponse);

    @POST("/stocks/v1/sellStock")
    void sellStock(@Body TypedJsonString stockData, Callback<BuySellStock> sellStockResponse);

    /**
     * A GET that carries the net gain as a query parameter and answers with StockData.
     */
    @GET("/stocks/v1/portfolio/netgain/{id}")
    void sendNetGain(@Path("id") String userid,
                     @Query("netgain") Double netgain,
                     Callback<StockData> netGainResponse);

}
