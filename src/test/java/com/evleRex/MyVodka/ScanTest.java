/*
 * Robolectric tests of barcode scanning from the main screen: the scan button starts Activity_Cam
 * for a result, and its SCAN_RESULT code decides the next step. A known code opens its product, a
 * new code with a valid check digit offers to add it, a bad check digit shows a warning, and a
 * cancelled scan shows its ERROR_INFO as a toast. Only the first test runs Activity_Cam, feeding a
 * drawn EAN-13 frame through Robolectric's camera shadow; the others hand main a result through
 * scanned. SCODE_FUNCS' check-digit, country and code-type rules are tested directly.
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
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleRex.MyVodka.ApiVodka.AddAlco.AddAlcohol;
import com.evleRex.MyVodka.Fragments.InfoFragment;
import com.evleRex.MyVodka.SCODE.Activity_Cam;
import com.evleRex.MyVodka.SCODE.SCODE_FUNCS;
import com.evleRex.MyVodka.SCODE.ZBarConstants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Scanning a barcode from the main screen: the camera is Robolectric's, the frame a drawn EAN-13. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends MainScreen {

    /** A preview frame (NV21) of the code drawn black on white. */
    static byte[] frame(String code, int width, int height) throws Exception {
        // The bars are asked for 40 pixels narrower than the frame and half its height; a 640x480
        // preview gives a 600x240 request.
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, width - 40, height / 2);
        // NV21 holds a full-size luminance plane followed by a half-size chroma plane, hence
        // width*height*3/2 bytes: 460800 for 640x480.
        byte[] frame = new byte[width * height * 3 / 2];
        // Filling with 255 makes every luminance byte white; only the first width*height bytes,
        // the luminance plane, are then drawn on.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                // Each dark module goes to row y+height/4 and column x+20, a quarter of the height
                // above the bars and 20 pixels to their left; at 640x480 the module at (0,0) lands
                // at index 120*640+20 = 76820.
                if (bars.get(x, y)) frame[(y + height / 4) * width + x + 20] = 0;
            }
        }
        return frame;
    }

    /** The scan button pressed, and the scanner's answer. */
    void scanned(int result, Intent data) {
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        main.findViewById(R.id.scan_btn).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, result, data);
    }

    void scanned(String code) {
        scanned(Activity.RESULT_OK, new Intent().putExtra(ZBarConstants.SCAN_RESULT, code));
    }

    @Test
    public void knownCodeScannedOpensItsProduct() throws Exception {
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        main.findViewById(R.id.scan_btn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Activity_Cam.class.getName(), scan.intent.getComponent().getClassName());
        // Main is stopped while Activity_Cam is in front, and restarted only after its result is
        // delivered.
        controller.pause().stop();

        Activity_Cam cam = Robolectric.buildActivity(Activity_Cam.class, scan.intent).setup().get();
        // The camera is read from Activity_Cam's private field so the frame can be drawn at its
        // preview size.
        Camera camera = ReflectionHelpers.getField(cam, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One decodable frame is enough: Activity_Cam finishes at once with RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame("4601234567893", size.width, size.height));
        assertTrue(cam.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());

        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(cam).getResultIntent());
        controller.restart().resume();
        // A known code opens InfoFragment with its product and is not written to undf.
        waitFor(() -> top() instanceof InfoFragment && "Столичная".equals(text(R.id.name_product).getText().toString()));
        assertFalse(app.getMyDbHelper().CHECKED("*", "undf", ""));
    }

    @Test
    public void newValidCodeOffersToAddIt() throws Exception {
        // The check digit of 4605555555553 holds: odd places 4+0+5+5+5+5 = 24, even places
        // (6+5+5+5+5+5)*3 = 93, total 117, and (10-7)%10 = 3. The 460 prefix shows Россия and its
        // flag, and the code is recorded in undf.
        scanned("4605555555553");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("4605555555553", ((TextView) dialog.findViewById(R.id.scod)).getText().toString());
        assertEquals("Россия", ((TextView) dialog.findViewById(R.id.country_t)).getText().toString());
        waitFor(() -> ((ImageView) dialog.findViewById(R.id.country)).getDrawable());
        assertEquals("4605555555553", app.getMyDbHelper().give_at_DB("s_code", "undf", ""));

        // dial_btn3 records the code in new_alco, starts AddAlcohol and closes the dialog.
        dialog.findViewById(R.id.dial_btn3).performClick();
        assertTrue(app.getMyDbHelper().CHECKED("*", "new_alco", "WHERE s_code = '4605555555553'"));
        assertEquals(AddAlcohol.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void badCheckDigitAndCancel() {
        // The same code ending in 4 instead of 3 fails the check; the dialog shows the code above
        // dial_text2, and the code is still recorded in undf.
        scanned("4605555555554");
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.dial_text)).getText().toString();
        assertEquals("4605555555554\n" + main.getString(R.string.dial_text2), text);
        assertTrue(app.getMyDbHelper().CHECKED("*", "undf", "WHERE s_code = '4605555555554'"));
        dialog.findViewById(R.id.dial_btn2).performClick();
        assertFalse(dialog.isShowing());

        // A cancelled scan shows the scanner's ERROR_INFO text as the toast.
        scanned(Activity.RESULT_CANCELED, new Intent().putExtra(ZBarConstants.ERROR_INFO, "Камера занята"));
        assertEquals("Камера занята", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkDigitAndCountryRules() {
        // CHK_CNTRL_SUM accepts 4006381333931, whose digits give 20 + 23*3 = 89 and a check digit
        // of 1, and also accepts an 8-digit code. CODE_COUNTRY returns the first three digits and
        // an empty string for a 12-digit UPC-A code; CODE_TYPE_NUMBER names 13 digits EAN-13 and
        // 12 digits UPC-A.
        SCODE_FUNCS codes = new SCODE_FUNCS();
        assertTrue(codes.CHK_CNTRL_SUM("4006381333931"));
        assertFalse(codes.CHK_CNTRL_SUM("4006381333932"));
        assertTrue(codes.CHK_CNTRL_SUM("40063813"));
        assertEquals("400", codes.CODE_COUNTRY("4006381333931"));
        assertEquals("460", codes.CODE_COUNTRY("46012345"));
        assertEquals("", codes.CODE_COUNTRY("036000291452"));
        assertEquals("EAN-13", codes.CODE_TYPE_NUMBER("4006381333931"));
        assertEquals("UPC-A", codes.CODE_TYPE_NUMBER("036000291452"));
    }
}
