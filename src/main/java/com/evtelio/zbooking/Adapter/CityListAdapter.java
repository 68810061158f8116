/*
 * Feeds a PinnedHeaderListView with cities, search suggestions or guessed places, while a
 * MySectionIndexer maps each row position to a section. getView shows a group title only on the
 * first row of each section. getPinnedHeaderState and configurePinnedHeader report the header
 * state and title for a given row. onScroll passes the first visible row to the list's
 * configureHeaderView, so the adapter must also be registered as the list's scroll listener. The
 * setData methods swap the list and indexer without calling notifyDataSetChanged, so callers must
 * do that themselves.
 */
package com.evtelio.zbooking.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.CityModel;
import com.evtelio.zbooking.db.DBAction;
import com.evtelio.zbooking.selfView.MySectionIndexer;
import com.evtelio.zbooking.selfView.PinnedHeaderListView;
import com.evtelio.zbooking.ui.searchCity.ChooseCityActivity2;
import com.evtelio.zbooking.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves one of three row modes chosen by judge, a mode of ChooseCityActivity2: CITY shows cities
 * from mList, BAIDU shows Baidu suggestions from baiduList, and GUESS shows mList rows under titles
 * from guessSections, plus an optional clear-history row. It also drives the pinned header and
 * hides the keyboard on scroll.
 */
