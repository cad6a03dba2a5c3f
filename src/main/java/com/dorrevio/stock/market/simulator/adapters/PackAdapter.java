/*
 * Lists purchasable packs, each row showing an icon, title, description and price. getView
 * inflates a row once, caches its views in a holder kept as the tag, and on every call fills them
 * from the pack at that position. setResultSet replaces the list and redraws. getPack lets a
 * caller fetch the pack behind a tapped row, since getItem returns null.
 */
package com.dorrevio.stock.market.simulator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevio.stock.market.simulator.R;
import com.dorrevio.stock.market.simulator.api.types.PackData;

import java.util.List;

public class PackAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<PackData> mResultSet;

    public PackAdapter(Context context, List<PackData> resultSet) {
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
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bank_item, parent, false);
            viewHolder = new PackViewHolder();
            viewHolder.bankIcon = (ImageView) convertView
                    .findViewById(R.id.bank_icon);
            viewHolder.packTitle = (TextView) convertView
                    .findViewById(R.id.bank_item_title);
            viewHolder.packDescription = (TextView) convertView
                    .findViewById(R.id.bank_item_desc);
            viewHolder.packPrice = (TextView) convertView
                    .findViewById(R.id.bank_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PackViewHolder) convertView.getTag();
        }

        viewHolder.packTitle.setText(mResultSet.get(position).getName());
        viewHolder.packDescription.setText(mResultSet.get(position)
                .getDescription());
        // The price is shown as "$" followed by the value's default string form, with no rounding
        // or grouping.
        viewHolder.packPrice.setText("$" + mResultSet.get(position).getPrice());

        // The type is cast to int before comparing; 0 and 1 each pick their own icon, and any
        // other value, negatives included, gets the third.
        if ((int) mResultSet.get(position).getType() == 0) {
            viewHolder.bankIcon.setImageResource(R.drawable.packone);
        } else if ((int) mResultSet.get(position).getType() == 1) {
            viewHolder.bankIcon.setImageResource(R.drawable.packtwo);
        } else {
            viewHolder.bankIcon.setImageResource(R.drawable.packthree);
        }

        return convertView;
    }

    public void setResultSet(List<PackData> resultSet) {
        mResultSet = resultSet;
        notifyDataSetChanged();
    }

    /**
     * Reads the current list directly, so pos must be below getCount() or get throws
     * IndexOutOfBoundsException.
     */
    public PackData getPack(int pos) {
        return mResultSet.get(pos);
    }

    /**
     * Cached child views for one inflated row.
     */
    private class PackViewHolder {
        ImageView bankIcon;
        TextView packTitle;
        TextView packDescription;
        TextView packPrice;
    }
}
