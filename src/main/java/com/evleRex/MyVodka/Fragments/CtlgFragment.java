/*
 * Lists the products of the catalog whose id is in appClass.GroupAlcohol. Each load is a Catalog
 * task fed the same list, adapter and wait view, and any earlier task is cancelled first. initData
 * chooses the first query from appClass.TYPE_QUERY: mode 2 adds the stored condition
 * appClass.QUERY, and mode 3 loads the whole catalog. Only in mode 3 does invalAcb wire a search
 * field in the title bar. Typing 3 or more characters builds a LIKE query and switches the mode to
 * 2, and deleting down below 3 reloads the whole catalog. A tap stores the product's s_code and id
 * in AppClass and opens InfoFragment.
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
import android.widget.TextView;

import com.evleRex.MyVodka.AlcoAdapter;
import com.evleRex.MyVodka.AlcoProduct;
import com.evleRex.MyVodka.Fragments.SearchP.Catalog;
import com.evleRex.MyVodka.Fragments.SearchP.SearchField;
import com.evleRex.MyVodka.R;
import com.evleRex.MyVodka.TrackedAnalytics.GoogleAnalytics;
import com.evleRex.MyVodka.Translate;

import java.util.ArrayList;

import net.welroza.ACB.MainActivity;

public class CtlgFragment extends CstmFragment{

    private ListView listView;
    ArrayList<AlcoProduct> alcoProducts = new ArrayList<>();
    AlcoAdapter alcoAdapter;
    SearchField searchfield;
    LinearLayout clearBTN;
    private Catalog catalog;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_catalog,container,false);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // InfoFragment is created without arguments, so the product is handed over only
                // through these AppClass fields.
                appClass.SCOD = ((AlcoProduct) alcoAdapter.getItem(i)).s_code;
                appClass.ID_PRODUCT = ((AlcoProduct) alcoAdapter.getItem(i)).id;
                getMActivity().customListMenu.simple(new InfoFragment(),false);
            }
        });

        // The adapter shares alcoProducts with every Catalog task created below.
        alcoAdapter = new AlcoAdapter(context,appClass,alcoProducts);
        listView.setAdapter(alcoAdapter);

        // The query depends on TYPE_QUERY as the caller left it; CatalogsFragment sets 3 just
        // before opening this fragment.
        initData();
        return view;
    }

    @Override
    public void invalAcb() {
        getMActivity().setListenMenuBtn(MainActivity.lmenu_gBack);
        getMActivity().acBar.setLogoM(R.drawable.logo);
        TitleFrame = getMActivity().acBar.setTitle((ViewGroup)inflater.inflate(R.layout.view_title_ctlg,null));


        // The search toggle and field are wired only in mode 3. In any other mode both are hidden
        // and searchfield is never looked up.
        if(appClass.TYPE_QUERY == 3){
            TitleFrame.findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);
            TitleFrame.findViewById(R.id.linearLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the title area shows or hides the search fields, and focus moves to
                    // the field when it is shown.
                    if (TitleFrame.findViewById(R.id.searchFields).getVisibility() == View.VISIBLE) {
                        TitleFrame.findViewById(R.id.searchFields).setVisibility(View.GONE);
                    } else {
                        TitleFrame.findViewById(R.id.searchFields).setVisibility(View.VISIBLE);
                        searchfield.requestFocus();
                    }
                }
            });

            // This has to run after TitleFrame is assigned above, because idnView finds the field
            // and clear button inside it.
            idnView();
        }else{
            TitleFrame.findViewById(R.id.linearLayout).setVisibility(View.GONE);
            TitleFrame.findViewById(R.id.searchFields).setVisibility(View.GONE);
        }

        // The title is the name column of the a_catalog row whose id is GroupAlcohol. Under the
        // en_US locale it is first passed through Translate.getEng.
        if(context.getResources().getConfiguration().locale.toString().equals("en_US")){
            ((TextView)TitleFrame.findViewById(R.id.title)).setText(new Translate().getEng(context,appClass.myDbHelper.give_at_DB("name","a_catalog", "WHERE id = '"+appClass.GroupAlcohol+"'")));
        }else{
            ((TextView)TitleFrame.findViewById(R.id.title)).setText(appClass.myDbHelper.give_at_DB("name","a_catalog", "WHERE id = '"+appClass.GroupAlcohol+"'"));
        }
    }

    private void idnView() {

        searchfield = (SearchField) TitleFrame.findViewById(R.id.EditSearh);
        clearBTN = (LinearLayout) TitleFrame.findViewById(R.id.clearField);
        clearBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires onTextChanged with zero characters added, which triggers the
                // full-catalog reload below.
                searchfield.setText("");
            }
        });
        searchfield.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int after) {
                // Text longer than 10 characters is also sent as an analytics event.
                if(text.length() > 10){
                    new GoogleAnalytics().TrackerData(context,"события в главном меню","поиск через строку",text + "");
                }

                // From 3 characters on, the mode becomes 2, so CatalogsFragment.onResume reloads
                // its list when the user returns.
                if((text.length() >= 3)) {
                    appClass.TYPE_QUERY = 2;

                    // single quotes are doubled so the search text stays inside the SQL literal
                    final String escaped = text.toString().replace("'", "''");
                    // The text is split on single spaces. For "red wine", the clause requires the
                    // whole phrase plus name LIKE '%red%' AND name LIKE '%wine%'. Two spaces in a
                    // row give an empty word, whose pattern '%%' matches any name.
                    final String[] texts = escaped.split(" ");

                    query = "SELECT a._id, a.s_code, a.catalog, a.name, a.rating, a.rates likes, a.visits visuals,a.rates comments,1 search FROM `a_goods` a, `a_catalog` c  WHERE a.catalog = c.id AND c.`id` = '"+appClass.GroupAlcohol+"' AND ";

                    // The whole text is matched as typed or in upper case.
                    String temps = " (a.name LIKE '%" + escaped + "%'  OR a.name LIKE '%" + escaped.toUpperCase() + "%') ";

                    // A single word needs only the whole-text clause.
                    if (texts.length > 1) {
                        temps += " AND ";
                        for(int i = 0; i < texts.length; i++) {
                            temps += " a.name LIKE '%" + texts[i] + "%' ";
                            if(i != texts.length-1){
                                temps += " AND ";
                            }
                        }
                    }

                    query += temps;
                    // Grouping by s_code keeps one row per product code; rows are ordered by a.img
                    // descending, then name, then rating.
                    query += " GROUP BY a.s_code ORDER BY search ASC, a.img DESC, a.name ASC, a.rating DESC;";

                    appClass.LOG_D(">>>"+query);

                    if (catalog != null) {catalog.cancel(false);}
                    catalog = new Catalog(getActivity(), appClass, listView, alcoProducts, alcoAdapter, view.findViewById(R.id.wait));
                    catalog.execute(query);
                }else{
                    // Under 3 characters, the whole catalog is reloaded only when characters were
                    // removed. In TextWatcher terms, before counts removed and after counts added
                    // characters. Going from "abc" to "ab" gives before 1 and after 0, so it
                    // reloads; typing "a" gives before 0 and after 1, so nothing happens.
                    if(after < before){
                        query = "SELECT a._id, a.s_code, a.catalog, a.name, a.rating, a.rates likes, a.visits visuals,a.rates comments,1 search FROM `a_goods` a, `a_catalog` c  WHERE a.catalog = c.id AND c.`id` = '"+appClass.GroupAlcohol+"' ";
                        query += " GROUP BY a.s_code ORDER BY search ASC, a.img DESC, a.name ASC, a.rating DESC;";

                        if (catalog != null) {catalog.cancel(false);}
                        catalog = new Catalog(getActivity(), appClass, listView, alcoProducts, alcoAdapter, view.findViewById(R.id.wait));
                        catalog.execute(query);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initData() {

        // Mode 2 adds appClass.QUERY as an extra condition after the catalog filter; mode 3 adds
        // no condition.
        if(appClass.TYPE_QUERY == 2){
            query = "SELECT a._id, a.s_code, a.catalog, a.name, a.rating, a.rates likes, a.visits visuals,a.rates comments,1 search FROM `a_goods` a, `a_catalog` c  WHERE a.catalog = c.id AND c.`id` = '"+appClass.GroupAlcohol+"' AND "+appClass.QUERY+"";
        }
        if(appClass.TYPE_QUERY == 3) {
            query = "SELECT a._id, a.s_code, a.catalog, a.name, a.rating, a.rates likes, a.visits visuals,a.rates comments,1 search FROM `a_goods` a, `a_catalog` c  WHERE a.catalog = c.id AND c.`id` = '" + appClass.GroupAlcohol + "' ";
        }

        // The same grouping and ordering as the search queries are appended to whichever base
        // query was chosen.
        query += " GROUP BY a.s_code ORDER BY search ASC, a.img DESC, a.name ASC, a.rating DESC;";

        if (catalog != null) {catalog.cancel(false);}
        catalog = new Catalog(getActivity(), appClass, listView, alcoProducts, alcoAdapter, view.findViewById(R.id.wait));
        catalog.execute(query);
    }
}
