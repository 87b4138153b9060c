/*
 * Robolectric tests that walk Activity_Main's screens as a user would: the title bar and drawer,
 * catalogues and their product lists, search, product info with its share and footer buttons,
 * rating, the top ten and the banner page. Navigation is driven by clicks and back presses, and
 * customListMenu.stackFragments holds the shown fragments. Lists and pictures fill off the main
 * thread, so each step waits with waitFor, shown or list before checking views. Stored values are
 * read back through goods and the database helper. Some tests build pieces on their own: list
 * adapters with their country flags, SearhField feeding a hand-built ResultSearch, and
 * ActivityBanners' web page.
 */
package com.evleRex.MyVodka;

import static com.evleRex.MyVodka.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleRex.MyVodka.Fragments.CatalogsFragment;
import com.evleRex.MyVodka.Fragments.CtlgFragment;
import com.evleRex.MyVodka.Fragments.InfoFragment;
import com.evleRex.MyVodka.Fragments.MainFragment;
import com.evleRex.MyVodka.Fragments.RateFragment;
import com.evleRex.MyVodka.Fragments.SearchFragment;
import com.evleRex.MyVodka.Fragments.TopFragment;
import com.evleRex.MyVodka.Reklama.ActivityBanners;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import net.welroza.ACB.CstmFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The screens as Activity_Main joins them: main, drawer, catalogues, search, product, rating, top 10. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends MainScreen {

    @Test
    public void mainScreenDrawerAndBack() throws Exception {
        // The title bar shows a logo, and its frame's first child's first child is the app title.
        assertNotNull(((ImageView) title(R.id.mLogo)).getDrawable());
        TextView appTitle = (TextView) ((ViewGroup) ((ViewGroup) title(R.id.TitleFrame)).getChildAt(0)).getChildAt(0);
        assertEquals("Алкорейтинг", appTitle.getText().toString());

        main.findViewById(R.id.catalog).performClick();
        shown(CatalogsFragment.class);
        // Away from the main screen, the menu button turns into the back-home icon.
        assertEquals(R.drawable.ic_backhome, shadowOf(((ImageView) title(R.id.mMenuBtn)).getDrawable()).getCreatedFromResId());
        // The drawer opens without animation; the always-true waitFor gives pending work a turn
        // before back is pressed.
        main.customListMenu.mDrawerLayout.openDrawer(Gravity.LEFT, false);
        waitFor(() -> true);
        // Back with the drawer open only closes the drawer; CatalogsFragment stays on top, as
        // checked below.
        main.onBackPressed();
        waitFor(() -> { // the drawer slides shut as it is drawn
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
            return !main.customListMenu.mDrawerLayout.isDrawerOpen(Gravity.LEFT);
        });
        assertTrue(top() instanceof CatalogsFragment);
        // l_menu goes back to MainFragment, leaving a single entry on the fragment stack.
        title(R.id.l_menu).performClick();
        shown(MainFragment.class);
        assertEquals(1, main.customListMenu.stackFragments.StackFragments.size());
    }

    @Test
    public void bannerAtMostOncePerTenHoursWhenOnline() throws Exception {
        MainFragment first = shown(MainFragment.class);
        // Only one of the two banner views is shown at a time; the test takes whichever is
        // visible.
        View banner = first.view.findViewById(R.id.banners).getVisibility() == View.VISIBLE
                ? first.view.findViewById(R.id.banners) : first.view.findViewById(R.id.banners2);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals(ActivityBanners.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second Activity_Main built right after the first shows neither banner, because one was
        // already shown within the interval.
        Activity_Main again = Robolectric.buildActivity(Activity_Main.class).setup().get();
        View view = ((CstmFragment) again.customListMenu.stackFragments.getLast()).view;
        assertEquals(View.GONE, view.findViewById(R.id.banners).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.banners2).getVisibility());
    }

    @Test
    public void bannerPage() {
        String url = "http://ads.example/1NODEL/banner/banner.html?utm_source=appAlko";
        ActivityBanners page = Robolectric.buildActivity(ActivityBanners.class).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The waiting view is the third child of the WebView's parent; the client shows it when a
        // page starts and hides it when the page finishes.
        View wait = ((ViewGroup) web.getParent()).getChildAt(2);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, wait.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, wait.getVisibility());
        // Returning true keeps the link out of the WebView; it leaves as an ACTION_VIEW intent for
        // the same address.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ads.example/app"));
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://ads.example/app", link.getDataString());
        page.findViewById(R.id.close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void catalogueToProductsToInfo() throws Exception {
        main.findViewById(R.id.catalog).performClick();
        // Five catalogues are listed; the first, Водка, counts two products.
        ListView catalogs = list(CatalogsFragment.class, R.id.listView, 5);
        assertCatalog(catalogs, 0, "Водка", 2);
        catalogs.performItemClick(null, 0, 0);
        ListView products = list(CtlgFragment.class, R.id.listView, 2);
        assertEquals("Водка", ((TextView) title(R.id.title)).getText().toString());
        View row = products.getAdapter().getView(1, null, products);
        assertEquals("Столичная", ((TextView) row.findViewById(R.id.name_product)).getText().toString());
        // The list row shows the rating as stars (4.0), with likes 3 and views 10 as text.
        assertEquals(4.0f, ((RatingBar) row.findViewById(R.id.rating)).getRating(), 0.01);
        assertEquals("3", ((TextView) row.findViewById(R.id.likes)).getText().toString());
        assertEquals("10", ((TextView) row.findViewById(R.id.visuals)).getText().toString());
        waitFor(() -> ((ImageView) row.findViewById(R.id.country)).getDrawable());
        // The spinner becomes INVISIBLE once the flag's background load has ended.
        waitFor(() -> row.findViewById(R.id.wait).getVisibility() == View.INVISIBLE);

        // The search fields in the title filter the open catalogue on each edit: three letters
        // narrow it to one row and two letters bring back two.
        title(R.id.linearLayout).performClick();
        assertEquals(View.VISIBLE, title(R.id.searchFields).getVisibility());
        EditText search = (EditText) title(R.id.EditSearh);
        search.setText("Сто");
        list(CtlgFragment.class, R.id.listView, 1);
        search.setText("Ст");
        products = list(CtlgFragment.class, R.id.listView, 2);

        // In the two-row list, the first row is Русский стандарт.
        products.performItemClick(null, 0, 0);
        shown(InfoFragment.class);
        waitFor(() -> text(R.id.name_product).getText().length() > 0);
        assertEquals("Русский стандарт", text(R.id.name_product).getText().toString());

        // the next catalogue tapped after that search is the whole catalogue, with its search icon
        main.onBackPressed();
        main.onBackPressed();
        list(CatalogsFragment.class, R.id.listView, 5).performItemClick(null, 1, 1);
        list(CtlgFragment.class, R.id.listView, 1);
        assertEquals(View.VISIBLE, title(R.id.linearLayout).getVisibility());
    }

    /**
     * Builds one row through the adapter and checks its name and the "Найдено: " count text.
     */
    static void assertCatalog(ListView catalogs, int position, String name, int count) {
        View row = catalogs.getAdapter().getView(position, null, catalogs);
        assertEquals(name, ((TextView) row.findViewById(R.id.name_catalog)).getText().toString());
        assertEquals("Найдено: " + count, ((TextView) row.findViewById(R.id.cnt_results)).getText().toString());
    }

    @Test
    public void searchToFilteredCatalogueToInfo() throws Exception {
        // A second match for "Столич" in catalogue 2, so the search must group results by
        // catalogue.
        addProduct("4601111111116", "Столичный коньяк", 2, 4.0, 1);
        title(R.id.imageView).performClick();
        shown(SearchFragment.class);
        EditText search = (EditText) title(R.id.EditSearh);
        search.setText("Ст");
        // Two edits in a row; only the later text decides the results shown.
        search.setText("Столич");
        ListView catalogs = list(SearchFragment.class, R.id.listView, 2);
        // Водка counts one match, and opening it lists only Столичная, not the cognac.
        assertCatalog(catalogs, 0, "Водка", 1);
        catalogs.performItemClick(null, 0, 0);
        ListView products = list(CtlgFragment.class, R.id.listView, 1);
        assertEquals("Столичная", ((AlcoProduct) products.getAdapter().getItem(0)).name);
        products.performItemClick(null, 0, 0);
        shown(InfoFragment.class);
        waitFor(() -> "Столичная".equals(text(R.id.name_product).getText().toString()));
    }

    @Test
    public void productInfo() throws Exception {
        openInfo("4601234567893");
        assertEquals("Столичная", text(R.id.name_product).getText().toString());
        assertEquals("Водка", ((TextView) title(R.id.title)).getText().toString());
        // The rating is shown out of 5 and softness, smell and hangover out of 10; views show 11
        // against the list's 10, since opening the info screen counted one visit.
        assertEquals("4/5", text(R.id.rating).getText().toString());
        assertEquals("6/10", text(R.id.softness).getText().toString());
        assertEquals("7/10", text(R.id.smell).getText().toString());
        assertEquals("8/10", text(R.id.hangover).getText().toString());
        assertEquals("3", text(R.id.likes).getText().toString());
        assertEquals("11", text(R.id.visuals).getText().toString());
        assertEquals("Россия", text(R.id.country_t).getText().toString());
        waitFor(() -> ((ImageView) top().view.findViewById(R.id.country)).getDrawable());

        Gallery others = (Gallery) top().view.findViewById(R.id.listalco);
        // The gallery of other products holds one item, Русский стандарт's code.
        assertEquals(1, others.getAdapter().getCount());
        assertEquals("4607654321098", ((AlcoProduct2) others.getAdapter().getItem(0)).s_code);

        // a second visit is not counted again
        main.onBackPressed();
        shown(MainFragment.class);
        openInfo("4601234567893");
        // The count stays 11 both on screen and in goods.
        assertEquals("11", text(R.id.visuals).getText().toString());
        assertEquals("11", goods("visits", "4601234567893"));

        others = (Gallery) top().view.findViewById(R.id.listalco);
        others.performItemClick(null, 0, 0);
        // The new product's fragment is looked up in content_frame directly and may still lack a
        // view, hence the null checks inside the wait.
        waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            TextView name = shown != null && shown.getView() != null ? (TextView) shown.getView().findViewById(R.id.name_product) : null;
            return name != null && "Русский стандарт".equals(name.getText().toString());
        });
    }

    @Test
    public void productInfoFooterAndShare() throws Exception {
        // ID_PRODUCT is set and an imgs row holding exa.png as Base64 is inserted, so the info
        // screen shows new_img.
        app.ID_PRODUCT = Integer.parseInt(goods("_id", "4601234567893")); // its picture is kept
        app.getMyDbHelper().openDataBase().execSQL("INSERT INTO imgs (id_product, img_bt, date) VALUES (?, ?, DATETIME('now'))",
                new Object[]{app.ID_PRODUCT, Base64.encodeToString(Files.readAllBytes(Paths.get("src/main/res/drawable/exa.png")), Base64.DEFAULT)});
        openInfo("4601234567893");
        waitFor(() -> top().view.findViewById(R.id.new_img).getVisibility() == View.VISIBLE);
        // Sharing adds the social fragment in social_frgs with a post that names the product, and
        // shows sharelist.
        title(R.id.share).performClick();
        waitFor(() -> true);
        asne_tut.java.com.gorbin.androidsocialnetworksextended.asne.MainFragment share =
                (asne_tut.java.com.gorbin.androidsocialnetworksextended.asne.MainFragment)
                        main.getSupportFragmentManager().findFragmentById(R.id.social_frgs);
        assertTrue(share.post.contains("Столичная"));
        assertEquals(View.VISIBLE, top().view.findViewById(R.id.sharelist).getVisibility());

        // Offline, share only shows toast3.
        TestSupport.offline(main);
        title(R.id.share).performClick();
        assertEquals(main.getString(R.string.toast3), ShadowToast.getTextOfLatestToast());

        top().view.findViewById(R.id.top).performClick();
        // The top list has two rows; the second opens Русский стандарт, and ID_PRODUCT moves to
        // it.
        list(TopFragment.class, R.id.listView, 2).performItemClick(null, 1, 1);
        waitFor(() -> top() instanceof InfoFragment && "Русский стандарт".equals(text(R.id.name_product).getText().toString()));
        assertEquals(goods("_id", "4607654321098"), String.valueOf(app.ID_PRODUCT)); // the product its picture is read by
        assertEquals(View.VISIBLE, top().view.findViewById(R.id.no_img).getVisibility()); // it has no picture
        assertEquals(View.GONE, top().view.findViewById(R.id.new_img).getVisibility());
        top().view.findViewById(R.id.newS).performClick();
        shown(SearchFragment.class);
        main.onBackPressed();
        shown(MainFragment.class);
        // Scanbtn on the info screen returns to MainFragment with toast1.
        openInfo("4601234567893").view.findViewById(R.id.Scanbtn).performClick();
        shown(MainFragment.class);
        assertEquals(main.getString(R.string.toast1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listRowsShowTheirOwnFlag() throws Exception {
        ArrayList<AlcoProduct> rows = new ArrayList<>();
        rows.add(new AlcoProduct(1, "4811005004025", 5, "Светлое нефильтрованное", 3.9, 11, 30, 0)); // Беларусь
        rows.add(new AlcoProduct(2, "012345678905", 5, "Ячменное", 3.0, 1, 1, 0)); // a code of no country
        rows.add(new AlcoProduct(3, "4006381002035", 4, "Мозельский рислинг", 4.5, 15, 41, 0)); // Германия
        ArrayList<AlcoProduct2> items = new ArrayList<>();
        // The same three products as items for AlcoAdapter2, so both adapters face the same flag
        // checks in a ListView and a Gallery.
        for (AlcoProduct row : rows) items.add(new AlcoProduct2(row.s_code, row.catalog, row.rating));
        assertFlags(new AlcoAdapter(main, app, rows), new ListView(main));
        assertFlags(new AlcoAdapter2(main, app, items), new Gallery(main));
    }

    /** A row rebound to the product of no country shows no flag, even while the one before is still loading. */
    static void assertFlags(BaseAdapter adapter, ViewGroup parent) throws Exception {
        // The row's flag is loaded in the background, so the test waits for a bitmap before
        // rebinding.
        View row = adapter.getView(0, null, parent);
        ImageView flag = row.findViewById(R.id.country);
        waitFor(() -> flag(flag));
        // Rebinding the same view to the product with no country clears the flag at once.
        adapter.getView(1, row, parent);
        assertNull(flag(flag));
        // Rebinding to product 0 and straight back to 1 starts a load whose answer must not reach
        // the reused view.
        adapter.getView(0, row, parent);
        adapter.getView(1, row, parent);
        ImageView other = adapter.getView(2, null, parent).findViewById(R.id.country);
        waitFor(() -> flag(other)); // the loads run in order: the first product's has ended too
        assertNull(flag(flag));
    }

    /**
     * Reads the bitmap shown, or null when there is none; it relies on flags being set as
     * BitmapDrawable.
     */
    static Bitmap flag(ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void searchFieldFillsItsPanelOnTheMainThread() throws Exception {
        ResultSearch panel = new ResultSearch(main);
        // ResultSearch is built by hand with the child ids it looks up: help_bg, wait_bg, result
        // and listView.
        for (int id : new int[]{R.id.help_bg, R.id.wait_bg, R.id.result}) {
            RelativeLayout layer = new RelativeLayout(main);
            layer.setId(id);
            panel.addView(layer);
        }
        ListView results = new ListView(main);
        results.setId(R.id.listView);
        panel.addView(results);
        SearhField field = new SearhField(main);
        field.result_search = panel;
        // Typing "Стол" fills alcoProducts with Столичная, with its catalogue 1 and its _id.
        field.setText("Стол");
        waitFor(() -> !panel.alcoProducts.isEmpty());
        AlcoProduct first = panel.alcoProducts.get(0);
        assertEquals("Столичная", first.name);
        assertEquals(1, first.catalog);
        assertEquals(goods("_id", "4601234567893"), String.valueOf(first.id));

        // the next search's rows replace the shown ones once it is done, on the main thread
        CountDownLatch searched = new CountDownLatch(1);
        field.setText("Арар");
        // Waiting for a task queued on AsyncTask's serial executor lets the search's background
        // part run; the old rows stay until the main thread is run by waitFor.
        AsyncTask.SERIAL_EXECUTOR.execute(searched::countDown);
        searched.await();
        assertEquals("Столичная", panel.alcoProducts.get(0).name);
        waitFor(() -> "Арарат".equals(panel.alcoProducts.get(0).name));
    }

    @Test
    public void topTenInRatingOrder() throws Exception {
        // Eleven catalogue-3 products with ratings 0, 0.5 … 5.0; the top ten drops "Водка 0" and
        // lists the rest from 5.0 down, so row i is "Водка " plus (10 - i).
        for (int i = 0; i < 11; i++) addProduct("46099900000" + (10 + i), "Водка " + i, 3, i / 2.0, 1);
        app.GroupAlcohol = 3;
        main.customListMenu.simple(new TopFragment(), false);
        ListView top = list(TopFragment.class, R.id.listView, 10);
        // The title names the group set on the line above, shown here as Виски for GroupAlcohol 3.
        assertEquals("TOP 10 Виски", ((TextView) title(R.id.title)).getText().toString());
        for (int i = 0; i < 10; i++) {
            assertEquals("Водка " + (10 - i), ((AlcoProduct) top.getAdapter().getItem(i)).name);
        }
    }

    @Test
    public void firstAndRepeatVote() throws Exception {
        String code = "0012345678905"; // a leading zero: the code is text
        // The product starts with rating 4.0 from three votes.
        addProduct(code, "Пшеничная", 1, 4.0, 3);
        openInfo(code);
        top().view.findViewById(R.id.irate).performClick();
        RateFragment rate = shown(RateFragment.class);
        assertEquals("Пшеничная", text(R.id.name_products).getText().toString());
        // Before any vote, the nickname field is filled with Аноним.
        assertEquals("Аноним", ((EditText) text(R.id.gNikuser)).getText().toString());
        vote(rate, "Петя", 6, 6, 6, "Хорошо");
        assertEquals(main.getString(R.string.toast2), ShadowToast.getTextOfLatestToast());
        assertEquals("4", goods("rates", code));
        assertEquals(3.75, Double.parseDouble(goods("rating", code)), 1e-9); // (4 * 3 + 3) / 4
        assertEquals(6.0, Double.parseDouble(goods("mr", code)), 1e-9);
        assertEquals("Петя", app.getMyDbHelper().give_at_DB("nik", "user", "WHERE 1=1"));
        assertEquals("Хорошо", app.getMyDbHelper().give_at_DB("cmnt", "user_g", "WHERE 1=1"));

        top().view.findViewById(R.id.irate).performClick();
        // A repeat vote replaces the user's earlier one: rates stays 4, user_g keeps one row, and
        // blank nickname and comment leave the stored ones.
        vote(shown(RateFragment.class), "", 10, 10, 10, "");
        assertEquals("4", goods("rates", code));
        assertEquals(4.25, Double.parseDouble(goods("rating", code)), 1e-9); // (15 - 3 + 5) / 4
        assertEquals("Петя", app.getMyDbHelper().give_at_DB("nik", "user", "WHERE 1=1"));
        assertEquals("Хорошо", app.getMyDbHelper().give_at_DB("cmnt", "user_g", "WHERE 1=1"));
        assertEquals("1", app.getMyDbHelper().give_at_DB("COUNT(*)", "user_g", ""));

        // a bar left untouched keeps the old vote in the average, as in user_g
        top().view.findViewById(R.id.irate).performClick();
        vote(shown(RateFragment.class), "", 0, 0, 4, "");
        assertEquals(7.0, Double.parseDouble(goods("mr", code)), 1e-9); // (6 * 4 - 6 + 10) / 4, kept
        // user_g keeps the last vote's 10 for the untouched bar.
        assertEquals(10.0, Double.parseDouble(app.getMyDbHelper().give_at_DB("mr", "user_g", "WHERE 1=1")), 1e-9);
    }

    /**
     * Fills in the nickname, the three bars and the comment. Toasts are cleared first, so the
     * final wait ends only on the toast this submit shows after returning to InfoFragment.
     */
    void vote(RateFragment rate, String nik, int mr, int vr, int pr, String comment) throws Exception {
        ((EditText) rate.view.findViewById(R.id.gNikuser)).setText(nik);
        ((RatingBar) rate.view.findViewById(R.id.gMratbar)).setRating(mr);
        ((RatingBar) rate.view.findViewById(R.id.gZratbar)).setRating(vr);
        ((RatingBar) rate.view.findViewById(R.id.gPratbar)).setRating(pr);
        ((EditText) rate.view.findViewById(R.id.gCmntuser)).setText(comment);
        ShadowToast.reset();
        rate.view.findViewById(R.id.irate).performClick();
        shown(InfoFragment.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void englishCatalogueNames() throws Exception {
        // With English resources, catalogue names come out in English; the second catalogue is
        // Cognac with one product.
        main.findViewById(R.id.catalog).performClick();
        ListView catalogs = list(CatalogsFragment.class, R.id.listView, 5);
        assertEquals("Vodka", ((AlcoCatalog) catalogs.getAdapter().getItem(0)).name);
        catalogs.performItemClick(null, 1, 1);
        list(CtlgFragment.class, R.id.listView, 1);
        assertEquals("Cognac", ((TextView) title(R.id.title)).getText().toString());
    }
}
