/*
 * Drives AddAlcohol from start to finish on top of the main screen that MainScreen builds. A scan
 * result for an unknown code and the dialog's add button open the pages. fillUpToRatings checks
 * that each page refuses to move on, with a toast, until its input is given, and that each input
 * reaches the new_alco table at once. The tests then check what a successful send stores locally
 * and on the test backend, what is kept when offline, and how the back control walks through the
 * pages.
 */
package com.evleRex.MyVodka;

import static com.evleRex.MyVodka.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.evleRex.MyVodka.ApiVodka.AddAlco.AddAlcohol;
import com.evleRex.MyVodka.SCODE.ZBarConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a product the catalogue lacks: scanned, photographed, named, catalogued, rated, sent. */
@RunWith(RobolectricTestRunner.class)
public class AddProductTest extends MainScreen {
    /**
     * A 13-digit code that is not among the three products MainScreen inserts.
     */
    static final String CODE = "4605555555553";
    AddAlcohol add;

    /** A new code scanned and "add" pressed in the dialog, which opens AddAlcohol. */
    void openAdd() {
        // Reports a camera on the shadow package manager before the scan button is pressed.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        main.findViewById(R.id.scan_btn).performClick();
        // Returns the scanned code to main as if Activity_Cam had finished, without running any
        // camera.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(ZBarConstants.SCAN_RESULT, CODE));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dial_btn3).performClick();
        // Builds AddAlcohol from the intent main started, so it gets the extras the app itself
        // passes.
        add = Robolectric.buildActivity(AddAlcohol.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    View page(int id) {
        // Looks up id inside the view of the page the pager currently shows.
        return add.pageAdapter.getItem(add.pager.getCurrentItem()).getView().findViewById(id);
    }

    void next(int expectedPage, String toast) throws Exception {
        ShadowToast.reset();
        page(R.id.next_page).performClick();
        waitFor(() -> true);
        assertEquals(expectedPage, add.pager.getCurrentItem());
        // A null toast skips the toast check; it is used when the move is expected to succeed.
        if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Photo, name and catalogue, each checked before it is given; ends on the ratings page. */
    void fillUpToRatings() throws Exception {
        // With no photo yet, next stays on page 0 and shows toast3_addalc.
        next(0, add.getString(R.string.toast3_addalc));
        page(R.id.no_img).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera reply carries a bitmap under the extra data, which is how
        // ACTION_IMAGE_CAPTURE replies when no output file is given.
        Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The photo is stored in new_alco for this code as soon as it arrives, not only when the
        // product is sent.
        assertTrue(app.getMyDbHelper().give_at_DB("img_bt", "new_alco", "WHERE s_code = '" + CODE + "'").length() > 0);

        // With the photo taken, next now reaches page 1.
        next(1, null);
        // An empty name keeps the pager on page 1 and shows toast2_addalc.
        next(1, add.getString(R.string.toast2_addalc));
        ((EditText) page(R.id.name_product)).setText("Пшеничная");
        // No WHERE clause, because the table is expected to hold only this one pending row.
        assertEquals("Пшеничная", app.getMyDbHelper().give_at_DB("name", "new_alco", ""));
        // A name without a catalogue choice still keeps page 1 and shows toast_addalc.
        next(1, add.getString(R.string.toast_addalc));
        ((Spinner) page(R.id.spinner)).setSelection(3);
        // Waits until spinner position 3 has been stored as catalog "3".
        waitFor(() -> "3".equals(app.getMyDbHelper().give_at_DB("catalog", "new_alco", "")));
        next(2, null);
        // Without ratings, the last page refuses to finish and shows toast4_addalc.
        next(2, add.getString(R.string.toast4_addalc));
        ((RatingBar) page(R.id.gMratbar)).setRating(9);
        ((RatingBar) page(R.id.gZratbar)).setRating(8);
        ((RatingBar) page(R.id.gPratbar)).setRating(7);
    }

    @Test
    public void addNewProduct() throws Exception {
        openAdd();
        fillUpToRatings();
        // Next on the last page sends the product instead of moving on.
        page(R.id.next_page).performClick();
        waitFor(add::isFinishing);
        assertEquals(add.getString(R.string.toast2), ShadowToast.getTextOfLatestToast());
        assertEquals("Пшеничная", backend.products.get(CODE).get("name"));
        // The three ratings 9, 8 and 7 arrive on the backend as a single rating of 4.0.
        assertEquals("4.0", backend.products.get(CODE).get("rating"));
        // After a successful send new_alco is empty, while the product is in a_goods with its
        // photo in imgs.
        assertFalse(app.getMyDbHelper().CHECKED("*", "new_alco", ""));
        assertEquals("Пшеничная", goods("name", CODE));
        assertEquals("3", goods("catalog", CODE));
        assertEquals("1", goods("img", CODE));
        assertTrue(app.getMyDbHelper().CHECKED("*", "imgs", "WHERE id_product = " + goods("_id", CODE)));
        // s_SCOD is cleared once the send is done.
        assertEquals("", app.s_SCOD);
    }

    @Test
    public void productKeptWhenItCannotBeSent() throws Exception {
        openAdd();
        fillUpToRatings();
        // Cuts the app's network before the send, so the backend cannot be reached.
        TestSupport.offline(app);
        page(R.id.next_page).performClick();
        waitFor(add::isFinishing);
        // Offline, the row stays in new_alco and still holds its rating of 4.0.
        assertEquals(4.0, Double.parseDouble(app.getMyDbHelper().give_at_DB("rating", "new_alco", "WHERE s_code = '" + CODE + "'")), 0);
        // The product is still added to a_goods locally.
        assertEquals("Пшеничная", goods("name", CODE));
    }

    @Test
    public void backControlWalksBackThenCloses() throws Exception {
        openAdd();
        // Starts from page 1, so the first back press must step back rather than close.
        add.pager.setCurrentItem(1);
        add.findViewById(R.id.lm).performClick();
        assertEquals(0, add.pager.getCurrentItem());
        add.findViewById(R.id.lm).performClick();
        // From page 0 the second press finishes AddAlcohol.
        assertTrue(add.isFinishing());
    }
}
