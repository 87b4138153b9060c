/*
 * Base class for screen tests. Before each test it sets up the test backend, builds Activity_Main
 * and seeds one user and three products in catalogues 1 and 2. The helpers read the top fragment
 * on main.customListMenu's stack and use waitFor until a screen, its view or its list is ready, so
 * subclasses can assert without timing code of their own.
 */
package com.evleRex.MyVodka;

import static com.evleRex.MyVodka.TestSupport.waitFor;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evleRex.MyVodka.Fragments.InfoFragment;

import backend.BackendServer;

import net.welroza.ACB.CstmFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Activity_Main with three products and a user, and ways to reach and read its screens. */
public abstract class MainScreen {
    BackendServer backend;
    ActivityController<Activity_Main> controller;
    Activity_Main main;
    AppClass app;

    @Before
    public void setUp() throws Exception {
        // The backend is set up before the activity is built.
        backend = TestSupport.backend();
        controller = Robolectric.buildActivity(Activity_Main.class).setup();
        main = controller.get();
        app = main.getApp();
        app.getMyDbHelper().INSERT("user", "(`gaccnt`,`nik`) VALUES ('user@example.com','Аноним')");
        addProduct("4601234567893", "Столичная", 1, 4.0, 3);
        addProduct("4607654321098", "Русский стандарт", 1, 3.5, 1);
        addProduct("4600000000017", "Арарат", 2, 5.0, 2);
    }

    void addProduct(String sCode, String name, int catalog, double rating, int rates) {
        // Bound arguments fill the code, name, catalogue, rating and rates; mr, vr, pr, visits and
        // img get fixed values, and update gets the current time.
        app.getMyDbHelper().openDataBase().execSQL("INSERT INTO a_goods (s_code, name, catalog, rating, mr, vr, pr, rates,"
                + " visits, img, `update`) VALUES (?, ?, ?, ?, 6, 7, 8, ?, 10, 0, DATETIME('now'))",
                new Object[]{sCode, name, catalog, rating, rates});
    }

    CstmFragment top() {
        // The last fragment on the stack is the one on top.
        return (CstmFragment) main.customListMenu.stackFragments.getLast();
    }

    <T extends CstmFragment> T shown(Class<T> type) throws Exception {
        // waitFor gets null until the top fragment has the wanted type and its view exists.
        return type.cast(waitFor(() -> type.isInstance(top()) && top().view != null ? top() : null));
    }

    /** The top screen's list, once it holds count rows. */
    ListView list(Class<? extends CstmFragment> type, int id, int count) throws Exception {
        return waitFor(() -> {
            ListView list = type.isInstance(top()) && top().view != null ? (ListView) top().view.findViewById(id) : null;
            // Null until the list holds exactly count rows, so a list with fewer or more rows
            // keeps the wait going.
            return list != null && list.getAdapter().getCount() == count ? list : null;
        });
    }

    TextView text(int id) {
        return (TextView) top().view.findViewById(id);
    }

    View title(int id) {
        return main.getSupportActionBar().getCustomView().findViewById(id);
    }

    InfoFragment openInfo(String sCode) throws Exception {
        // Set before the fragment that shows the product is pushed.
        app.SCOD = sCode;
        main.customListMenu.simple(new InfoFragment(), false);
        // Ready once the waitM view is gone and a name has been filled in.
        waitFor(() -> top() instanceof InfoFragment && top().view.findViewById(R.id.waitM).getVisibility() == View.GONE
                && text(R.id.name_product).getText().length() > 0);
        return (InfoFragment) top();
    }

    String goods(String column, String sCode) {
        // sqlEscapeString wraps the code in quotes, so 4601234567893 becomes '4601234567893'.
        return app.getMyDbHelper().give_at_DB(column, "a_goods", "WHERE s_code = " + DatabaseUtils.sqlEscapeString(sCode));
    }
}
