/*
 * A header view showing the current user's name, leaderboard rank and bank balance, all read from
 * UserDAO. Every constructor runs setup, which inflates the layout, keeps the three value
 * TextViews, sets the fonts and fills them once. Callers call refreshUserData again to redraw
 * after the stored user data changes, because nothing here watches for changes.
 */
package com.dorrevio.stock.market.simulator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.R;
import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.fonts.Fonts;
import com.dorrevio.stock.market.simulator.providers.UserDAO;
import com.dorrevio.stock.market.simulator.utils.NumberUtil;

public class HeaderStatus extends LinearLayout {

    private TextView mPlayerName;
    private TextView mPlayerRankValue;
    private TextView mPlayerBalanceValue;

    public HeaderStatus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    public HeaderStatus(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public HeaderStatus(Context context) {
        super(context);

        setup();
    }

    /**
     * Inflates before the findViewById lookups, since the TextViews exist only once header_status
     * has been added as this view's children.
     */
    private void setup() {
        inflate(getContext(), R.layout.header_status, this);

        mPlayerName = (TextView) findViewById(R.id.player_name);
        TextView playerRankTitle = (TextView) findViewById(R.id.player_rank_title);
        mPlayerRankValue = (TextView) findViewById(R.id.player_rank_value);
        TextView playerBalanceTitle = (TextView) findViewById(R.id.player_balance_title);
        mPlayerBalanceValue = (TextView) findViewById(R.id.player_balance_value);

        mPlayerName.setTypeface(Fonts.getRobotoRegular(getContext()));
        mPlayerRankValue.setTypeface(Fonts.getRobotoRegular(getContext()));
        mPlayerBalanceValue.setTypeface(Fonts.getRobotoRegular(getContext()));

        playerRankTitle.setTypeface(Fonts.getRobotoLight(getContext()));
        playerBalanceTitle.setTypeface(Fonts.getRobotoLight(getContext()));

        // Fills the fields straight away so the header never appears with the layout's placeholder
        // text.
        refreshUserData();
    }

    /**
     * Reads UserDAO on every call instead of caching it, so each refresh shows the latest stored
     * values. A null result means no user is stored, and the guest texts are shown.
     */
    public void refreshUserData() {
        UserData userData = UserDAO.getData(getContext());

        if (userData != null) {
            mPlayerName.setText(userData.getName());
            // A negative rank is treated as unranked. Otherwise the stored rank has 1 added for
            // display, so a stored 0 shows as 1 and a stored 41 shows as 42.
            if (userData.getRank() >= 0) {
                mPlayerRankValue.setText(NumberUtil.formatLong(userData.getRank() + 1));
            } else {
                mPlayerRankValue.setText("No Rank");
            }
            // The balance is rounded to two decimals and then placed into the
            // account_balance_value format string.
            mPlayerBalanceValue.setText(getContext().getString(R.string.account_balance_value,
                    NumberUtil.RoundTo2DecimalsString(userData.getBank())));
        } else {
            mPlayerName.setText(R.string.guest_user);
            mPlayerRankValue.setText(R.string.not_available);
            mPlayerBalanceValue.setText(R.string.not_available);
        }
    }
}
