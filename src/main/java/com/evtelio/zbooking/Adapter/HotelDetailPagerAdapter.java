package com.evtelio.zbooking.Adapter;

import android.os.Bundle;
import android.os.Parcelable;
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
     * Fragments are cached by hotel id, so list entries with the same id share one fragment.
     */
    private Map<Long, HotelDetailFragment> fragmentMap;
    FragmentManager fmageger;

    public HotelDetailPagerAdapter(FragmentManager fm, List<HotelProfileModel> profils) {
        super(fm);
        fmageger = fm;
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

        if (!fragmentMap.containsKey(profileModel.id)) {
            HotelDetailFragment fragment = new HotelDetailFragment();
            fragment.position = position;
            Bundle bundle = new Bundle();
            Parcelable parcelable = list.get(position);
            bundle.putParcelable("hotelProfile", parcelable);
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
