/*
 * Drives the app's server jobs against the in-process HTTP backend from MainScreen and checks both
 * sides: the backend's maps and the app's local tables. Most tests seed local rows or backend
 * products, start the launcher through TestSupport.start or open a product screen, then poll with
 * waitFor until the background work has landed. The offline cases drop the active network, so the
 * same rows must stay queued. The remaining tests call HttpTracer, XMLparser, the picture loaders
 * and the MD5 helpers directly.
 */
package com.evleRex.MyVodka;

import static com.evleRex.MyVodka.TestSupport.product;
import static com.evleRex.MyVodka.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evleRex.MyVodka.ApiVodka.FILE_FUNCS;
import com.evleRex.MyVodka.ApiVodka.HttpTracer;
import com.evleRex.MyVodka.ApiVodka.XMLparser;
import com.evleRex.MyVodka.Database.InUpDataBase;
import com.evleRex.MyVodka.Fragments.InfoFragment;
import com.evleRex.MyVodka.Fragments.RateFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.welroza.ACB.CstmFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

/** The jobs that talk to the backend (its stand-in runs on this machine), online and offline. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest extends MainScreen {
    /**
     * The backend's testP path; only requestsThatFailGiveNoData posts to it directly.
     */
    static final String URL = "http://app-server.example/scrs/testP.php";

    /**
     * Puts one row into each local queue that the start-up sync drains. The queued vote (post 0)
     * and the queued visit name the code the first test puts on the backend. The new product and
     * the unknown code name codes the backend lacks.
     */
    void addPending(InUpDataBase db) {
        db.INSERT("new_alco", "(`s_code`,`name`,`catalog`,`rating`,`smell`,`softness`,`hangover`,`img_bt`)"
                + " VALUES ('4609999999993','Пшеничная',1,4.5,9,9,9,'')");
        db.INSERT("user_g", "(`s_code`,`rating`,`vr`,`mr`,`pr`,`cmnt`,`date`,`post`)"
                + " VALUES ('4601234567893',3,6,6,6,'Неплохо','2026-12-01 10:00:00',0)");
        db.INSERT("visits", "(`s_code`) VALUES ('4601234567893')");
        db.INSERT("undf", "(`s_code`) VALUES ('4601111111116')");
    }

    /**
     * The backend starts at 3 rates and 10 visits. The queued vote is a new account's, so rates
     * becomes 4, and the queued visit makes visits 11. The sync must also create the new product,
     * report the unknown code, empty all four queues and pull the changed products back into
     * a_goods.
     */
    @Test
    public void startUpSendsPendingRowsAndPullsUpdates() throws Exception {
        backend.put("4601234567893", product("name", "Столичная новая", "catalog", "1", "rating", "4", "rates", "3", "visits", "10"));
        InUpDataBase db = app.getMyDbHelper();
        addPending(db);
        TestSupport.start();
        // Waits until the ups stamp in db_inf loses the prefix checked here, which the test takes
        // as the sign that the pull has written the server's date.
        waitFor(() -> !db.give_at_DB("ups", "db_inf", "").startsWith("2015"));

        assertEquals("Пшеничная", backend.products.get("4609999999993").get("name"));
        assertFalse(db.CHECKED("*", "new_alco", ""));
        assertEquals("1", db.give_at_DB("post", "user_g", ""));
        assertEquals("4", backend.products.get("4601234567893").get("rates"));
        assertEquals("11", backend.products.get("4601234567893").get("visits"));
        assertFalse(db.CHECKED("*", "visits", ""));
        assertEquals(Arrays.asList("4601111111116"), backend.unknownCodes);
        assertFalse(db.CHECKED("*", "undf", ""));
        assertEquals("Столичная новая", goods("name", "4601234567893"));
        assertEquals("11", goods("visits", "4601234567893"));
        // The stamp must equal the date the backend gave to the product created from the new_alco
        // row.
        assertEquals(backend.products.get("4609999999993").get("date"), db.give_at_DB("ups", "db_inf", ""));
    }

    /**
     * Uses the same queued rows as the online test, but with no active network the sync must leave
     * every one of them in place.
     */
    @Test
    public void offlineRowsWaitAndProductInfoSaysSo() throws Exception {
        TestSupport.offline(app);
        InUpDataBase db = app.getMyDbHelper();
        addPending(db);
        TestSupport.start();
        assertTrue(db.CHECKED("*", "new_alco", ""));
        assertEquals("0", db.give_at_DB("post", "user_g", ""));
        assertTrue(db.CHECKED("*", "visits", ""));
        assertTrue(db.CHECKED("*", "undf", ""));

        // Clearing every update stamp makes the product count as never refreshed, so opening it
        // needs the server. Offline, the screen shows toast3 and adds a header to the comment
        // list, which makes two headers.
        db.UPDATE("a_goods", "`update` = NULL", "WHERE 1=1");
        openInfo("4601234567893");
        assertEquals(main.getString(R.string.toast3), ShadowToast.getTextOfLatestToast());
        ListView comments = (ListView) top().view.findViewById(R.id.listview);
        assertEquals(2, comments.getHeaderViewsCount());
        controller.pause().resume(); // reloaded: still one "not connected" header
        waitFor(() -> top().view.findViewById(R.id.waitM).getVisibility() == View.GONE);
        assertEquals(2, comments.getHeaderViewsCount());
    }

    /**
     * The product's update stamp is set two hours back, which the screen treats as stale, so it
     * refreshes from the backend. The ru qualifier gives a decimal comma, so rating 4.5 shows as
     * 4,5/5, and mr 9 shows as the softness 9/10.
     */
    @Test
    @Config(qualifiers = "ru-h2000dp") // tall enough to show the comments under the product
    public void staleProductInfoIsRefreshedWithCommentsAndPicture() throws Exception {
        backend.put("4601234567893", product("name", "Столичная", "catalog", "1", "rating", "4.5", "mr", "9", "vr", "8",
                "pr", "7", "rates", "5", "visits", "40", "img", "1"));
        Map<String, String> vote = product("rating", "4.5", "nik", "Иван", "cmnt", "Отличная", "date", "2026-12-01");
        backend.votes.put("4601234567893", new HashMap<>(Map.of("ivan@example.com", vote)));
        servePicture();
        app.getMyDbHelper().UPDATE("a_goods", "`update` = DATETIME('now', '-2 hours')", "WHERE 1=1");

        InfoFragment info = openInfo("4601234567893");
        assertEquals("4,5/5", text(R.id.rating).getText().toString());
        assertEquals("9/10", text(R.id.softness).getText().toString());
        assertEquals("5", text(R.id.likes).getText().toString());
        assertEquals("9", goods("mr", "4601234567893"));
        assertTrue(goods("`update`", "4601234567893").length() > 0);
        ListView comments = (ListView) info.view.findViewById(R.id.listview);
        // Adapter item 0 is not a comment, so the one comment from the backend makes the count 2.
        waitFor(() -> comments.getAdapter().getCount() == 2);
        AlcoComment comment = (AlcoComment) comments.getAdapter().getItem(1);
        assertEquals("Иван", comment.nik);
        assertEquals("Отличная", comment.comment);
        // Changes the first comment and adds a second vote. After the reload, each visible row's
        // text must match its own item, which catches a reused row still showing text bound for
        // another item.
        vote.put("cmnt", "Мягкая");
        backend.votes.get("4601234567893").put("olga@example.com",
                product("rating", "3", "nik", "Ольга", "cmnt", "Крепкая", "date", "2026-12-02"));
        info.onResume(); // reloaded, as the menu does on showing it again: each shown row is bound anew
        waitFor(() -> comments.getChildCount() == 3);
        for (int i = 1; i < 3; i++) {
            assertEquals(((AlcoComment) comments.getAdapter().getItem(i)).comment,
                    ((TextView) comments.getChildAt(i).findViewById(R.id.comText)).getText().toString());
        }

        // The product has img 1, so a picture is fetched. Once it has loaded, no_img is hidden,
        // new_img is shown, and imgs holds a row for the open product.
        ImageView img = (ImageView) info.view.findViewById(R.id.img);
        waitFor(() -> img.getDrawable());
        assertEquals(View.GONE, info.view.findViewById(R.id.no_img).getVisibility());
        assertEquals(View.VISIBLE, info.view.findViewById(R.id.new_img).getVisibility());
        assertTrue(app.getMyDbHelper().CHECKED("*", "imgs", "WHERE id_product = " + app.ID_PRODUCT));

        // Clicking the picture opens a dialog, and the dialog's own img view must also get a
        // drawable.
        img.performClick();
        ImageView large = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.img);
        waitFor(() -> large.getDrawable());
    }

    /** The server's picture of 4601234567893 (catalogue 1), under the name the app asks for. */
    String servePicture() throws Exception {
        // Uses the same naming as BackendServer.savePicture: the md5 of catalogue then code, plus
        // .jpg. The bytes copied are the app's exa.png.
        String picture = CstmFragment.md5("1" + "4601234567893") + ".jpg";
        Files.copy(new File("src/main/res/drawable/exa.png").toPath(), new File(backend.pictures, picture).toPath());
        return picture;
    }

    /**
     * The first task holds the serial AsyncTask executor until the latch opens, so no work queued
     * there can run before ID_PRODUCT is switched. The imgs row must still name the first product,
     * which means LoadIMG has to take the product id at the moment it is called.
     */
    @Test
    public void pictureIsKeptForTheProductItWasAskedFor() throws Exception {
        String picture = servePicture();
        app.ID_PRODUCT = Integer.parseInt(goods("_id", "4601234567893"));
        CountDownLatch opened = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                opened.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        new FILE_FUNCS().LoadIMG(app, picture, main.getLayoutInflater().inflate(R.layout.dial_img, null), 1);
        app.ID_PRODUCT = Integer.parseInt(goods("_id", "4607654321098")); // another product opened before it ran
        opened.countDown();
        waitFor(() -> app.getMyDbHelper().CHECKED("*", "imgs", ""));
        assertEquals(goods("_id", "4601234567893"), app.getMyDbHelper().give_at_DB("id_product", "imgs", ""));
    }

    /**
     * All four MD5 helpers must hash a Cyrillic name exactly as CstmFragment.md5 does.
     */
    @Test
    public void pictureNamesHashTheWholeName() {
        String name = CstmFragment.md5("Водка");
        assertEquals(name, new AlcoAdapter(main, app, new ArrayList<>()).getMD5EncryptedString("Водка"));
        assertEquals(name, new AlcoAdapter2(main, app, new ArrayList<>()).getMD5EncryptedString("Водка"));
        assertEquals(name, new InfoFragment().getMD5EncryptedString("Водка"));
        assertEquals(name, new ActivityPhoto().getMD5EncryptedString("Водка"));
    }

    /**
     * The first row downloads the picture and caches it under getDIR as photo/<name>, with .njg in
     * place of .jpg.
     */
    @Test
    public void listPicturesAreDownloadedAndCached() throws Exception {
        String picture = servePicture();
        ArrayList<AlcoProduct> products = new ArrayList<>();
        products.add(new AlcoProduct(1, "4601234567893", 1, "Столичная", 4.0, 3, 10, 0));
        AlcoAdapter adapter = new AlcoAdapter(main, app, products);
        ListView parent = new ListView(main);
        View row = adapter.getView(0, null, parent);
        waitFor(() -> row.findViewById(R.id.wait).getVisibility() == View.INVISIBLE);
        File cached = new File(new FILE_FUNCS().getDIR(app), "photo/" + picture.replace(".jpg", ".njg"));
        assertTrue(cached.exists());

        // With the server file deleted, the second adapter's icon can only come from the cache.
        // The created-from-resource check tells a decoded file apart from the exa resource set
        // directly, even though the bytes are the same image.
        new File(backend.pictures, picture).delete();
        View again = new AlcoAdapter(main, app, products).getView(0, null, parent);
        ImageView icon = (ImageView) again.findViewById(R.id.icon_prdct);
        waitFor(() -> again.findViewById(R.id.wait).getVisibility() == View.INVISIBLE);
        assertNotNull(icon.getDrawable());
        assertFalse(shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.exa);
    }

    /**
     * The backend starts at rating 4 over 3 rates. After the three bars are set to 6 and the
     * rating is sent, it holds 4 rates and a rating of 3.75. That equals (4·3 + r)/4 with r = 3,
     * so the overall rating the app posts works out to 3.
     */
    @Test
    public void ratingIsPosted() throws Exception {
        backend.put("4601234567893", product("name", "Столичная", "catalog", "1", "rating", "4", "rates", "3"));
        openInfo("4601234567893");
        top().view.findViewById(R.id.irate).performClick();
        RateFragment rate = (RateFragment) waitFor(() -> top() instanceof RateFragment ? top() : null);
        ((RatingBar) rate.view.findViewById(R.id.gMratbar)).setRating(6);
        ((RatingBar) rate.view.findViewById(R.id.gZratbar)).setRating(6);
        ((RatingBar) rate.view.findViewById(R.id.gPratbar)).setRating(6);
        rate.view.findViewById(R.id.irate).performClick();
        waitFor(() -> "1".equals(app.getMyDbHelper().give_at_DB("post", "user_g", "")));
        assertEquals("4", backend.products.get("4601234567893").get("rates"));
        assertEquals("3.75", backend.products.get("4601234567893").get("rating"));
    }

    /**
     * ReqPostData returns the reply body, which is "0" here because the backend lacks the code.
     * ReqPostDATA is true even for that "0" reply. It is false for a missing picture (a 404) and
     * for a port with nothing listening, where ReqPostData and GetXML give an empty string.
     */
    @Test
    public void requestsThatFailGiveNoData() {
        HttpTracer http = new HttpTracer();
        HashMap<String, String> form = new HashMap<>();
        form.put("type", "1");
        form.put("s_code", "0");
        assertEquals("0", http.ReqPostData(URL, form));
        assertTrue(http.ReqPostDATA(URL, form));
        assertEquals("", http.GetXML("http://server.example/img/pro/none.jpg", form));
        assertFalse(http.ReqPostDATA("http://server.example/img/pro/none.jpg", form));
        assertEquals("", http.ReqPostData("http://127.0.0.1:9/scrs/testP.php", form));
        assertFalse(http.ReqPostDATA("http://127.0.0.1:9/scrs/testP.php", form));
        assertTrue(http.isOnline(app));
        TestSupport.offline(app);
        assertFalse(http.isOnline(app));

        // For text that is not XML, XMLparser gives a document with no product elements instead of
        // failing. getValue gives an empty string for a tag the element lacks.
        XMLparser parser = new XMLparser();
        assertEquals(0, parser.getDomElement("0 not xml").getElementsByTagName("product").getLength());
        Element product = (Element) parser.getDomElement("<products><product><name>Арарат</name></product></products>")
                .getElementsByTagName("product").item(0);
        assertEquals("Арарат", parser.getValue(product, "name"));
        assertEquals("", parser.getValue(product, "rating"));
    }
}
