/*
 * Shows one product, looked up by the code passed to the constructor, and lets the user give it
 * three star ratings, a nickname and a comment, then saves the vote and posts it. The rating-bar
 * listeners set up in initData write each bar's value into g_ZR, g_MR and g_PR, and nothing is
 * stored until the rate button calls SendMyRate. That AsyncTask reads the text fields on the UI
 * thread in onPreExecute. In doInBackground it computes the combined rating, inserts or rewrites
 * the local user_g row, folds the vote into the product's averages in a_goods, and posts the same
 * values over HTTP. On success it sets the row's post flag to 1, and onPostExecute then shows a
 * toast and leaves the screen.
 */
package com.evleRex.MyVodka.Fragments;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evleRex.MyVodka.ApiVodka.HttpTracer;
import com.evleRex.MyVodka.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.welroza.ACB.MainActivity;

public class RateFragment extends CstmFragment {

    /**
     * Form values for the POST; it is a field, so a second send reuses the map and overwrites each
     * key.
     */
    HashMap<String, String> Data = new HashMap<>();
    String SCODE = "";
    String nik = "";
    String NAME = "";
    String gaccnt = "";
    String g_CMNT = "";
    String g_DATE = "";

    /**
     * Zero means a bar was never touched; the repeat-vote branch relies on this to keep the old
     * value for that bar.
     */
    Double g_RATING = 0.0;
    Double g_ZR = 0.0;
    Double g_MR = 0.0;
    Double g_PR = 0.0;

