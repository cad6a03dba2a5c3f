/*
 * A header bar whose three icons each start an activity: the leaderboard, stock search or the
 * bank. setup runs from every constructor, inflates header_view and attaches a click listener to
 * each icon. The bank icon is hidden when UserDAO reports its table empty.
 */
package com.dorrevio.stock.market.simulator.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrevio.stock.market.simulator.BankActivity;
import com.dorrevio.stock.market.simulator.LeaderboardActivity;
import com.dorrevio.stock.market.simulator.R;
import com.dorrevio.stock.market.simulator.SearchActivity;
import com.dorrevio.stock.market.simulator.providers.UserDAO;

public class HeaderView extends LinearLayout {

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public HeaderView(Context context) {
        super(context);

        setup();
    }

    private void setup() {
        inflate(getContext(), R.layout.header_view, this);

        ImageView leaderboard = (ImageView) findViewById(R.id.leaderboard);
        ImageView addStock = (ImageView) findViewById(R.id.addstock);
        ImageView bank = (ImageView) findViewById(R.id.bank);

        // The check runs only once, when the view is built, so a user stored later does not reveal
        // the icon until the header is created again. INVISIBLE keeps the icon's space, so the
        // other icons do not move.
        if (UserDAO.isTableEmpty(getContext())) {
            bank.setVisibility(View.INVISIBLE);
        }

        leaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity from the view's own context, which is the one the header was
                // inflated with.
                Intent i = new Intent(getContext(), LeaderboardActivity.class);
                getContext().startActivity(i);
            }
        });

        addStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), SearchActivity.class);
                getContext().startActivity(i);
            }
        });

        bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), BankActivity.class);
                getContext().startActivity(i);
            }
        });

    }

}
