/*
 * Handles the final rating page. Three rating bars feed g_MR, g_ZR and g_PR, and the page's own
 * next button averages them into g_RATING before submitting. SendData posts the collected item to
 * a server when online; on success the draft row in new_alco is deleted, otherwise the ratings are
 * saved into it. In either case the item is inserted locally into a_goods and its photo into imgs,
 * then the activity closes and the shared draft fields on appClass are reset. onChagePager returns
 * to the previous page if no name or no category was entered.
 */
package com.evleRex.MyVodka.ApiVodka.AddAlco.Fragments;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import com.evleRex.MyVodka.ApiVodka.AddAlco.AddAlcohol;
import com.evleRex.MyVodka.ApiVodka.HttpTracer;
import com.evleRex.MyVodka.R;

import java.io.File;
import java.util.HashMap;

public class Thred extends CstmFragment {
    String query = "";
    HashMap<String, String> Data = new HashMap<String, String>();
    String g_DATE = "";
    String gaccnt = "";
    /**
     * Latest value of each bar: g_MR comes from gMratbar and is sent as softness, g_ZR from
     * gZratbar as smell, and g_PR from gPratbar as hangover.
     */
    Double g_RATING = 0.0;
    Double g_ZR = 0.0;
    Double g_MR = 0.0;
    Double g_PR = 0.0;

