/*
 * Drives a search screen whose input field lives in the action-bar title. From three characters
 * on, each text change builds a SQL query that counts matching goods per catalog. It keeps the
 * condition part in appClass.QUERY, sets appClass.TYPE_QUERY to 2, and runs a Search task that
 * fills alcoCatalogs through the alcoACatgl adapter. Tapping a row stores that catalog's id in
 * appClass.GroupAlcohol, clears the fragment stack and opens CtlgFragment. invalAcb must run
 * before idnView's views exist, and onResume repeats the last search while TYPE_QUERY is still 2.
 */
package com.evleRex.MyVodka.Fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evleRex.MyVodka.AlcoACatgl;
import com.evleRex.MyVodka.AlcoCatalog;
import com.evleRex.MyVodka.AppClass;
import com.evleRex.MyVodka.Fragments.SearchP.Search;
import com.evleRex.MyVodka.Fragments.SearchP.SearchField;
import com.evleRex.MyVodka.R;
import com.evleRex.MyVodka.TrackedAnalytics.GoogleAnalytics;

import java.util.ArrayList;

import net.welroza.ACB.MainActivity;

public class SearchFragment extends CstmFragment {

    private ListView listView;
    private Search search;
    AlcoACatgl alcoACatgl;
    LinearLayout clearBTN;
    SearchField searchfield;

    /**
     * The same list is handed to the adapter and to every Search task, which fill it.
     */
    ArrayList<AlcoCatalog>alcoCatalogs = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_search, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener reads alcoACatgl when a row is tapped, so assigning the adapter
                // after it is set up is fine.
                appClass.GroupAlcohol = alcoACatgl.getElement(position).id;
                appClass.stackClass.CleanAllStack();
                getMActivity().customListMenu.simple(new CtlgFragment(),false);
            }
        });
        alcoACatgl = new AlcoACatgl(context,alcoCatalogs);
        listView.setAdapter(alcoACatgl);
        return view;
    }

    @Override
    public void invalAcb()
    {
        getMActivity().setListenMenuBtn(MainActivity.lmenu_gBack);
        getMActivity().acBar.setLogoM(R.drawable.logo);
        TitleFrame = getMActivity().acBar.setTitle((ViewGroup) this.inflater.inflate(R.layout.view_title_search, null));
        idnView();
    }

    private  void idnView ()
    {
        // Both views come from TitleFrame, so this only works after setTitle has run in invalAcb.
        searchfield = (SearchField) TitleFrame.findViewById(R.id.EditSearh);
        clearBTN = (LinearLayout) TitleFrame.findViewById(R.id.clearField);
        clearBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchfield.setText("");
            }
        });
        searchfield.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
                // Past ten characters an analytics event is sent on every text change, so each
                // keystroke logs one.
                if(s.length() > 10)
                {
                    GoogleAnalytics googleAnalytics = new GoogleAnalytics();
                    googleAnalytics.TrackerData(context,
                            "события в главном меню","поиск через строку",""+s);
                }
                if(s.length() >= 3) {

                    appClass.TYPE_QUERY = 2;
                    // quotes are doubled so the text stays inside the SQL literals
                    String text = s.toString().replace("'", "''");
                    // The text is split on single spaces, so two spaces in a row produce an empty
                    // word whose LIKE '%%' matches every name.
                    String [] chars = text.split(" ");
                    query =
                            "SELECT c.id AS id ,COUNT(*) AS cnt, c.name AS name " +
                            "FROM `a_goods` a, `a_catalog` c  " +
                            "WHERE a.catalog = c.id AND ";
                    // For "ab cd" the condition becomes the whole phrase as typed or upper-cased,
                    // AND a.name LIKE '%ab%' AND a.name LIKE '%cd%'; the single words are not
                    // upper-cased.
                    appClass.QUERY = " (a.name LIKE '%" + text + "%'  OR a.name LIKE '%" + text.toUpperCase() + "%') ";
                    //INIT QUERY
                    if (chars.length > 1)
                    {
                        appClass.QUERY += " AND ";
                        for(int i = 0; i < chars.length; i++)
                        {
                            appClass.QUERY += " a.name LIKE '%" + chars[i] + "%' ";
                            if (i != chars.length-1) appClass.QUERY += " AND ";
                        }
                    }
                    // appClass.QUERY holds only the WHERE condition, while query holds the full
                    // statement, grouped so each catalog row carries its count.
                    query += appClass.QUERY + " GROUP BY a.catalog";
                    appClass.LOG_D(">>>"+query);
                    SetData(query);
                }
                else
                {
                    // Below three characters the search type is reset only while text is being
                    // deleted; typing the first characters leaves it as it was.
                    if (after < before)
                        appClass.TYPE_QUERY = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchfield.requestFocus();
    }

    /**
     * cancel(false) flags the previous task without interrupting it. The new Search gets the same
     * list, adapter and wait view.
     */
    public void SetData(String query) {
        if(search != null)
        {
            search.cancel(false);
        }
        search = new Search(getActivity(),appClass,listView,alcoCatalogs, alcoACatgl,view.findViewById(R.id.wait));
        search.execute(query);
    }

    @Override
    public void onResume() {
        super.onResume();
        // query still holds the last statement built in onTextChanged.
        if(appClass.TYPE_QUERY == 2)
        {
            SetData(query);
        }
    }
}