    /**
     * SCODE is the product code that every query in this class filters on.
     */
    public  RateFragment(String SCODE)
    {
        this.SCODE = SCODE;
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view must be inflated before initData, which finds all its widgets in it.
        view = inflater.inflate(R.layout.fragment_rate, container, false);
        initData();
        view.findViewById(R.id.irate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMyRate();
            }
        });
        return view;
    }

    @Override
    public void invalAcb()
    {
        getMActivity().setListenMenuBtn(MainActivity.lmenu_gBack);
        getMActivity().acBar.setLogoM(R.drawable.logo);
        TitleFrame = getMActivity().acBar.setTitle((ViewGroup) inflater.inflate(R.layout.view_title_rate, null));
    }

    private void initData()
    {
        // LIKE is used with no wildcards added, so it matches the code itself unless the code
        // contains % or _.
        NAME = appClass.myDbHelper.give_at_DB("name", "a_goods","WHERE `s_code` LIKE '"+SCODE+"'");
        ((TextView) view.findViewById(R.id.name_products)).setText(NAME);
        ((EditText) view.findViewById(R.id.gNikuser)).setText(
                appClass.myDbHelper.give_at_DB("nik", "user", "WHERE 1=1"));
        // Returning false lets the EditText still take focus and place the cursor after clearE
        // runs.
        view.findViewById(R.id.gNikuser).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                clearE(view);
                return false;
            }
        });
        // Each of the three bars is given the intrinsic height of the fstar drawable.
        Drawable d = getResources().getDrawable(R.drawable.fstar);
        int h = d.getIntrinsicHeight();
        RatingBar rb = (RatingBar) view.findViewById(R.id.gMratbar);
        rb.getLayoutParams().height = h;
        RatingBar rb2 = (RatingBar) view.findViewById(R.id.gPratbar);
        rb2.getLayoutParams().height = h;
        RatingBar rb1 = (RatingBar) view.findViewById(R.id.gZratbar);
        rb1.getLayoutParams().height = h;
        // gMratbar feeds g_MR, gZratbar feeds g_ZR and gPratbar feeds g_PR; each listener only
        // keeps the latest value.
        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean available) {
                g_MR = (double)rating;
            }
        });
        rb1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                g_ZR = (double)rating;
            }
        });
        rb2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                g_PR = (double)rating;
            }
        });
    }

    public void SendMyRate() {
        // The File result is unused; doInBackground always returns null.
        new AsyncTask<String, Integer, File>() {

            EditText et;
            EditText et2;

            @Override
            protected void onPreExecute() {
                // Views and the database nickname are read here on the UI thread; the wait
                // indicator is not hidden again, because onPostExecute leaves the screen.
                et = (EditText) view.findViewById(R.id.gNikuser);
                et2 = (EditText) view.findViewById(R.id.gCmntuser);
                view.findViewById(R.id.wait).setVisibility(View.VISIBLE);
                gaccnt = appClass.myDbHelper.give_at_DB("gaccnt", "user", "WHERE 1=1");
                // A new nickname is saved only if it is non-empty and differs from that exact
                // literal; otherwise the stored nickname is reused.
                if(!(et.getText().toString().equals("Ваше имя")) && (et.getText().toString().length() != 0))
                {
                    nik = et.getText().toString();
                    appClass.myDbHelper.UPDATE("user","`nik` = '"+nik.replace("'", "''")+"'","WHERE `gaccnt` = '" + gaccnt + "'");
                }
                else
                {
                    nik = appClass.myDbHelper.give_at_DB("nik", "user", "WHERE 1=1");
                }
                g_CMNT = et2.getText().toString();
            }

            // Truncates toward zero to one decimal: 2.56 becomes 25.6, then 25, then 2.5.
            private Double to1Dec(Double p)
            {
                return (int) (p * 10.)/10.;
            }

            @Override
            protected File doInBackground(String... params) {

                // The date uses the device's local time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                g_DATE = sdf.format(new Date());
                //Здесь проверка
                //Изменить общий рейтинг
                g_RATING = to1Dec((g_ZR + g_PR + g_MR) / 6);
                // When CHECKED is false for this code, the vote counts as the first one: a new
                // user_g row is created and rates grows by one.
                if(!appClass.myDbHelper.CHECKED("*","user_g","WHERE `s_code` = '"+SCODE+"'"))
                {
                    // post '0' marks the row as not yet sent. The a_goods update below is a
                    // running mean: an average of 3.0 over 2 votes plus a new 4.5 gives (6 + 4.5)
                    // / 3 = 3.5.
                    appClass.myDbHelper.INSERT("user_g","(`s_code`,`rating`,`vr`,`mr`,`pr`,`cmnt`,`date`,`post`) VALUES "+
                    "('"+SCODE+"','"+g_RATING+"','"+g_ZR+"','"+g_MR+"','"+g_PR+"','"+g_CMNT.replace("'", "''")+"','"+g_DATE+"','0')");
                    //update a_goods
                    appClass.myDbHelper.UPDATE("a_goods",
                            "`rating` = ((`rating` * `rates`)+"+g_RATING+") / (rates+1)," +
                            "`pr` = ((`pr` * `rates`)+"+g_PR+") / (rates+1), " +
                            "`mr` = ((`mr` * `rates`)+"+g_MR+") / (rates+1), " +
                            "`vr` = ((`vr` * `rates`)+"+g_ZR+") / (rates+1), " +
                            "`rates` = rates+1 ","WHERE s_code LIKE '"+SCODE+"'");
                }
                else
                {
                    //Пересчитываем данные старого голоса
                    query = "";
                    // A repeat vote swaps the previous vote for the new one and keeps rates
                    // unchanged: a 3.5 average over 4, old 2.0, new 3.0 gives (14 - 2 + 3) / 4 =
                    // 3.75. The old values come from user_g, so a_goods must be updated before
                    // user_g is overwritten below.
                    // A bar left at zero keeps its old value here too, as user_g does below.
                    double old = Double.parseDouble( appClass.myDbHelper.give_at_DB("rating","user_g","WHERE s_code LIKE '"+SCODE+"'"));
                    // Double.parseDouble throws NumberFormatException if the stored user_g value
                    // is not numeric, which ends the task before anything is updated.
                    query += "`rating` = (((`rating` * `rates`)-"+ old +")+"+(g_RATING > 0 ? g_RATING : old)+")/`rates`, ";
                    old = Double.parseDouble( appClass.myDbHelper.give_at_DB("vr","user_g","WHERE s_code LIKE '"+SCODE+"'"));
                    query += "`vr`=(((`vr` * `rates`)-"+ old +")+"+(g_ZR > 0 ? g_ZR : old)+")/`rates`, ";
                    old = Double.parseDouble( appClass.myDbHelper.give_at_DB("mr","user_g","WHERE s_code LIKE '"+SCODE+"'"));
                    query += "`mr`=(((`mr` * `rates`)-"+ old +")+"+(g_MR > 0 ? g_MR : old)+")/`rates`, ";
                    old = Double.parseDouble( appClass.myDbHelper.give_at_DB("pr","user_g","WHERE s_code LIKE '"+SCODE+"'"));
                    query += "`pr`=(((`pr` * `rates`)-"+ old +")+"+(g_PR > 0 ? g_PR : old)+")/`rates` ";
                    appClass.myDbHelper.UPDATE("a_goods",query, "WHERE s_code = '"+ SCODE+"'");
                    // Only non-zero ratings and a non-empty comment replace what user_g holds. The
                    // date and post parts always come last, so each optional part's trailing comma
                    // is followed by a column.
                    query = "";
                    if(g_RATING > 0) {query += "`rating`='" + g_RATING + "',"; }
                    if(g_ZR > 0) {query += "`vr`='" + g_ZR + "',"; }
                    if(g_MR > 0) {query += "`mr`='" + g_MR + "',"; }
                    if(g_PR > 0) {query += "`pr`='" + g_PR + "',"; }
                    if(g_CMNT.length() > 0) {query += "`cmnt`='" + g_CMNT.replace("'", "''") + "',"; }
                    query += "`date`='" + g_DATE + "',`post`='0'";
                    //UPDATE query
                    appClass.myDbHelper.UPDATE("user_g", query, "WHERE `s_code` = '"+SCODE+"'");
                }
                // The posted values are this vote's own, including zeros for untouched bars, not
                // the merged values kept in user_g.
                Data.put("type","0");
                    Data.put("nik", nik);
                    Data.put("unik","not use");
                    Data.put("gaccnt",gaccnt);
                    Data.put("s_code",SCODE);
                    Data.put("rating",g_RATING.toString());
                    Data.put("zr",g_ZR.toString());
                    Data.put("mr",g_MR.toString());
                    Data.put("pr",g_PR.toString());
                    Data.put("cmnt",g_CMNT);
                    Data.put("date", g_DATE);
                // When offline, or when the POST reports failure, the row keeps post = '0'.
                HttpTracer ht = new HttpTracer();
                if(ht.isOnline(getActivity()))
                {
                    if(ht.ReqPostDATA("http://rating-service.example/scrs/testP.php", Data))
                    {
                        appClass.myDbHelper.UPDATE("user_g","`post` = '1'",
                                "WHERE `s_code` = '"+SCODE+"'");
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {

            }

            @Override
            protected void onPostExecute(File result) {
                // Runs whether or not the POST succeeded; the toast and the back navigation always
                // follow the local save.
                Toast.makeText(getActivity() , getResources().getString(R.string.toast2),Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
            }
        }.execute();
    }

    /**
     * Reads the fragment's nickname field rather than v, and clears it only when it holds exactly
     * that literal.
     */
    public void clearE(View v){
        EditText et = (EditText) view.findViewById(R.id.gNikuser);
        if(et.getText().toString().equals("Аноним"))
        {
            et.setText("");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