    View wait;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_addp_thrd, container, false);
        // The wait overlay is added to the root layout, which must be a ViewGroup, and it stays
        // hidden until SendData starts.
        wait = inflater.inflate(R.layout.wait, null, false);
        ((ViewGroup) view).addView(wait);
        wait.setVisibility(View.GONE);

        initNav();

        Drawable d = getResources().getDrawable(R.drawable.fstar);
        int h = d.getIntrinsicHeight();


        // Each bar's height is forced to the intrinsic height of the star drawable.
        RatingBar rb = (RatingBar) view.findViewById(R.id.gMratbar);
        rb.getLayoutParams().height = h;
        RatingBar rb1 = (RatingBar) view.findViewById(R.id.gPratbar);
        rb1.getLayoutParams().height = h;
        RatingBar rb2 = (RatingBar) view.findViewById(R.id.gZratbar);
        rb2.getLayoutParams().height = h;

        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                g_MR = (double) rating;
            }
        });


        rb2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                g_ZR = (double) rating;
            }
        });
        rb1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                g_PR = (double) rating;
            }
        });

        // Set after initNav, so this listener replaces the one that initNav installed to move to
        // the next page.
        view.findViewById(R.id.next_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sum of the three bars is divided by 6 and truncated to one decimal. For
                // example, bars of 4.5, 3 and 2 give 9.5 / 6 = 1.583, which is stored as 1.5.
                g_RATING = to1Dec((g_ZR + g_PR + g_MR) / 6);

                // Any sum below 0.6 truncates to 0.0, so the user is warned instead of the data
                // being sent.
                if (g_RATING == 0) {
                    Toast.makeText(getActivity(), getString(R.string.toast4_addalc), Toast.LENGTH_SHORT).show();
                } else SendData();
            }
        });


        return view;
    }

    @Override
    public void onChagePager() {
        super.onChagePager();
        if (appClass.s_NAME.length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.toast2_addalc), Toast.LENGTH_SHORT).show();
            ((AddAlcohol) getActivity()).PreviousPage();
        } else if (appClass.s_CATALOG.equals("0")) {
            Toast.makeText(getActivity(), getString(R.string.toast_addalc), Toast.LENGTH_SHORT).show();
            ((AddAlcohol) getActivity()).PreviousPage();
        }
    }

    private Double to1Dec(Double d) {
        // The int cast drops the fraction toward zero instead of rounding, so 1.58 becomes 15 and
        // then 1.5.
        return (int) (d * 10) / 10d;

    }


    private void SendData() {


        new AsyncTask<String, Integer, File>() {
            @Override
            protected void onPreExecute() {
                wait.setVisibility(View.VISIBLE);
                // Runs on the UI thread before doInBackground, which uses the gaccnt read here
                // from the user table.
                gaccnt = appClass.myDbHelper.give_at_DB("gaccnt", "user", "WHERE 1=1");
            }

            @Override
            protected File doInBackground(String... params) {


                // Data is a field, so each put overwrites the value left by any previous send.
                Data.put("type", "5");
                Data.put("gaccnt", gaccnt);
                Data.put("s_code", appClass.s_SCOD);
                Data.put("name", appClass.s_NAME);
                Data.put("catalog", appClass.s_CATALOG);
                Data.put("rating", g_RATING.toString());
                Data.put("smell", g_ZR.toString());
                Data.put("softness", g_MR.toString());
                Data.put("hangover", g_PR.toString());
                Data.put("img_bt", appClass.s_PHOTO);

                boolean sent = false;
                HttpTracer ht = new HttpTracer();
                if (ht.isOnline(getActivity()))
                    sent = ht.ReqPostDATA("http://ratings.example/scrs/testP.php", Data);

                // A failed or offline send keeps the new_alco row and stores the ratings in it; a
                // successful send deletes the row.
                if (!sent)
                    appClass.getMyDbHelper().UPDATE("new_alco",
                            "`rating` = '" + g_RATING.toString() + "',`softness` = '" + g_MR.toString() + "',`smell` = '" + g_ZR.toString() + "',`hangover` = '" + g_PR.toString() + "'",
                            "WHERE `s_code` = '" + appClass.s_SCOD.replace("'", "''") + "'");
                else
                    appClass.getMyDbHelper().DELETE("new_alco", "WHERE `s_code` = '" + appClass.s_SCOD.replace("'", "''") + "'");

                // single quotes in the name are doubled so it stays inside the SQL literal
                appClass.getMyDbHelper().INSERT("a_goods", "(`s_code`, `name`, `catalog`, `marka`," +
                        "`proizv`,`rates`,`img`,`visits`,`cmnts`,`update`,`rating`, `mr`, `vr`, `pr`) VALUES ('"
                        + appClass.s_SCOD.replace("'", "''") + "','" + appClass.s_NAME.replace("'", "''") + "','" + appClass.s_CATALOG + "','','',1,1,0,'0','','"
                        + g_RATING.toString() + "','" + g_MR.toString() + "','" + g_ZR.toString() + "','" + g_PR.toString() + "')");
                // If _id cannot be read or parsed, ID_PRODUCT keeps its earlier value for the
                // image steps below.
                try {
                    appClass.ID_PRODUCT = Integer.parseInt(appClass.getMyDbHelper().give_at_DB("_id", "a_goods", "WHERE `s_code`='" + appClass.s_SCOD.replace("'", "''") + "'", 1));
                } catch (Exception e) {
                }


                try {
                    appClass.getMyDbHelper().INSERT("imgs", "(`id_product`,`img_bt`, `date`) " +
                            "VALUES ('" + appClass.ID_PRODUCT + "','" + appClass.s_PHOTO + "'," + "DATETIME('now'))");
                    appClass.getMyDbHelper().UPDATE("a_goods", "`img` = '1'", "WHERE `_id` = '" + appClass.ID_PRODUCT + "'");
                } catch (Exception e) {
                    // When the insert throws, the existing imgs row for this product is updated
                    // with the photo and the current time instead.
                    appClass.getMyDbHelper().UPDATE("imgs", "`img_bt` = '" + appClass.s_PHOTO + "', `date` = DATETIME('now') ", "WHERE `id_product` = '" + appClass.ID_PRODUCT + "'");
                }

                return null;
            }


            @Override
            protected void onPostExecute(File file) {
                Toast.makeText(getActivity(), getResources().getString(R.string.toast2), Toast.LENGTH_LONG).show();
                getActivity().finish();

                // Cleared after finish() so that the next session starts with no draft; finish()
                // does not stop the rest of this method from running.
                appClass.s_SCOD = "";
                appClass.s_PHOTO = "";
                appClass.s_CATALOG = "";
                appClass.s_NAME = "";
            }

        }.execute();


    }


}
