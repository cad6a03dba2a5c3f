/*
 * Lays out a stock detail screen as one list: a graph row, five detail rows, a news heading row,
 * then one row per news entry. getItemViewType maps each position to one of four sections. getView
 * builds or recovers that section's custom view through the convertView tag, then fills it from
 * the shared fields. The three setters replace the news list, the stock data or the graph URL and
 * ask the list to redraw, so the stock rows and the news can arrive in either order.
 */
package com.dorrevio.stock.market.simulator.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrevio.stock.market.simulator.api.types.NewsEntry;
import com.dorrevio.stock.market.simulator.api.types.StockData;
import com.dorrevio.stock.market.simulator.views.NewsTitle;
import com.dorrevio.stock.market.simulator.views.StockDetails;
import com.dorrevio.stock.market.simulator.views.StockGraph;
import com.dorrevio.stock.market.simulator.views.StockNews;

import java.util.List;

public class DetailAdapter extends BaseAdapter {

    /**
     * Section ids double as view type ids, so they must stay within 0 to getViewTypeCount() - 1.
     */
    private static final int SECTION_STOCK_GRAPH = 0;
    private static final int SECTION_STOCK_DETAILS = 1;
    private static final int SECTION_NEWS_TITLE = 2;
    private static final int SECTION_NEWS_DATA = 3;

    private Context mContext;
    private List<NewsEntry> mNewsData;
    private StockData mStockData;
    private String mStockGraphUrl;

    public DetailAdapter(Context context, List<NewsEntry> news) {
        mContext = context;
        mNewsData = news;
    }

    @Override
    public int getCount() {
        // Seven fixed rows (graph, five details, news title) come before the news rows, so three
        // news entries give a count of 10.
        return 7 + mNewsData.size();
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
    public int getViewTypeCount() {
        // Matches the four section ids; the list keeps a recycling pool per type, so a recycled
        // view has the class that the cast in getView expects.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return SECTION_STOCK_GRAPH;
        } else if (position >= 1 && position <= 5) {
            return SECTION_STOCK_DETAILS;
        } else if (position == 6) {
            return SECTION_NEWS_TITLE;
        } else {
            return SECTION_NEWS_DATA;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        StockGraph graph = null;
        // Indexed by position - 1, so the detail row at position 3 uses slot 2; the array is new
        // on each call, so only one slot is filled per call.
        StockDetails[] details = new StockDetails[5];
        NewsTitle title = null;
        StockNews news = null;

        //set the layout and references
        if (type == SECTION_STOCK_GRAPH) {
            if (convertView == null) {
                graph = new StockGraph(mContext);
                convertView = graph;
                convertView.setTag(graph);
            } else {
                graph = (StockGraph) convertView.getTag();
            }
        } else if (type == SECTION_STOCK_DETAILS) {
            if (convertView == null) {
                details[position - 1] = new StockDetails(mContext);
                convertView = details[position - 1];
                convertView.setTag(details[position - 1]);
            } else {
                details[position - 1] = (StockDetails) convertView.getTag();
            }
        } else if (type == SECTION_NEWS_TITLE) {
            if (convertView == null) {
                title = new NewsTitle(mContext);
                convertView = title;
                convertView.setTag(title);
            } else {
                title = (NewsTitle) convertView.getTag();
            }
        } else if (type == SECTION_NEWS_DATA) {
            if (convertView == null) {
                news = new StockNews(mContext);
                convertView = news;
                convertView.setTag(news);
            } else {
                news = (StockNews) convertView.getTag();
            }
        }

        //set the data
        if (type == SECTION_STOCK_GRAPH) {
            // Called even while the stock data or the URL is still null; the graph receives them
            // as they are.
            graph.setStockGrapData(mStockData, mStockGraphUrl);
        } else if (type == SECTION_STOCK_DETAILS) {
            // Until stock data arrives, a detail row is neither made visible nor filled and keeps
            // whatever state the view already has.
            if (mStockData != null) {
                details[position - 1].setVisibility(View.VISIBLE);
                // The index 0 to 4 tells the view which of the five detail rows it shows.
                details[position - 1].setStockDetailsData(position - 1, mStockData);
            }
        } else if (type == SECTION_NEWS_TITLE) {
            // The heading is shown only when there is at least one news entry.
            title.setVisible(mNewsData.size() > 0);
        } else if (type == SECTION_NEWS_DATA) {
            // News rows start after the seven fixed rows, so position 9 reads entry 2.
            news.setStockNewsData(mNewsData.get(position - 7));
        }

        return convertView;
    }

    public void setNewsData(List<NewsEntry> data) {
        mNewsData = data;
        notifyDataSetChanged();
    }

    public void setStockData(StockData data) {
        mStockData = data;
        notifyDataSetChanged();
    }

    public void setStockGraphUrl(String stockGraphUrl) {
        mStockGraphUrl = stockGraphUrl;
        notifyDataSetChanged();
    }
}
