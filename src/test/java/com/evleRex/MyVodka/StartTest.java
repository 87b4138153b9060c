/*
 * Checks the first path a user sees: the launcher must hand on to Activity_Main, whose fragment
 * stack ends in MainFragment and whose drawer starts with the main-menu row. Pressing catalog must
 * then show the three catalogues.
 */
package com.evleRex.MyVodka;

import static com.evleRex.MyVodka.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evleRex.MyVodka.Fragments.MainFragment;

import net.welroza.ACB.CstmFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesMainScreenWithDrawer() throws Exception {
        Intent next = TestSupport.start();
        assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());

        Activity_Main main = Robolectric.buildActivity(Activity_Main.class, next).setup().get();
        assertTrue(main.customListMenu.stackFragments.getLast() instanceof MainFragment);
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        View row = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("Главное меню", ((TextView) row.findViewById(R.id.title_item)).getText().toString());

        main.findViewById(R.id.catalog).performClick();
        // The catalogue screen fills in later, so this polls the fragment that is now last on the
        // stack. It returns null, which keeps waitFor idling, until that fragment's view exists
        // and its list holds three rows.
        ListView catalogs = waitFor(() -> {
            View shown = ((CstmFragment) main.customListMenu.stackFragments.getLast()).view;
            ListView list = shown == null ? null : (ListView) shown.findViewById(R.id.listView);
            return list != null && list.getAdapter().getCount() == 3 ? list : null;
        });
        ScreensTest.assertCatalog(catalogs, 0, "Вино", 3);
        ScreensTest.assertCatalog(catalogs, 1, "Пиво", 3);
        ScreensTest.assertCatalog(catalogs, 2, "Ром", 2);
    }
}
