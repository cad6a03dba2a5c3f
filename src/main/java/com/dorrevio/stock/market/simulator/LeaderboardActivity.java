/*
 * Shows the server's leaderboard in a list. The adapter starts empty and is handed the entries
 * when getLeaderData succeeds. A failed request leaves it empty, with no message. Each resume logs
 * the screen.
 */
package com.dorrevio.stock.market.simulator;

import android.os.Bundle;
import android.widget.ListView;

import com.dorrevio.stock.market.simulator.adapters.LeaderboardAdapter;
import com.dorrevio.stock.market.simulator.analytics.AnalyticsHelper;
import com.dorrevio.stock.market.simulator.api.APIService;
import com.dorrevio.stock.market.simulator.api.types.LeaderboardData;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Players ranked by the net gain the server holds for them.
 */
public class LeaderboardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaderboard);

        ListView leaderboardList = (ListView) findViewById(R.id.leaderboard_list);
        // The empty list keeps the view valid before the answer arrives.
        final LeaderboardAdapter adapter = new LeaderboardAdapter(this, new ArrayList<LeaderboardData>());
        leaderboardList.setAdapter(adapter);

        new APIService().getAPI().getLeaderData(new Callback<ArrayList<LeaderboardData>>() {
            @Override
            public void success(ArrayList<LeaderboardData> leaderboardDatas, Response response) {
                // Entries are passed in the order the server sends them; no sorting happens here.
                adapter.setLeaderboardData(leaderboardDatas);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation.
        AnalyticsHelper.leaderboardScreen(this);
    }
}
