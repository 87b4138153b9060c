/*
 * Shows one product, chosen by the shared code appClass.SCOD, with its ratings, picture, country,
 * comments and a gallery of other products. onCreateView looks up the product's id and group, then
 * init builds the list header and listeners. chekDataInf then either starts an InfoUpdate refresh
 * or goes straight to fillData, and the refresh also ends in fillData. fillData reads the a_goods
 * row and the comments on a background task, fills the header in onProgressUpdate and swaps in the
 * comment and gallery data in onPostExecute. State passes to other screens through the AppClass
 * fields SCOD, ID_PRODUCT and GroupAlcohol.
 */
package com.evleRex.MyVodka.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evleRex.MyVodka.ActivityPhoto;
import com.evleRex.MyVodka.Activity_Main;
import com.evleRex.MyVodka.AlcoAdapter2;
import com.evleRex.MyVodka.AlcoComment;
import com.evleRex.MyVodka.AlcoProduct2;
import com.evleRex.MyVodka.ApiVodka.FILE_FUNCS;
import com.evleRex.MyVodka.ApiVodka.HttpTracer;
import com.evleRex.MyVodka.AppClass;
import com.evleRex.MyVodka.AssetImages;
import com.evleRex.MyVodka.CommentAdapter;
import com.evleRex.MyVodka.GenArrayComment;
import com.evleRex.MyVodka.GenArrayOtherProduct;
import com.evleRex.MyVodka.R;
import com.evleRex.MyVodka.SCODE.SCODE_FUNCS;
import com.evleRex.MyVodka.Translate;
import com.evleRex.MyVodka.Update;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import net.welroza.ACB.MainActivity;

/**
 * Screen for one product, opened by other fragments after they have set appClass.SCOD; picking a
 * gallery item opens a fresh instance of itself for another code.
 */
public class InfoFragment extends CstmFragment {

    /**
     * The comment list; its first header is the product block inflated from main_info, so every
     * product view below is found through this list.
     */
    ListView listComments;
    TextView name_product, descr_product, visuals, likes, ratingT_product, softnessT, smellT, hangoverT;
    ImageView icon_product;
    RatingBar ratingB_product, softnessB, smellB, hangoverB;
    CommentAdapter commentAdapter;
    AlcoAdapter2 alcoAdapter2;
    GenArrayComment genArrayComment;
    GenArrayOtherProduct genArrayOtherProduct;
    Gallery gallery;
    LinearLayout addPhoto;

    /**
     * Backs commentAdapter, so it is cleared and refilled in place rather than replaced, which
     * keeps the adapter pointing at the same list.
     */
    ArrayList<AlcoComment> alcoComment = new ArrayList<>();
    /**
     * Built on the background thread and copied into alcoComment on the UI thread; a null value
     * tells onPostExecute that the comments could not be produced.
     */
    ArrayList<AlcoComment> tempComnt = new ArrayList<>();
    /**
     * Backs only the first gallery adapter made in init; fillData later replaces alcoAdapter2 with
     * one built from genArrayOtherProducts.
     */
    ArrayList<AlcoProduct2> alcoProduct2s = new ArrayList<>();
    /**
     * Becomes true only after the first fillData finishes, so the onResume that follows creation
     * does not start a second fill.
     */
    boolean restart = false;

    AssetImages gI = new AssetImages();
    /**
     * Product name taken from the a_goods row and put into the share message between post_mes1 and
     * post_mes2.
     */
    String POST_NAMEPRODUCT = "";
    /**
     * The refresh task last started by chekDataInf; it is cancelled before a new one replaces it.
     */
    Update update;

