package com.evtelio.zbooking.Adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evtelio.zbooking.ResponseModel.HotelProfileModel;
import com.evtelio.zbooking.ui.home.fragment.HotelDetailFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelDetailPagerAdapter extends FragmentPagerAdapter {

    //传过来的酒店列表
    private List<HotelProfileModel> list;

    /**
     * Fragments are cached by hotel id; a list entry with the same id at another position gets its
     * own fragment, which then takes the id's place here.
     */
    private Map<Long, HotelDetailFragment> fragmentMap;
    FragmentManager fragmentManager;

    public HotelDetailPagerAdapter(FragmentManager fm, List<HotelProfileModel> profils) {
        super(fm);
        fragmentManager = fm;
        list = profils;
        fragmentMap = new HashMap<>();
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is cleared before the base call, so getItem rebuilds fragments from the
        // current list.
        fragmentMap.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        final HotelProfileModel profileModel = list.get(position);

        if (!fragmentMap.containsKey(profileModel.id) || fragmentMap.get(profileModel.id).position != position) {
            HotelDetailFragment fragment = new HotelDetailFragment();
            fragment.position = position;
            Bundle bundle = new Bundle();
            bundle.putParcelable("hotelProfile", list.get(position));
            fragment.setArguments(bundle);
            fragmentMap.put(profileModel.id, fragment);
        }
        return fragmentMap.get(profileModel.id);
    }


    /**
     * Returns null for an id whose page has not been built, or after notifyDataSetChanged.
     */
    public HotelDetailFragment getFragment(long key) {
        return fragmentMap.get(key);
    }

    /**
     * The base adapter finds a built page by a tag made from this id, so the id names the hotel as
     * well as the position: a page whose hotel changed is built anew by getItem.
     */
    @Override
    public long getItemId(int position) {
        return (list.get(position).id << 32) + position;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop every page and request it again on each data change.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }


}
