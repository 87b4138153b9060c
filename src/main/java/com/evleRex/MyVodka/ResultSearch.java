/*
 * A layout that switches between a help panel, a wait panel and a results list, and runs product
 * searches against the app's open database. SetData cancels any running search and starts a
 * MyTask. The task shows the wait panel and reads the query's rows off the UI thread. On
 * completion it swaps the rows into the adapter's list and shows the results panel. ClearAdapter
 * empties the list and returns to the help panel. Child views are looked up lazily, only while
 * still unfound.
 */
package com.evleRex.MyVodka;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class ResultSearch extends RelativeLayout {
    static final boolean LOG = false;
    Context context;
    Cursor cursor;
    RelativeLayout help_bg;
    RelativeLayout wait_bg;
    RelativeLayout result;
    ListView listView ;
    private MyTask mt;
    ArrayList<AlcoProduct> alcoProducts = new  ArrayList<AlcoProduct>();
    AlcoAdapter alcoAdapter ;
    public ResultSearch(Context context) {
        super(context);
        this.context = context;
        // Each constructor requires the context to be an Activity whose application is AppClass,
        // or these casts throw.
        appClass = (AppClass) ((Activity)getContext()).getApplication();
        alcoAdapter = new AlcoAdapter(this.context, appClass, alcoProducts);
        // UI gets the class name with a fixed package-prefix pattern removed, along with any $
        // followed by digits.
        UI = this.getClass().getName().replaceAll("(net.sedobno.DronApp.)|(\\$[0-9]*)", "");
        GetVisulLayout();

    }

    public ResultSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        appClass = (AppClass) ((Activity)getContext()).getApplication();
        alcoAdapter = new AlcoAdapter(this.context, appClass , alcoProducts);
        UI = this.getClass().getName().replaceAll("(net.sedobno.DronApp.)|(\\$[0-9]*)", "");
        GetVisulLayout();
    }

    public ResultSearch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        appClass = (AppClass) ((Activity)getContext()).getApplication();
        alcoAdapter = new AlcoAdapter(this.context, appClass, alcoProducts);
        UI = this.getClass().getName().replaceAll("(net.sedobno.DronApp.)|(\\$[0-9]*)", "");
        GetVisulLayout();
    }
    private void GetVisulLayout(){

        // Each field is looked up only while it is null, so a later call finds children that an
        // earlier call missed. The adapter is attached once the list view is found.
        if (help_bg == null) {
                help_bg = (RelativeLayout) findViewById(R.id.help_bg);
        }
        if (wait_bg == null) {
                wait_bg = (RelativeLayout) findViewById(R.id.wait_bg);
        }
        if (result == null) {
                result = (RelativeLayout) findViewById(R.id.result);
        }
        if (listView == null){
                listView = (ListView) findViewById(R.id.listView);
                if (listView != null){
                    listView.setAdapter(alcoAdapter);
                }
        }
    }

    public void setAnimateWait(){
        Animation a = AnimationUtils.loadAnimation(context,R.anim.progress_bar);
        a.setDuration(1000);
        ImageView imageview = (ImageView) ((Activity)getContext()).findViewById(R.id.wait);
        imageview.startAnimation(a);
    }

    public void _V_WAIT(){
        // If neither panel has been found yet, this call only does the lookup and leaves
        // visibility unchanged.
        if ((wait_bg == null && result == null)) GetVisulLayout();
        else{
            result.setVisibility(INVISIBLE);
            wait_bg.setVisibility(VISIBLE);
        }
    }

    public void _V_RESULT(boolean cnt_result, String query){
        if (result == null) GetVisulLayout();
        // Setting the adapter again makes the list show the contents that onPostExecute just
        // replaced, since onPostExecute does not notify the adapter itself.
        listView.setAdapter(alcoAdapter);

        // The toast appears only when query matches this exact text. onPostExecute passes an empty
        // string when nothing was found, so no toast appears then.
        if(query.equals("SELECT _id, s_code, catalog, name,rating, rates likes,rates+50 visuals,50 comments,1 search FROM `a_goods` WHERE  1 = 1  ORDER BY rating DESC, visuals DESC, likes DESC LIMIT 100")){
            Toast.makeText(context, "TОР 100 лучших алкогольных продуктов", Toast.LENGTH_SHORT).show();
        }

        Log.d("MYLOG", "" + cnt_result);
        help_bg.setVisibility(INVISIBLE);
        wait_bg.setVisibility(INVISIBLE);
        result.setVisibility(VISIBLE);

    }

    public void ClearAdapter(){
        GetVisulLayout();
        alcoProducts.clear();
        alcoAdapter.notifyDataSetChanged();
        help_bg.setVisibility(VISIBLE);
        wait_bg.setVisibility(INVISIBLE);
        result.setVisibility(INVISIBLE);
    }

    String query;
    String UI;
    AppClass appClass;
    public void SetData(String _query){
        query = _query;
        if (help_bg == null) GetVisulLayout();
        // Only one search runs at a time. The previous task is asked to cancel, and a cancelled
        // AsyncTask skips onPostExecute, so its rows never reach the adapter.
        if (mt != null) {
            if(!mt.isCancelled()){
                mt.cancel(true);
            }
        }
        mt = new MyTask();
        mt.execute(query);
    }


    class MyTask extends AsyncTask<String, Integer, File> {
        Cursor cursor ;
        ArrayList<AlcoProduct> found = new ArrayList<AlcoProduct>();
        @Override
        protected void onPreExecute() {
            help_bg.setVisibility(INVISIBLE);
            wait_bg.setVisibility(VISIBLE);
            result.setVisibility(INVISIBLE);
        }
        @Override
        protected File doInBackground(String... params) {
            // appClass.database must already be open, because this class does not connect.
            cursor = appClass.database.rawQuery(params[0],null);
            // The rows collect in found; alcoProducts, the adapter's list, changes only in
            // onPostExecute on the UI thread.
            if (cursor.getCount()>0){
                // The cancel check stops reading as soon as a newer search replaces this one.
                while (cursor.moveToNext() && (!isCancelled())) {
                    add(cursor, found);
                }
            }
            cursor.close();
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(File file) {
            alcoProducts.clear();
            alcoProducts.addAll(found);
            if (found.size()>0){
                _V_RESULT(true, query);
            }else{
                _V_RESULT(false, "");
            }
        }
    }

    /**
     * The query must return columns named _id, s_code, catalog, name, rating, likes, visuals and
     * comments, which the queries built by SearhField provide through aliases.
     */
    private void add(Cursor cursor, ArrayList<AlcoProduct> found){
        found.add(new AlcoProduct(
                cursor.getInt(cursor.getColumnIndex( "_id" )),
                cursor.getString(cursor.getColumnIndex("s_code")).trim(),
                cursor.getInt(cursor.getColumnIndex("catalog")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getDouble( cursor.getColumnIndex( "rating" ) ),
                cursor.getInt( cursor.getColumnIndex( "likes" ) ),
                cursor.getInt( cursor.getColumnIndex( "visuals" ) ),
                cursor.getInt( cursor.getColumnIndex( "comments" ))
        ));
    }
    
}
