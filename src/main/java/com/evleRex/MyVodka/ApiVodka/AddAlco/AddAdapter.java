/*
 * Supplies a fixed three-page ViewPager for the add flow. The constructor creates First, Second
 * and Thred once, and getItem returns those same instances at positions 0, 1 and 2, so the page
 * count is always three. A position outside 0..2 makes List.get throw IndexOutOfBoundsException.
 */
package com.evleRex.MyVodka.ApiVodka.AddAlco;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evleRex.MyVodka.ApiVodka.AddAlco.Fragments.CstmFragment;
import com.evleRex.MyVodka.ApiVodka.AddAlco.Fragments.First;
import com.evleRex.MyVodka.ApiVodka.AddAlco.Fragments.Second;
import com.evleRex.MyVodka.ApiVodka.AddAlco.Fragments.Thred;

import java.util.ArrayList;
import java.util.List;

public class AddAdapter extends FragmentPagerAdapter {
    private List<CstmFragment> fragments = new ArrayList<>();

    public AddAdapter(FragmentManager fm) {
        super(fm);
        fragments.add(new First());
        fragments.add(new Second());
        fragments.add(new Thred());
    }

    @Override
    public CstmFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
