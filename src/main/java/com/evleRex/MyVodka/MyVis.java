/*
 * Shows the products the user has rated, read from the user_g table, as a scrolling list of rows
 * with a name, a picture and a five-star rating. onCreate opens a separate database connection and
 * starts an AsyncTask. Its background step walks the cursor and builds one row view per record,
 * and publishProgress passes each finished row to the UI thread, where it is added to myList. When
 * the task ends it shows a notice if there were no rows, then closes the cursor and this screen's
 * database.
 */
package com.evleRex.MyVodka;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleRex.MyVodka.Database.InUpDataBase;

import java.io.File;

public class MyVis extends Activity {
    LayoutInflater inflater;
    AssetImages gI = new AssetImages();
    String SCODE = "";


    private InUpDataBase myDbHelper;

    private SQLiteDatabase database;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.myvis_w);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The starting intent must carry extras, because getExtras returns null otherwise and this
        // line throws.
        SCODE = getIntent().getExtras().getString("SCODE");

        // Opens its own helper on DB_NAME instead of the one held by AppClass.
        myDbHelper = new InUpDataBase(getApplicationContext(), InUpDataBase.DB_NAME);
        database = myDbHelper.openDataBase();
        iconRATESpr();
    }

    /**
     * Left empty, so the back key does not leave this screen.
     */
    @Override
    public void onBackPressed() {

    }
    private void iconRATESpr() {
        AsyncTask<String, RelativeLayout, File> runner =  new AsyncTask<String, RelativeLayout, File>() {
            private Cursor c1;
            private String q1;
            RelativeLayout A = null;
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected File doInBackground(String... params) {
                // Lowest ratings come first, and among equal ratings the most recent date comes
                // first.
                q1 = "SELECT * FROM `user_g` WHERE 1=1 ORDER BY rating ASC, date DESC";
                c1 = database.rawQuery(q1,null);
                if (c1.getCount() > 0) {
                    while (c1.moveToNext()) {
                        A = (RelativeLayout) inflater
                                .inflate(R.layout.mv_item, null);

                        TextView n = (TextView) A.findViewById(R.id.name_products);
                        LinearLayout tag = (LinearLayout) A.findViewById(R.id.mv_tag);

                        String SCOD = c1.getString( c1.getColumnIndex( "s_code" ) );
                        // The display name is looked up in a_goods using the untrimmed s_code from
                        // user_g.
                        String name = myDbHelper.give_at_DB("name", "a_goods", "WHERE `s_code` LIKE '"+SCOD+"'");
                        String s_code = SCOD.trim();
                        Double rating =  c1.getDouble(c1.getColumnIndex( "rating" ));

                        n.setText(name);

                        ImageView Main = (ImageView) A.findViewById(R.id.mM);
                        // When no asset image exists for the code, the row falls back to the exa
                        // drawable.
                        Drawable d = gI.loadImgFromAsset(s_code, getApplicationContext());
                        if (d == null){
                            Main.setBackgroundResource(R.drawable.exa);
                        }else{
                            Main.setBackgroundDrawable(d);
                        }

                        // The row's trimmed s_code is kept as the tag on the clickable area.
                        tag.setTag(s_code);
                        for (int i = 1; i <= 5; i++) {
                            ImageView Im = new ImageView(getApplicationContext());
                            // Star i is filled when i is at most the rounded rating. A rating of
                            // 3.5 rounds to 4, giving four filled stars and one empty one.
                            if (i <= Math.round(rating)){
                                Im.setBackgroundResource(R.drawable.fstar);
                            }else {
                                Im.setBackgroundResource(R.drawable.estar);
                            }

                        LinearLayout L = (LinearLayout) A.findViewById(R.id.rating);
                        L.addView(Im);
                        // The size is set after addView because a new ImageView has no layout
                        // params until it is added to a parent.
                        Im.getLayoutParams().height = 20;
                        Im.getLayoutParams().width = 20;
                     }

                       TextView tx = (TextView) A.findViewById(R.id.textRating);
                       // Shows the raw double after the stars, for example 3.5.
                       tx.setText(""+rating);

                        tag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                        // The row itself is handed to onProgressUpdate, which adds it to myList;
                        // field A is overwritten by the next row before that runs.
                        publishProgress(A);

                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(RelativeLayout... values) {
                if (c1.getCount() > 0) {
                    LinearLayout ml = (LinearLayout) findViewById(R.id.myList);
                    ml.addView(values[0]);
                 }
            }

            @Override
            protected void onPostExecute(File file) {

                // The Toast tells the user that they have not rated any product yet.
                if (c1.getCount() <= 0) {
                    Toast.makeText(getApplicationContext(),
                            "К сожалению Вы еще не оценивали товар",
                            Toast.LENGTH_LONG).show();
                }
                // The rows are all shown, so the query and this screen's own database are done.
                c1.close();
                database.close();
            }
        };
        runner.execute();
    }
}
