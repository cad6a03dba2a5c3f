/*
 * Shows stock search results as rows with name, symbol, exchange and type. getView inflates a row
 * once and stores its four text views in a holder tag with fonts applied. It refills all four
 * texts on every call, so a reused row never keeps the previous result's values. setResultSet
 * replaces the results and redraws, and getStock returns the result behind a position, since
 * getItem gives null.
 */
package com.dorrevio.stock.market.simulator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.R;
import com.dorrevio.stock.market.simulator.api.types.QueryResult;
import com.dorrevio.stock.market.simulator.fonts.Fonts;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<QueryResult> mResultSet;

    public SearchAdapter(Context context, List<QueryResult> resultSet) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mResultSet = resultSet;
    }

    @Override
    public int getCount() {
        return mResultSet.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, so callers reach a result through getStock instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.search_item, parent, false);
            viewHolder = new SearchViewHolder();
            viewHolder.stockName = (TextView) convertView
                    .findViewById(R.id.stock_name);
            viewHolder.stockSymbol = (TextView) convertView
                    .findViewById(R.id.stock_symbol);
            viewHolder.stockExchDisp = (TextView) convertView
                    .findViewById(R.id.stock_exch_disp);
            viewHolder.stockTypeDisp = (TextView) convertView
                    .findViewById(R.id.stock_type_disp);

            // Name, exchange and type share the medium font and the symbol uses the light one;
            // fonts are set only at inflate time.
            viewHolder.stockName.setTypeface(Fonts
                    .getRobotoMedium(mContext));
            viewHolder.stockSymbol.setTypeface(Fonts
                    .getRobotoLight(mContext));
            viewHolder.stockExchDisp.setTypeface(Fonts
                    .getRobotoMedium(mContext));
            viewHolder.stockTypeDisp.setTypeface(Fonts
                    .getRobotoMedium(mContext));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchViewHolder) convertView.getTag();
        }

        // Each get(position) reads the current list, so a setResultSet between draws is picked up
        // on the next getView.
        viewHolder.stockName.setText(mResultSet.get(position).getName());
        viewHolder.stockSymbol.setText(mResultSet.get(position).getSymbol());
        viewHolder.stockExchDisp.setText(mResultSet.get(position).getExchDisp());
        viewHolder.stockTypeDisp.setText(mResultSet.get(position)
                .getTypeDisp());

        return convertView;
    }

    public void setResultSet(List<QueryResult> resultSet) {
        mResultSet = resultSet;
        notifyDataSetChanged();
    }

    /**
     * pos must be from 0 to getCount() - 1, as for any list index.
     */
    public QueryResult getStock(int pos) {
        return mResultSet.get(pos);
    }

    private class SearchViewHolder {
        TextView stockName;
        TextView stockSymbol;
        TextView stockExchDisp;
        TextView stockTypeDisp;
    }
}