public class CityListAdapter extends BaseAdapter implements
        PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    /**
     * Backing rows for CITY and GUESS. Pressing the clear-history row points it at a new, shorter
     * list, so the list object the caller passed in is no longer the one shown.
     */
    private List<CityModel> mList;

    /**
     * Must describe the same rows as the active list: getView and both pinned-header methods ask
     * it about every position they get.
     */
    private MySectionIndexer mIndexer;

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * -1 means unset. While it equals the queried position, getPinnedHeaderState returns 0; a
     * query for any other position resets it to -1.
     */
    private int mLocationPosition = -1;

    /**
     * Backing rows for BAIDU and for any judge value other than CITY or GUESS.
     */
    private List<SuggestionResult.SuggestionInfo> baiduList;

    /**
     * getCount and getItem read mList for CITY and GUESS and baiduList for any other value. getView
     * fills rows only for CITY, BAIDU and GUESS.
     */
    private int judge = ChooseCityActivity2.CITY;

    /**
     * Only used to hide the soft keyboard while the list scrolls.
     */
    private Activity mActivity;

    /**
     * Section titles for GUESS rows, looked up by the indexer's section number.
     */
    private String[] guessSections;

    /**
     * Set only by the constructor that takes guessSections. The clear-history row in mode GUESS
     * calls it, so that mode must use that constructor.
     */
    private DBAction mDbAction;

    /**
     * mList, guessSections and mDbAction stay null here, so this constructor fits judge BAIDU only.
     */
    public CityListAdapter(List<SuggestionResult.SuggestionInfo> baiduList,
                           MySectionIndexer mIndexer, Context mContext, int judge,
                           Activity mActivity) {
        this.mIndexer = mIndexer;
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.mInflater = LayoutInflater.from(mContext);
        this.baiduList = baiduList;
        this.judge = judge;
    }

    /**
     * Sets guessSections and mDbAction, and fetches the latter through DBAction.getINSTANCE.
     */
    public CityListAdapter(List<CityModel> list, MySectionIndexer mIndexer,
                           Context mContext, int judge, String[] guessSections, Activity mActivity) {
        this.mIndexer = mIndexer;
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.mInflater = LayoutInflater.from(mContext);
        this.mList = list;
        this.judge = judge;
        this.guessSections = guessSections;
        mDbAction = DBAction.getINSTANCE(mContext);
    }

    /**
     * judge stays CITY, and guessSections and mDbAction stay null.
     */
    public CityListAdapter(List<CityModel> mList, MySectionIndexer indexer,
                           Context context, Activity mActivity) {
        this.mList = mList;
        this.mIndexer = indexer;
        this.mContext = context;
        this.mActivity = mActivity;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Each mode fills a different subset of these views: CITY uses group_title and city_name,
     * BAIDU adds city_address, and GUESS uses all five. judge is set only by the constructors, so
     * a recycled row always comes from the same branch that made it.
     */
    public static class ViewHolder {
        public TextView group_title;
        public TextView city_name;
        public TextView city_address;


        public LinearLayout linearLayout;

        public ImageView markImg;

    }


    /**
     * Replaces the suggestions and their indexer; judge stays the same.
     */
    public void setData(List<SuggestionResult.SuggestionInfo> baiduList,
                        MySectionIndexer indexer) {
        this.baiduList = baiduList;
        this.mIndexer = indexer;
    }


    /**
     * Replaces the city rows and their indexer; judge and guessSections stay the same.
     */
    public void setData(List<CityModel> list, MySectionIndexer indexer, String s) {
        this.mList = list;
        this.mIndexer = indexer;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows before data arrives.
        if (judge == ChooseCityActivity2.CITY || judge == ChooseCityActivity2.GUESS) {
            return mList == null ? 0 : mList.size();
        } else {
            return baiduList == null ? 0 : baiduList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (judge == ChooseCityActivity2.CITY || judge == ChooseCityActivity2.GUESS) {
            return mList.get(position);
        } else {
            return baiduList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids do not stay with a row after setData or a history
        // clear.
        return position;
    }

    /**
     * Fetched lazily on the first GUESS row that is not the clear-history row.
     */
    private ImageLoader imageLoader;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (judge == ChooseCityActivity2.CITY) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_select_city, null);
                viewHolder = new ViewHolder();
                viewHolder.group_title = (TextView) convertView
                        .findViewById(R.id.text_group_title);
                viewHolder.city_name = (TextView) convertView
                        .findViewById(R.id.text_city_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CityModel city = mList.get(position);

            // For example, if a section begins at position 5, row 5 shows the city's sortKey as
            // its title and rows 6 onward hide it until the next section starts.
            int section = mIndexer.getSectionForPosition(position);
            // 如果当前位置等于该分组开始的第一个位置，则显示该组名
            if (mIndexer.getPositionForSection(section) == position) {
                viewHolder.group_title.setVisibility(View.VISIBLE);
                viewHolder.group_title.setText(city.getSortKey());
            } else {
                viewHolder.group_title.setVisibility(View.GONE);
            }

            viewHolder.city_name.setText(city.city);
        } else if (judge == ChooseCityActivity2.BAIDU) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_select_city_baidu, null);
                viewHolder = new ViewHolder();
                viewHolder.group_title = (TextView) convertView
                        .findViewById(R.id.text_group_title);
                viewHolder.city_name = (TextView) convertView
                        .findViewById(R.id.text_city_name);
                viewHolder.city_address = (TextView) convertView
                        .findViewById(R.id.text_city_address);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Only the title's visibility changes here; its text stays as the layout inflated it.
            int section = mIndexer.getSectionForPosition(position);
            // 如果当前位置等于该分组开始的第一个位置，则显示分组标题
            if (mIndexer.getPositionForSection(section) == position) {
                viewHolder.group_title.setVisibility(View.VISIBLE);
            } else {
                viewHolder.group_title.setVisibility(View.GONE);
            }

            SuggestionResult.SuggestionInfo mSuggestionInfo = baiduList.get(position);
            viewHolder.city_name.setText(mSuggestionInfo.key);
            // The city and district are joined with no separator. A null field appears as the text
            // "null" through Java string concatenation.
            viewHolder.city_address.setText(mSuggestionInfo.city + mSuggestionInfo.district);
        } else if (judge == ChooseCityActivity2.GUESS) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_select_city_baidu, null);
                viewHolder = new ViewHolder();
                viewHolder.group_title = (TextView) convertView
                        .findViewById(R.id.text_group_title);

                viewHolder.city_name = (TextView) convertView
                        .findViewById(R.id.text_city_name);
                viewHolder.city_address = (TextView) convertView
                        .findViewById(R.id.text_city_address);

                viewHolder.linearLayout = (LinearLayout) convertView
                        .findViewById(R.id.linearLayout);
                viewHolder.markImg = (ImageView) convertView
                        .findViewById(R.id.img_mark);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            int section = mIndexer.getSectionForPosition(position);
            // 如果当前位置等于该分组开始的第一个位置，则显示该组名
            if (mIndexer.getPositionForSection(section) == position) {
                viewHolder.group_title.setVisibility(View.VISIBLE);
                // guessSections is indexed by the indexer's section number, so it needs an entry
                // for every section the indexer reports.
                viewHolder.group_title.setText(guessSections[section]);
            } else {
                viewHolder.group_title.setVisibility(View.GONE);
            }


            // The clear-history row is recognised only when it is the last row and its name
            // matches this marker text.
            if (mList.size() == position + 1 && mList.get(position).name.equals("清空历史记录")) {
                viewHolder.linearLayout.setGravity(Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER_VERTICAL);
                viewHolder.city_address.setVisibility(View.GONE);
                viewHolder.markImg.setVisibility(View.GONE);
                viewHolder.city_name.setText(mList.get(position).name);
                viewHolder.city_name.setTextColor(mContext.getResources().getColor(R.color.blue_normal));


                // The click listener sits on the name text, not on the whole row.
                viewHolder.city_name.setOnClickListener(new View.OnClickListener() {
                    @Override


                    public void onClick(View view) {

                        // History is read before deleteHistoryByUserName because the number of
                        // rows to drop depends on it.
                        List<CityModel> list = mDbAction.findHistoryByUserName();
                        List<CityModel> newList = new ArrayList<CityModel>();
                        // Keeps the first size minus history size minus 1 rows, on the assumption
                        // that history rows come last and sit just before the marker. For example,
                        // 10 rows with 3 history entries keeps rows 0 to 5 and drops rows 6 to 8
                        // and the marker at 9.
                        for (int k = 0; k < mList.size() - list.size() - 1; k++) {
                            newList.add(mList.get(k));
                        }
                        mList = newList;
                        mDbAction.deleteHistoryByUserName();
                        notifyDataSetChanged();
                    }
                });


            } else {
                CityModel model = mList.get(position);
                // A row view recycled from the clear-history row gets its normal look back and
                // loses that row's click listener.
                viewHolder.linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                viewHolder.city_address.setVisibility(View.VISIBLE);
                viewHolder.markImg.setVisibility(View.VISIBLE);
                viewHolder.city_name.setTextColor(mContext.getResources().getColor(R.color.black_3d));
                viewHolder.city_name.setOnClickListener(null);
                viewHolder.city_name.setClickable(false);
                viewHolder.city_name.setText(model.name);

                viewHolder.city_address.setText(model.city);

                // Images load only when the loader has already been initialised and the row has a
                // non-empty icon URL. The options cache in memory and on disk and apply EXIF
                // orientation.
                if (imageLoader == null) {
                    imageLoader = ImageLoader.getInstance();
                }

                if (imageLoader.isInited()) {
                    if (!TextUtils.isEmpty(model.iconView))
                        imageLoader.displayImage(
                                model.iconView,
                                viewHolder.markImg,
                                new DisplayImageOptions.Builder()
                                        .cacheInMemory(true).cacheOnDisk(true)
                                        .considerExifParams(true)
                                        .bitmapConfig(Bitmap.Config.ARGB_8888).build());// 在内存缓存中启用图片
                }


            }
        }


        return convertView;
    }

    /**
     * Returns 2 when the position is the last row of its section, otherwise 1. It returns 0 for a
     * negative position or one equal to mLocationPosition. For example, if section 0 spans rows 0
     * to 4 and section 1 starts at 5, row 4 gives 2 and row 2 gives 1. If the next section's
     * position is -1, the result is 1.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        if (position < 0) {
            return 0;
        }

        if (mLocationPosition != -1) {
            if (mLocationPosition == position) {
                return 0;
            }
        }
        mLocationPosition = -1;

        int section = mIndexer.getSectionForPosition(position);
        int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
        if (nextSectionPosition != -1
                && position == nextSectionPosition - 1) {
            return 2;
        }

        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // The header view must contain a TextView with id group_title, and the indexer's sections
        // must be Strings for the cast.
        int section = mIndexer.getSectionForPosition(position);
        // A negative section leaves the header text unchanged. The title comes from the indexer's
        // sections, not from guessSections.
        if (section >= 0) {
            String title = (String) mIndexer.getSections()[section];
            ((TextView) header.findViewById(R.id.group_title)).setText(title);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.e("...", "scrollState==" + scrollState);
        // Flinging or touch scrolling. The keyboard is hidden only in the two modes
        // that use a search input.
        if (SCROLL_STATE_FLING == scrollState || SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            if (judge == ChooseCityActivity2.BAIDU || (judge == ChooseCityActivity2.GUESS)) {
                CommonUtils.hideKeyboard(mActivity);
            }
        }
    }

    /**
     * Any list that is not a PinnedHeaderListView is ignored.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }


}
