/*
 * Exercises InUpDataBase both through app start-up and directly. The start-up test starts the app
 * twice and checks that the second start keeps the user and added goods, adds no duplicate seed
 * rows and drops the older image. databaseRules pins the helper's contract: one new_alco row per
 * code, "" for a missing row or NULL, typed reads, and plain UPDATE and DELETE. The MyVis and
 * Sravni tests seed tables and check what those screens show.
 */
package com.evleRex.MyVodka;

import static com.evleRex.MyVodka.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleRex.MyVodka.Database.InUpDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The local database: start-up, its rules, and the screens that read it alone (MyVis, Sravni). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * The Robolectric application, shared with the activities these tests start.
     */
    AppClass app = (AppClass) RuntimeEnvironment.getApplication();

    void start() throws Exception {
        // Each start must land on Activity_Main.
        assertEquals(Activity_Main.class.getName(), TestSupport.start().getComponent().getClassName());
    }

    @Test
    public void startUpCreatesTheDatabaseOnceAndKeepsIt() throws Exception {
        // Offline, so start-up can use only the local database.
        TestSupport.offline(app);
        // The account added here is what start-up is expected to store as gaccnt of the default
        // user.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        start();
        InUpDataBase db = app.getMyDbHelper();
        assertEquals("user@example.com", db.give_at_DB("gaccnt", "user", "WHERE nik = 'Аноним'"));
        // The schema seeds ten catalogue rows.
        assertEquals("10", db.give_at_DB("COUNT(*)", "a_catalog", ""));
        // A product of the test's own, inserted to see whether it survives a second start.
        db.INSERT("a_goods", "(`s_code`, `name`, `catalog`) VALUES ('4601234567893', 'Столичная', 1)");
        // One image two hours old and one from now, to see which of them the next start keeps.
        db.INSERT("imgs", "(`id_product`, `img_bt`, `date`) VALUES (1, 'old', DATETIME('now', '-2 hours'))");
        db.INSERT("imgs", "(`id_product`, `img_bt`, `date`) VALUES (2, 'new', DATETIME('now'))");

        start();
        db = app.getMyDbHelper();
        // The second start adds no second user.
        assertEquals("1", db.give_at_DB("COUNT(*)", "user", ""));
        assertEquals("Столичная", db.give_at_DB("name", "a_goods", "WHERE s_code = '4601234567893'"));
        // Eight seed rows plus the one inserted above, so the seed inserts skip rows that already
        // exist.
        assertEquals("9", db.give_at_DB("COUNT(*)", "a_goods", "")); // the 8 shipped products, not twice
        // Only the recent image is left after the restart; the two-hour-old one is gone.
        assertEquals("new", db.give_at_DB("GROUP_CONCAT(img_bt)", "imgs", ""));
        // db_inf holds exactly one row after two starts.
        assertEquals("1", db.give_at_DB("COUNT(*)", "db_inf", ""));
    }

    @Test
    public void databaseRules() {
        // Opens the file the app uses, which runs the schema on it again.
        InUpDataBase db = new InUpDataBase(app, InUpDataBase.DB_NAME);
        db.INSERT("new_alco", "(`s_code`, `name`, `catalog`) VALUES ('4601234567893', 'Столичная', 2)");
        try {
            // A second row with the same s_code breaks a constraint, and INSERT must throw
            // SQLiteConstraintException.
            db.INSERT("new_alco", "(`s_code`) VALUES ('4601234567893')");
            fail("a second new_alco row for one code");
        } catch (SQLiteConstraintException expected) {
        }
        assertTrue(db.CHECKED("*", "new_alco", "WHERE s_code = '4601234567893'"));
        assertFalse(db.CHECKED("*", "new_alco", "WHERE s_code = '0'"));
        assertEquals("", db.give_at_DB("name", "new_alco", "WHERE s_code = '0'"));
        // img_bt was never set, so its NULL reads as "".
        assertEquals("", db.give_at_DB("img_bt", "new_alco", "", 0));
        // type 1 reads the catalogue number 2 as "2".
        assertEquals("2", db.give_at_DB("catalog", "new_alco", "", 1));
        // WHERE 1=1 is true for every row.
        db.UPDATE("new_alco", "`name` = 'Пшеничная'", "WHERE 1=1");
        assertEquals("Пшеничная", db.give_at_DB("name", "new_alco", ""));
        db.DELETE("new_alco", "WHERE 1=1");
        assertFalse(db.CHECKED("*", "new_alco", ""));
    }

    @Test
    public void myRatingsListsEachRatedProduct() throws Exception {
        SQLiteDatabase db = app.getMyDbHelper().openDataBase();
        db.execSQL("INSERT INTO a_goods (s_code, name) VALUES ('4601234567893', 'Столичная'), ('4607654321098', 'Русский стандарт')");
        // Two rated codes, both of which the screen is expected to list.
        db.execSQL("INSERT INTO user_g (s_code, rating, date) VALUES ('4601234567893', 4.0, '2026-01-01'), ('4607654321098', 2.5, '2026-01-02')");
        MyVis myVis = Robolectric.buildActivity(MyVis.class, new Intent().putExtra("SCODE", "4601234567893")).setup().get();
        LinearLayout list = (LinearLayout) myVis.findViewById(R.id.myList);
        waitFor(() -> list.getChildCount() == 2);
        // The 2.5 row comes first with 3 full stars; the 4.0 row comes second with 4.
        assertRow(list, 0, "Русский стандарт", "2.5", 3);
        assertRow(list, 1, "Столичная", "4.0", 4);
    }

    void assertRow(LinearLayout list, int index, String name, String rating, int fullStars) {
        TextView nameView = (TextView) list.getChildAt(index).findViewById(R.id.name_products);
        assertEquals(name, nameView.getText().toString());
        assertEquals(rating, ((TextView) list.getChildAt(index).findViewById(R.id.textRating)).getText().toString());
        LinearLayout stars = (LinearLayout) list.getChildAt(index).findViewById(R.id.rating);
        assertEquals(5, stars.getChildCount());
        // Star i must be full while i < fullStars; for example, fullStars 3 gives full, full,
        // full, empty, empty.
        for (int i = 0; i < 5; i++) {
            // getCreatedFromResId tells which drawable resource the star's background was built
            // from.
            int star = shadowOf(stars.getChildAt(i).getBackground()).getCreatedFromResId();
            assertEquals(i < fullStars ? R.drawable.fstar : R.drawable.estar, star);
        }
    }

    @Test
    public void myRatingsWithoutRatingsSaysSo() throws Exception {
        // No user_g rows are inserted in this test.
        Robolectric.buildActivity(MyVis.class, new Intent().putExtra("SCODE", "")).setup();
        // Waits until any toast has been shown.
        waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("К сожалению Вы еще не оценивали товар", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sravniShowsEachCodeOfItsList() {
        // A separate database file built with the same schema, whose user_list Sravni is expected
        // to read.
        InUpDataBase db = new InUpDataBase(app, "ALC.png");
        db.INSERT("user_list", "(`s_code`) VALUES ('4601234567893'), ('4607654321098')");
        Robolectric.buildActivity(Sravni.class).setup();
        // One toast per code, the last one for the second code inserted.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("4607654321098", ShadowToast.getTextOfLatestToast());
    }
}
