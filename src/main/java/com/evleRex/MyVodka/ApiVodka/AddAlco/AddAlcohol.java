/*
 * Hosts the add-product pages in a ViewPager fed by AddAdapter. Whenever a page becomes current,
 * the listener calls that page's onChagePager. NextPage and PreviousPage move one page either way,
 * and clickOnBack either steps back or closes the activity.
 */
package com.evleRex.MyVodka.ApiVodka.AddAlco;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.evleRex.MyVodka.R;

/**
 * Adding a new product in three pages: photo, name and catalogue, ratings. Each page checks on
 * becoming current that the pages before it are done.
 */
public class AddAlcohol extends FragmentActivity {
    /**
     * Public, so tests can read the current page and reach its fragments.
     */
    public ViewPager pager;
    public AddAdapter pageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_add_alcohol);
        pager = (ViewPager) findViewById(R.id.pager);
        pageAdapter = new AddAdapter(getSupportFragmentManager());
        pager.setAdapter(pageAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageAdapter.getItem(position).onChagePager();
            }
        });
    }

    public void NextPage() {
        // ViewPager clamps the index, so calling this on the last page leaves the pager where it
        // is.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    public void PreviousPage() {
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    // назад по страницам, с первой - закрыть экран
    public void clickOnBack() {
        // Page 0 is the first page, so back from there ends the activity rather than asking the
        // pager for page -1.
        if (pager.getCurrentItem() == 0) finish();
        else PreviousPage();
    }
}