    //анализ посещений
    private void VISITS() {
        // The thread body inserts one visits row holding the current code, and any database error
        // is ignored.
        new Thread() {
            public void run() {
                try {
                    // sqlEscapeString wraps the code in quotes and escapes quotes inside it, so
                    // the code goes into the VALUES list as a single string literal.
                    appClass.myDbHelper.INSERT("visits", "(s_code) VALUES (" + DatabaseUtils.sqlEscapeString(appClass.SCOD) + ")");
                } catch (Exception ignored) {
                }
            }
        };
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_info, container, false);
        // No matching row, or an empty result, makes parseInt throw. ID_PRODUCT is then 0, not
        // the product an earlier screen left in it.
        try {
            appClass.ID_PRODUCT = Integer.parseInt(appClass.getMyDbHelper().give_at_DB("_id", "a_goods",
                    "WHERE `s_code` = " + DatabaseUtils.sqlEscapeString(appClass.SCOD), 1));
        } catch (Exception e) {
            appClass.ID_PRODUCT = 0;
        }
        // A failed lookup sets GroupAlcohol to 0, not the group of a product shown before.
        // onProgressUpdate only fills it from the product row when it is 0.
        try {
            appClass.GroupAlcohol = Integer.parseInt(appClass.getMyDbHelper().give_at_DB("catalog", "a_goods",
                    "WHERE `s_code` = " + DatabaseUtils.sqlEscapeString(appClass.SCOD), 1));
        } catch (Exception e) {
            appClass.GroupAlcohol = 0;
        }
        // init has to run before chekDataInf, because fillData uses listComments, commentAdapter,
        // gallery and the header views that init creates.
        init();
        chekDataInf();
        initFoter();
        return view;
    }

    @Override
    public void invalAcb() {
        // Sets the menu button to act as back on this screen.
        getMActivity().setListenMenuBtn(MainActivity.lmenu_gBack);
        getMActivity().acBar.setLogoM(R.drawable.logo);
        TitleFrame = getMActivity().acBar.setTitle((ViewGroup) inflater.inflate(R.layout.view_title_info, null));
        // For the en_US locale the catalog name of the current group is passed through
        // Translate.getEng; other locales show the stored name unchanged.
        if (getActivity().getResources().getConfiguration().locale.toString().equals("en_US")) {
            ((TextView) TitleFrame.findViewById(R.id.title)).setText(
                    new Translate().getEng(getActivity(), appClass.myDbHelper.give_at_DB("name", "a_catalog",
                            "WHERE id = '" + appClass.GroupAlcohol + "'")));
        } else {
            ((TextView) TitleFrame.findViewById(R.id.title)).setText(appClass.myDbHelper.give_at_DB("name",
                    "a_catalog", "WHERE id = '" + appClass.GroupAlcohol + "'"));
        }
        iniShareBtn();
    }

    //проверка последнего обновления
    private void chekDataInf() {
        // A refresh runs when the row has no update time, or when CHECKED reports that at least
        // one whole hour has passed since it. The SQLite division is on integers, so 59 minutes
        // gives dif 0 and no refresh, while 61 minutes gives dif 1 and a refresh.
        if (appClass.myDbHelper.give_at_DB("`update`", "a_goods", "WHERE s_code = " + DatabaseUtils.sqlEscapeString(appClass.SCOD)).length() == 0 ||
                appClass.myDbHelper.CHECKED("(strftime('%s','now') - strftime('%s',`update`))/60/60 dif",
                        "a_goods", "WHERE s_code = " + DatabaseUtils.sqlEscapeString(appClass.SCOD) + " AND dif >= 1")) {

            if (update != null) {
                // A refresh still held in update is cancelled before a new one is created.
                update.cancel(false);
            }
            // InfoUpdate calls fillData(true) when it finishes, so the screen is filled
            // after every refresh, successful or not.
            update = new InfoUpdate(getActivity(), getActivity(), appClass);
            update.execute(appClass.SCOD);

        } else fillData(true);
    }

    private void initFoter() {
        // The footer buttons do not act here. They set goSearch or goScan and open MainFragment,
        // whose invalAcb clears the flag and then opens search or starts the scanner.
        view.findViewById(R.id.newS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appClass.goSearch = true;
                getMActivity().customListMenu.simple(new MainFragment(), false);
            }
        });
        view.findViewById(R.id.top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMActivity().customListMenu.simple(new TopFragment(), false);
            }
        });
        view.findViewById(R.id.Scanbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appClass.goScan = true;
                getMActivity().customListMenu.simple(new MainFragment(), false);
            }
        });

    }

    //определяем кнопки поделиться
    private void iniShareBtn() {
        TitleFrame.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a connection; offline it shows toast3, the same message InfoUpdate
                // shows when a refresh returns "0".
                if (new HttpTracer().isOnline(getActivity())) {
                    // getScreen receives the fragment's root view before the share fragment is
                    // built.
                    getScreen(view);
                    FragmentManager fm = getFragmentManager();
                    android.support.v4.app.FragmentTransaction fTrans = fm.beginTransaction();
                    String post = getResources().getString(R.string.post_mes1) +
                            POST_NAMEPRODUCT + "\n" + getResources().getString(R.string.post_mes2);
                    // Every click puts a new share fragment in place of the one in social_frgs.
                    // The same click toggles whether the share list is visible.
                    fTrans.replace(R.id.social_frgs, new asne_tut.java.com.gorbin.androidsocialnetworksextended.asne.MainFragment(
                            post, view.findViewById(R.id.sharelist)));
                    fTrans.commit();
                    if (view.findViewById(R.id.sharelist).getVisibility() == View.GONE) {
                        view.findViewById(R.id.sharelist).setVisibility(View.VISIBLE);
                    } else view.findViewById(R.id.sharelist).setVisibility(View.GONE);
                } else Toast.makeText(getActivity(),
                        getResources().getString(R.string.toast3), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //==============================================================================================
    //инициализация
    //==============================================================================================
    private void init() {
        VISITS();
        genArrayComment = new GenArrayComment(getActivity());
        genArrayOtherProduct = new GenArrayOtherProduct();
        listComments = (ListView) view.findViewById(R.id.listview);
        LinearLayout HEADER;
        HEADER = (LinearLayout) inflater.inflate(R.layout.main_info, null);
        // The product block is a list header, so it scrolls together with the comments under it.
        listComments.addHeaderView(HEADER);

        //установка фотографии щелчком
        view.findViewById(R.id.no_img).setOnClickListener(getImgListener);
        view.findViewById(R.id.get_new_img).setOnClickListener(getImgListener);
        // The wait view is made visible here, and nothing in this class hides it again.
        view.findViewById(R.id.wait).setVisibility(View.VISIBLE);
        //оценить алкоголь
        view.findViewById(R.id.irate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rate screen gets the current code directly instead of reading SCOD later.
                getMActivity().customListMenu.simple(new RateFragment(appClass.SCOD), false);
            }
        });
        commentAdapter = new CommentAdapter(getActivity(), alcoComment);
        listComments.setAdapter(commentAdapter);
        gallery = (Gallery) view.findViewById(R.id.listalco);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The picked product becomes the shared current code before the new InfoFragment
                // reads it in onCreateView.
                appClass.SCOD = alcoAdapter2.getElement(position).s_code;
                android.support.v4.app.FragmentTransaction ftrans = getActivity().getSupportFragmentManager().beginTransaction();
                // Replacing content_frame rebuilds the whole screen for the new code, including
                // new id and group lookups.
                ftrans.replace(R.id.content_frame, new InfoFragment());
                ftrans.commit();
            }
        });
        // The gallery starts with an adapter over the empty alcoProduct2s list until fillData
        // supplies the other products.
        alcoAdapter2 = new AlcoAdapter2(getActivity(), appClass, alcoProduct2s);
        gallery.setAdapter(alcoAdapter2);
    }

    /**
     * Collects the header views from the current layout and wires addPhoto. It runs at the start
     * of every fill, before onProgressUpdate uses the fields.
     */
    private void getViewIds() {
        name_product = (TextView) view.findViewById(R.id.name_product);
        descr_product = (TextView) view.findViewById(R.id.descr_product);
        icon_product = (ImageView) view.findViewById(R.id.icon_prdct);
        ratingT_product = (TextView) view.findViewById(R.id.rating);
        ratingB_product = (RatingBar) view.findViewById(R.id.ratingB);
        softnessT = (TextView) view.findViewById(R.id.softness);
        softnessB = (RatingBar) view.findViewById(R.id.softnessB);
        smellT = (TextView) view.findViewById(R.id.smell);
        smellB = (RatingBar) view.findViewById(R.id.smellB);
        hangoverT = (TextView) view.findViewById(R.id.hangover);
        hangoverB = (RatingBar) view.findViewById(R.id.hangoverB);

        addPhoto = (LinearLayout) view.findViewById(R.id.addPhoto);
        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The photo screen is told the current code and gets the SMASH flag set to true.
                Intent intent = new Intent(getActivity(), ActivityPhoto.class)
                        .putExtra("SMASH", true).putExtra("SCODE",
                                appClass.SCOD);
                startActivity(intent);
            }
        });
        visuals = (TextView) view.findViewById(R.id.visuals);
        likes = (TextView) view.findViewById(R.id.likes);
    }

    private void fillData(final boolean bol) {
        // waitM stays visible until onPostExecute hides it, whether or not comments were found.
        view.findViewById(R.id.waitM).setVisibility(View.VISIBLE);
        // The code is bound through the ? placeholder, so it is never pasted into the SQL text.
        query = "SELECT * FROM `a_goods` WHERE s_code = ? LIMIT 1";
        new AsyncTask<String, Cursor, File>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected File doInBackground(String... strings) {
                // setVisual is given the current code before the row is read, so the visits value
                // read below comes from the same code.
                new FILE_FUNCS().setVisual(appClass.SCOD, appClass);
                getViewIds();
                cursor = appClass.database.rawQuery(query, new String[]{String.valueOf(appClass.SCOD)});

                // With no matching row nothing is published, and the name, ratings and picture
                // keep whatever the layout or an earlier fill left.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    publishProgress(cursor);
                }

                // tempComnt can be null after an earlier failed fill, so it is created again here;
                // otherwise it is emptied for reuse.
                if (tempComnt == null) tempComnt = new ArrayList<>();
                else tempComnt.clear();
                ArrayList<AlcoComment> ti_data = genArrayComment.genArrayComment(appClass.SCOD, appClass);
                if (ti_data != null)
                    tempComnt.addAll(ti_data);
                else tempComnt = null;
                // bol decides whether the other-products gallery is rebuilt; every call in this
                // class passes true.
                if (bol)
                    alcoAdapter2 = new AlcoAdapter2(getActivity(), appClass, genArrayOtherProduct.genArrayOtherProducts(appClass.SCOD, getActivity(), appClass));
                return null;
            }

            @Override
            protected void onProgressUpdate(Cursor... values) {
                // This is the cursor published from doInBackground, already moved to its only row.
                final Cursor cursor = values[0];
                setCountry(appClass.SCOD, (LinearLayout) view.findViewById(R.id.country_b));
                POST_NAMEPRODUCT = cursor.getString(cursor.getColumnIndex("name"));
                name_product.setText(cursor.getString(cursor.getColumnIndex("name")));
                // Keeps a group found in onCreateView and falls back to the row's catalog value
                // only when the lookup there failed.
                if (appClass.GroupAlcohol == 0)
                    appClass.GroupAlcohol = cursor.getInt(cursor.getColumnIndex("catalog"));
                // Types 0 to 3 fill the overall rating and the mr, vr and pr scores, in the order
                // handled by setRatingParam.
                setRatingParam(0, cursor.getDouble(cursor.getColumnIndex("rating")));
                setRatingParam(1, cursor.getDouble(cursor.getColumnIndex("mr")));
                setRatingParam(2, cursor.getDouble(cursor.getColumnIndex("vr")));
                setRatingParam(3, cursor.getDouble(cursor.getColumnIndex("pr")));
                //установка посещений
                visuals.setText(cursor.getInt(cursor.getColumnIndex("visits")) + "");
                //установка понравилось
                likes.setText(cursor.getString(cursor.getColumnIndex("rates")));
                // The file name is built by concatenating GroupAlcohol and SCOD before hashing.
                // Group 3 with code "4601234" hashes "34601234", so a different group gives a
                // different file. The picture area starts as having none, as the layout does.
                view.findViewById(R.id.no_img).setVisibility(View.VISIBLE);
                view.findViewById(R.id.new_img).setVisibility(View.GONE);
                new FILE_FUNCS().LoadIMG(appClass,
                        getMD5EncryptedString(appClass.GroupAlcohol + appClass.SCOD) + ".jpg",
                        (View) view.findViewById(R.id.load_img), 1);
                ((ViewGroup) view.findViewById(R.id.new_img)).findViewById(R.id.img).
                        setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                msg = MesC.myDial(getActivity(),
                                        getActivity(), R.layout.dial_img);
                                msg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) msg.cancel();
                                        return true;
                                    }
                                });
                                new FILE_FUNCS().LoadIMG(appClass,
                                        getMD5EncryptedString(appClass.GroupAlcohol + appClass.SCOD) + ".jpg",
                                        msg.getCurrentFocus(), 1);
                                msg.show();
                            }
                        });
                // The cursor is closed once its row has been read, so nothing after this may use
                // it.
                cursor.close();
            }

            @Override
            protected void onPostExecute(File file) {
                // On success the comment list is replaced in one step on the UI thread and the
                // adapter is notified.
                if (tempComnt != null) {
                    alcoComment.clear();
                    alcoComment.addAll(tempComnt);
                    commentAdapter.notifyDataSetChanged();
                    listComments.invalidate();
                } else if (listComments.getHeaderViewsCount() == 1) {
                    // The "not connected" header is added once, after the product's own header.
                    LinearLayout COMHEADER = (LinearLayout) inflater.inflate(R.layout.item_coment_notcon, null);
                    listComments.addHeaderView(COMHEADER);
                }
                view.findViewById(R.id.waitM).setVisibility(View.GONE);
                // The rebuilt gallery adapter is attached before it is notified.
                if (bol) {
                    gallery.setAdapter(alcoAdapter2);
                    // Selection starts at position 3 rather than at the first item.
                    gallery.setSelection(3);
                    alcoAdapter2.notifyDataSetChanged();
                }
                // From now on every onResume refills the screen.
                restart = true;
            }
        }.execute();
    }

    /**
     * Fills the country block from the code. An empty country result hides the whole block, and
     * otherwise the name is shown at once while the flag image loads in the background.
     */
    private void setCountry(final String SCODE, LinearLayout body) {
        final ImageView imageView = (ImageView) body.findViewById(R.id.country);
        String country = new SCODE_FUNCS().CODE_COUNTRY(SCODE);
        if (country.length() != 0) {
            TextView tcountry = (TextView) body.findViewById(R.id.country_t);
            // LIKE with % on both sides matches any cod that contains the country string, and
            // give_at_DB supplies the value used. The image file and the country name come from
            // the same match condition.
            final String name_file = appClass.myDbHelper.give_at_DB("img", "country_cod",
                    "WHERE `cod` LIKE " + DatabaseUtils.sqlEscapeString("%" + country + "%")).trim();
            String t_country = appClass.myDbHelper.give_at_DB("country", "country_cod",
                    "WHERE `cod` LIKE " + DatabaseUtils.sqlEscapeString("%" + country + "%")).trim();
            tcountry.setText(t_country);

            new AsyncTask<String, Boolean, File>() {

                Bitmap b = null;

                @Override
                protected void onPreExecute() {

                }

                @Override
                protected File doInBackground(String... strings) {
                    // The asset image is decoded off the UI thread and handed over through the
                    // field b.
                    b = gI.loadImgFromAsset3(name_file, getActivity());
                    return null;
                }

                @Override
                protected void onPostExecute(File file) {
                    // A missing or unreadable image clears the flag instead of leaving the one
                    // from an earlier product.
                    if (b != null) {
                        imageView.setImageBitmap(b);
                        if (!b.isRecycled()) b = null;
                    } else imageView.setImageBitmap(null);
                }
            }.execute();


        } else body.setVisibility(View.GONE);
    }

    /**
     * Formats with at most one fractional digit, so 3.46 becomes "3.5" and 4.0 becomes "4". When
     * the text splits on "." and the part after it is "0", only the whole part is kept.
     */
    private String DoubleDecim(double num, int decimal) {
        String NUM = new DecimalFormat("##.#").format(num);
        String[] mas = NUM.split("\\.");
        if (mas.length > 1 && mas[1].equals("0")) {
            NUM = mas[0];
        }
        return NUM;
    }

    //установка рейтингов
    private void setRatingParam(int type, double rating) {
        // The overall rating is shown out of 5 and the other three scores out of 10. Any other
        // type value changes nothing.
        switch (type) {
            case 0:
                ratingB_product.setRating((float) rating);
                ratingT_product.setText(DoubleDecim(rating, 1) + "/5");
                break;
            case 1:
                softnessB.setRating((float) rating);
                softnessT.setText(DoubleDecim(rating, 1) + "/10");
                break;
            case 2:
                smellB.setRating((float) rating);
                smellT.setText(DoubleDecim(rating, 1) + "/10");
                break;
            case 3:
                hangoverB.setRating((float) rating);
                hangoverT.setText(DoubleDecim(rating, 1) + "/10");
                break;
        }
    }

    //слушатель для начала съемки
    View.OnClickListener getImgListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Asks the system camera for a picture, with no output file given.
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // The result is delivered to the activity with REQUEST_CODE_PHOTO, not to this
            // fragment.
            getMActivity().startActivityForResult(intent, Activity_Main.REQUEST_CODE_PHOTO);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only after a completed fill, for example when returning from the photo or rate
        // screens.
        if (restart)
            fillData(true);

    }

    /**
     * Refresh task that reports a failed update and then fills the screen either way.
     */
    private class InfoUpdate extends Update {
        public InfoUpdate(Context context, Activity activity, AppClass appClass) {
            super(context, activity, appClass);
        }

        @Override
        protected void onPostExecute(String... s) {
            // A first result of "0" means the update failed. A toast says so, but the screen is
            // still filled from the local data.
            if (s[0].equals("0"))
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.toast3), Toast.LENGTH_SHORT).show();
            fillData(true);
        }
    }

}
