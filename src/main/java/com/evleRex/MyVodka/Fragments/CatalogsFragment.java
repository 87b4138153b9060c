/*
 * Shows each catalog that has goods, with its goods count, and lets the user open one. The list
 * comes from one grouped SQL query that SetData hands to a Search task, together with the list
 * view, the backing list, the adapter and the wait view. A tap stores the catalog id and query
 * mode 3 in the shared AppClass and then opens CtlgFragment. When the fragment resumes while the
 * mode is still 2, it reloads its list.
 */
package com.evleRex.MyVodka.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evleRex.MyVodka.AlcoACatgl;
import com.evleRex.MyVodka.AlcoCatalog;
import com.evleRex.MyVodka.Fragments.SearchP.Search;
import com.evleRex.MyVodka.R;

import java.util.ArrayList;

import net.welroza.ACB.MainActivity;

public class CatalogsFragment extends CstmFragment{
	private ListView listView;
	AlcoACatgl alcoACatgl;
	private Search search;
	ArrayList<AlcoCatalog> alcoCatalogs = new ArrayList<>();
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState); 
		view = inflater.inflate(R.layout.fragment_search,container,false);
        
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Position i maps straight to the adapter item; GroupAlcohol is what CtlgFragment
				// filters on and uses for its title.
				appClass.GroupAlcohol = ((AlcoCatalog) alcoACatgl.getItem(i)).id;
				// A catalog tapped here is the whole catalog, even after a search left mode 2.
				appClass.TYPE_QUERY = 3;
				getMActivity().customListMenu.simple(new CtlgFragment(), false);
			}
		});
        
        // The adapter wraps the same alcoCatalogs instance that SetData passes to Search.
        alcoACatgl = new AlcoACatgl(context,alcoCatalogs);
        listView.setAdapter(alcoACatgl);
        
        // This must come after the adapter is built, because SetData passes alcoACatgl to Search.
        idnView();
        
		return view;
	}
	
	@Override
	public void invalAcb() {
		getMActivity().setListenMenuBtn(MainActivity.lmenu_gBack);
		getMActivity().acBar.setLogoM(R.drawable.ctlgalc);
		TitleFrame = getMActivity().acBar.setTitle((ViewGroup)inflater.inflate(R.layout.view_title_ctlgs,null));
	}
	
	private void idnView() {

		// Mode 3 makes CtlgFragment.initData build its query for the whole catalog.
		appClass.TYPE_QUERY = 3;
		// The inner join leaves out catalogs with no goods; cnt is the number of a_goods rows per
		// catalog, so a catalog with 5 goods gets 5.
		query = "SELECT c.id AS id ,COUNT(*) AS cnt, c.name AS name FROM `a_goods` a, `a_catalog` c  WHERE a.catalog = c.id ";
		query += " GROUP BY a.catalog ";

        SetData(query);
	}

	public void SetData(String query){
		// The previous task is cancelled without interrupting it before the new one starts.
		if(search != null){
			search.cancel(false);
		}
		search = new Search(getActivity(),appClass,listView,alcoCatalogs,alcoACatgl,view.findViewById(R.id.wait));
		search.execute(query);
	}
	@Override
	public void onResume() {
		super.onResume();
		if(appClass.TYPE_QUERY == 2){SetData(query);}
	}
}
