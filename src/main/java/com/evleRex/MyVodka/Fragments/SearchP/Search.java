/*
 * Mirrors Catalog for category rows: a raw SQL query from params[0] runs off the UI thread, and
 * each row becomes an AlcoCatalog in temp. onPostExecute then swaps temp into the caller's list
 * and notifies the AlcoACatgl adapter. The wait view stays visible from onPreExecute until
 * onPostExecute. The display name depends on the device locale, which add checks for each row.
 */
package com.evleRex.MyVodka.Fragments.SearchP;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.evleRex.MyVodka.AlcoACatgl;
import com.evleRex.MyVodka.AlcoCatalog;
import com.evleRex.MyVodka.AppClass;
import com.evleRex.MyVodka.Messages;
import com.evleRex.MyVodka.Translate;

import java.util.ArrayList;

public class Search extends AsyncTask<String, View, Object> {
	ArrayList<AlcoCatalog> temp	= new ArrayList<AlcoCatalog>();
	private int POOL	= 0;
	AppClass appClass;
	Context context;
	ListView listView;
	Cursor cursor;
	ArrayList<AlcoCatalog> alcoCatalogs;
	AlcoACatgl alcoACatgl;
	View wait;
	private Messages MesC = new Messages();
	private Dialog msg;
	public Search (Context context, AppClass appClass, ListView listView, ArrayList<AlcoCatalog> alcoCatalogs, AlcoACatgl alcoACatgl, View wait){
		this.context 			= context;
		this.appClass 			= appClass;
		this.listView 			= listView;
		this.alcoCatalogs 		= alcoCatalogs;
		this.alcoACatgl 		= alcoACatgl;
		this.wait = wait;
	}
	private synchronized void countUp() {
		POOL++;
	}
	private synchronized void countDown() {
		POOL--;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		wait.setVisibility(View.VISIBLE);
	}
	@Override
	protected Object doInBackground(String... params) {
		countUp();
		if(POOL <= 9){
			if(!isCancelled()){
				appClass.LOG_D(params[0]);
				// The cursor is kept in a field, but it is opened and closed within this one call.
				cursor = appClass.database.rawQuery(params[0], null);
				temp.clear();
				if(cursor.getCount()>0){
					while (cursor.moveToNext()) {
						if(isCancelled()) break;
						add(cursor);
					}
				}
				cursor.close();
			}
		}
		return null;
	}
	@Override
	protected void onPostExecute(Object o) {
		super.onPostExecute(o);
		countDown();
		// The shared list is rebuilt from temp only here on the UI thread, after the cursor has
		// been closed.
		if(!isCancelled()){
			appClass.LOG_D("fin to set data");
			alcoCatalogs.clear();
			alcoCatalogs.addAll(temp);
			alcoACatgl.notifyDataSetChanged();
		}
		wait.setVisibility(View.INVISIBLE);
	}
	private void add(Cursor cursor){
		// Only the exact locale string en_US takes the translated name; any other locale, en_GB
		// included, keeps the name column as stored. The query must return the name, cnt and id
		// columns.
		if(context.getResources().getConfiguration().locale.toString().equals("en_US")){
			temp.add(new AlcoCatalog(
					new Translate().getEng(context, cursor.getString(cursor.getColumnIndex("name"))),
					cursor.getInt(cursor.getColumnIndex("cnt")),
					cursor.getInt(cursor.getColumnIndex("id"))
			));
		}else{
			temp.add(new AlcoCatalog(
					cursor.getString(cursor.getColumnIndex("name")),
					cursor.getInt(cursor.getColumnIndex("cnt")),
					cursor.getInt(cursor.getColumnIndex("id"))
			));
		}
	}
}
