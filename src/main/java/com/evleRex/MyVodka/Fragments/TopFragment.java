/*
 * Lists the ten best-rated products of the catalog whose id is in appClass.GroupAlcohol.
 * onCreateView attaches an AlcoAdapter over alcoProducts, then initData logs an analytics event
 * and starts a Catalog task that runs the ranking query into that list. invalAcb titles the bar
 * "TOP 10 " plus the catalog name. Tapping a product stores its code and id in appClass and opens
 * InfoFragment.
 */
package com.evleRex.MyVodka.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evleRex.MyVodka.AlcoAdapter;
import com.evleRex.MyVodka.AlcoProduct;
import com.evleRex.MyVodka.Fragments.SearchP.Catalog;
import com.evleRex.MyVodka.R;
import com.evleRex.MyVodka.TrackedAnalytics.GoogleAnalytics;

import java.util.ArrayList;

import net.welroza.ACB.MainActivity;

public class TopFragment extends CstmFragment {

    private ListView listView;
    AlcoAdapter alcoAdapter;
    private Catalog catalog;
    /**
     * The same list is shared by the adapter and the Catalog task, which fills it.
     */
    ArrayList<AlcoProduct> alcoProducts = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_catalog, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // InfoFragment reads the product code from appClass.SCOD and its picture by
                // appClass.ID_PRODUCT, so both are set before the switch.
                appClass.SCOD = ((AlcoProduct) alcoAdapter.getItem(position)).s_code;
                appClass.ID_PRODUCT = ((AlcoProduct) alcoAdapter.getItem(position)).id;
                getMActivity().customListMenu.simple(new InfoFragment(),false);
            }
        });
        // The adapter must exist before initData, which passes it to the Catalog task.
        alcoAdapter = new AlcoAdapter(context,appClass,alcoProducts);
        listView.setAdapter(alcoAdapter);
        initData();
        return view;
    }

    @Override
    public void invalAcb() {
        getMActivity().setListenMenuBtn(MainActivity.lmenu_gBack);
        getMActivity().acBar.setLogoM(R.drawable.logo);
        TitleFrame = getMActivity().acBar.setTitle((ViewGroup) this.inflater.inflate(R.layout.view_title_top, null));
        ((TextView) TitleFrame.findViewById(R.id.title)).setText(
                "TOP 10 " + appClass.myDbHelper.give_at_DB(
                        "name", "a_catalog", "WHERE id = '"+appClass.GroupAlcohol+"'"));
    }

    private void initData() {
        GoogleAnalytics googleAnalytics = new GoogleAnalytics();
        googleAnalytics.TrackerData(getActivity(),
                "события в top 10", "раздел " +
                appClass.myDbHelper.give_at_DB(
                        "name", "a_catalog", "WHERE id = '" + appClass.GroupAlcohol + "'"), "");
        // a.rates is selected twice, as likes and as comments, a.visits as visuals, and a constant
        // 1 as search.
        query = "SELECT a._id ,a.s_code, a.catalog, a.name, a.rating, a.rates likes, a.visits visuals,a.rates comments,1 search " +
        "FROM `a_goods` a, `a_catalog` c  " +
        "WHERE a.catalog = c.id " +
        "AND c.`id` = '"+appClass.GroupAlcohol+"'";
        // Rating decides the order, with img, visits and rates breaking ties. Grouping by s_code
        // keeps one row per product code, and LIMIT caps the list at ten.
        query += " GROUP BY a.s_code ORDER BY a.rating DESC , a.img DESC,  visuals DESC, comments DESC LIMIT 10;";
        // cancel(false) only flags an earlier task; it is not interrupted.
        if(catalog != null)
        {
            catalog.cancel(false);
        }
        catalog = new Catalog(getActivity(),appClass,listView,alcoProducts,alcoAdapter,view.findViewById(R.id.wait));
        catalog.execute(query);

    }
}
