/*
 * Runs one raw SQL query on a background thread and turns each row into an AlcoProduct. Then, on
 * the UI thread, it replaces the contents of a list the caller owns and tells its AlcoAdapter to
 * redraw. The wait view is shown in onPreExecute and hidden in onPostExecute, so it covers the
 * whole load. Rows collect first in the private temp list and are copied over only at the end, so
 * the list the adapter shows is changed only on the UI thread.
 */
package com.evleRex.MyVodka.Fragments.SearchP;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.evleRex.MyVodka.AlcoAdapter;
import com.evleRex.MyVodka.AlcoProduct;
import com.evleRex.MyVodka.AppClass;
import com.evleRex.MyVodka.Messages;

import java.util.ArrayList;

public class Catalog extends AsyncTask<String, View, Object>{
	ArrayList<AlcoProduct> temp	= new ArrayList<AlcoProduct>();
	private int POOL	= 0;
	AppClass appClass;
	Context context;
	ListView listView;
	Cursor cursor;
	ArrayList<AlcoProduct> alcoProducts;
	AlcoAdapter alcoAdapter;
	View wait;
	private Messages MesC = new Messages();
	private Dialog msg;
	public Catalog (Context context, AppClass appClass, ListView listView, ArrayList<AlcoProduct> alcoProducts, AlcoAdapter alcoAdapter, View wait){
		this.context 			= context;
		this.appClass 			= appClass;
		this.listView 			= listView;
		this.alcoProducts 		= alcoProducts;
		this.alcoAdapter 		= alcoAdapter;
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
		// The counter is changed only through the synchronized helpers, and the query runs only
		// while the counter stays at nine or below.
		countUp();
		if(POOL <= 9){
			if(!isCancelled()){
				appClass.LOG_D(params[0]);
				cursor = appClass.database.rawQuery(params[0], null);
				// temp is cleared before filling, so it holds only this query's rows.
				temp.clear();
				if(cursor.getCount()>0){
					while (cursor.moveToNext()) {
						// A cancel stops reading partway through the cursor, and the cursor is
						// still closed below.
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
		if(!isCancelled()){
			alcoProducts.clear();
			alcoProducts.addAll(temp);
			alcoAdapter.notifyDataSetChanged();
		}
		wait.setVisibility(View.INVISIBLE);
	}
	/**
	 * The query in params[0] must select every column read here, or getColumnIndex gives -1 and
	 * the read fails; s_code is trimmed, and the rest are stored as returned.
	 */
	private void add(Cursor cursor){
		temp.add(new AlcoProduct(
				cursor.getInt(cursor.getColumnIndex("_id")),
				cursor.getString(cursor.getColumnIndex("s_code")).trim(),
				cursor.getInt(cursor.getColumnIndex("catalog")),
				cursor.getString(cursor.getColumnIndex("name")),
				cursor.getDouble(cursor.getColumnIndex("rating")),
				cursor.getInt(cursor.getColumnIndex("likes")),
				cursor.getInt(cursor.getColumnIndex("visuals")),
				cursor.getInt(cursor.getColumnIndex("comments"))
		));
	}
}
