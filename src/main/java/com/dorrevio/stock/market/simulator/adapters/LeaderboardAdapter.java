/*
 * Shows leaderboard entries as ranked rows, one per list item, in the order of the given list.
 * getView inflates a row layout once, caches its four text views with their fonts in a holder kept
 * as the view tag, and on reuse rewrites only the rank, name and result. The rank is the row
 * position plus one, so rows appear in list order and nothing is sorted here. setLeaderboardData
 * swaps the whole list and triggers a redraw.
 */
package com.dorrevio.stock.market.simulator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.R;
import com.dorrevio.stock.market.simulator.api.types.LeaderboardData;
import com.dorrevio.stock.market.simulator.fonts.Fonts;
import com.dorrevio.stock.market.simulator.utils.NumberUtil;

import java.util.List;

public class LeaderboardAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<LeaderboardData> mLeaderboardData;

    public LeaderboardAdapter(Context context, List<LeaderboardData> data) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mLeaderboardData = data;
    }

    @Override
    public int getCount() {
        return mLeaderboardData.size();
    }

    @Override
    public Object getItem(int position) {
        return mLeaderboardData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow an entry when the list is swapped.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.leaderboard_score_row,
                    parent, false);
            viewHolder = new RankViewHolder();
            viewHolder.leaderboardScore = (TextView) convertView
                    .findViewById(R.id.leaderboard_score);
            viewHolder.leaderboardName = (TextView) convertView
                    .findViewById(R.id.leaderboard_name);
            // leaderboardWorthTitle gets only a font here; its text comes from the layout.
            viewHolder.leaderboardWorthTitle = (TextView) convertView
                    .findViewById(R.id.leaderboard_worth_title);
            viewHolder.leaderboardWorthValue = (TextView) convertView
                    .findViewById(R.id.leaderboard_worth_value);

            // Fonts are applied only when a row is first inflated, and recycled rows keep them.
            viewHolder.leaderboardScore.setTypeface(Fonts
                    .getRobotoRegular(mContext));
            viewHolder.leaderboardName.setTypeface(Fonts
                    .getRobotoRegular(mContext));
            viewHolder.leaderboardWorthTitle.setTypeface(Fonts
                    .getRobotoLight(mContext));
            viewHolder.leaderboardWorthValue.setTypeface(Fonts
                    .getRobotoRegular(mContext));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RankViewHolder) convertView.getTag();
        }

        LeaderboardData data = mLeaderboardData.get(position);

        // The rank comes from the position, not from the data: position 0 shows "1".
        viewHolder.leaderboardScore.setText("" + (position + 1));

        // The id is expected as "prefix::name", and only the part after the first "::" is shown.
        // Without "::" the name is left empty, so a recycled row drops the previous row's name.
        String[] name = data.getId().split("::");
        viewHolder.leaderboardName.setText(name.length > 1 ? name[1] : "");

        // Only a strictly positive result gets a "+" prefix and green; zero falls into the else
        // branch and is shown in red without a sign.
        if (data.getResult() > 0) {
            // The rounded value is inserted into the account balance format string.
            viewHolder.leaderboardWorthValue.setText(mContext.getString(
                    R.string.account_balance_value, "+"
                            + NumberUtil.RoundTo2DecimalsString(data
                                    .getResult())));
            viewHolder.leaderboardWorthValue.setTextColor(mContext
                    .getResources().getColor(R.color.green));
        } else {
            viewHolder.leaderboardWorthValue.setText(mContext.getString(
                    R.string.account_balance_value,
                    NumberUtil.RoundTo2DecimalsString(data.getResult())));
            viewHolder.leaderboardWorthValue.setTextColor(mContext
                    .getResources().getColor(R.color.red));
        }

        return convertView;
    }

    public void setLeaderboardData(List<LeaderboardData> data) {
        mLeaderboardData = data;
        notifyDataSetChanged();
    }

    /**
     * Holds a row's views so that findViewById runs once per inflated row.
     */
    private class RankViewHolder {
        TextView leaderboardScore;
        TextView leaderboardName;
        TextView leaderboardWorthTitle;
        TextView leaderboardWorthValue;
    }
}
