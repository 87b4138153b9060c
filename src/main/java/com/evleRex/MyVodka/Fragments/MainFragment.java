/*
 * Home screen with catalog and scan buttons, an occasional banner, and a hand-off point for
 * requests that other screens leave in shared flags. invalAcb resets the shared query type and
 * group to 0, then acts on one-shot flags: a pending scanned code opens InfoFragment, goScan
 * starts the scanner and goSearch opens SearchFragment. initBanners shows one of two banners
 * chosen at random, at most once every 10 hours, and keeps the time of the last showing in private
 * preferences.
 */
package com.evleRex.MyVodka.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evleRex.MyVodka.ApiVodka.HttpTracer;
import com.evleRex.MyVodka.R;
import com.evleRex.MyVodka.Reklama.ActivityBanners;
import com.evleRex.MyVodka.TrackedAnalytics.GoogleAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import net.welroza.ACB.MainActivity;

public class MainFragment extends CstmFragment implements Animation.AnimationListener {

    SharedPreferences mSettings;//переменные сохранений

    /**
     * Name of the private preferences file that holds the last banner time under the key
     * ShowBanner.
     */
    String ALC_MAIN_FRAGMENT = "ALC_MAIN_FRAGMENT";
    /**
     * The banner view picked in initBanners; onAnimationEnd reads it, so it must be set before the
     * animation starts.
     */
    View banner;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_main, container, false);
        mSettings = context.getSharedPreferences(ALC_MAIN_FRAGMENT, Context.MODE_PRIVATE);
        view.findViewById(R.id.catalog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMActivity().customListMenu.simple(new CatalogsFragment(), false);
            }
        });
        view.findViewById(R.id.scan_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMActivity().ON_SCANER();
            }
        });

        initBanners();
        return view;
    }

    //баннеры
    void initBanners() {
        // No banner is shown offline, and the stored time is left unchanged then.
        if (new HttpTracer().isOnline(context)) {
            String date = mSettings.getString("ShowBanner", "");
            if (date.length() != 0) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                //дата последнего показа
                try {
                    long lastUpdata = format.parse(date).getTime();
                    long CURENT = new Date().getTime();
                    // The banner is skipped if it was shown less than 10 hours ago, which is
                    // 36,000,000 ms. Shown at 08:00, it is skipped at 15:00 (7 hours) and shown
                    // again at 19:00 (11 hours), when the new time is stored.
                    if (CURENT - lastUpdata < (1000 * 60 * 60 * 10)) {
                        return;
                    } else date = format.format(new Date().getTime());
                } catch (Exception e) {
                    // An unreadable stored time is replaced by now, so the 10-hour limit holds again.
                    date = format.format(new Date().getTime());
                }
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                date = format.format(new Date().getTime());
            }

            Animation zoom = AnimationUtils.loadAnimation(context, R.anim.alpha);
            zoom.setAnimationListener(this);
            // nextInt(2) gives 0 or 1, so each of the two banner views is picked about half the
            // time.
            int num = new Random().nextInt(2);
            switch (num) {
                case 1:
                    banner = view.findViewById(R.id.banners);
                    break;
                default:
                    banner = view.findViewById(R.id.banners2);
            }
            banner.setVisibility(View.VISIBLE);
            banner.startAnimation(zoom);
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new GoogleAnalytics().TrackerData(context, "Главное меню", "Реклама приложений", "");
                    Intent intent = new Intent(getMActivity(), ActivityBanners.class);
                    banner.setVisibility(View.GONE);
                    startActivity(intent);
                }
            });
            // The time is saved only when a banner is actually shown, so skipped checks never push
            // the next showing later.
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString("ShowBanner", date);
            editor.commit();
        }
    }

    @Override
    public void invalAcb() {
        // Each return to this screen resets the query type and group, so later screens start from
        // no group unless a flag sets TYPE_QUERY again.
        appClass.TYPE_QUERY = 0;
        appClass.GroupAlcohol = 0;
        getMActivity().setListenMenuBtn(MainActivity.lmenu_block);
        getMActivity().acBar.setLogoM(R.drawable.logo);
        TitleFrame = getMActivity().acBar.setTitle((ViewGroup) inflater.inflate(R.layout.view_title_main, null));
        TitleFrame.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMActivity().customListMenu.simple(new SearchFragment(), false);
            }
        });

        // Each flag is cleared before the navigation it triggers, so returning here later does not
        // repeat that navigation.
        if (getMActivity().getSCOD) {
            appClass.TYPE_QUERY = 1;
            getMActivity().getSCOD = false;
            getMActivity().customListMenu.simple(new InfoFragment(), false);
        }

        if (appClass.goScan) {
            appClass.goScan = false;
            getMActivity().ON_SCANER();
        }

        if (appClass.goSearch) {
            appClass.goSearch = false;
            getMActivity().customListMenu.simple(new SearchFragment(), false);
        }
    }

    @Override
    public void onAnimationStart(Animation zoom) {

    }

    @Override
    public void onAnimationEnd(Animation zoom) {
        // The banner text is revealed only after the fade animation ends.
        banner.findViewById(R.id.textBanner).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation zoom) {

    }

}
