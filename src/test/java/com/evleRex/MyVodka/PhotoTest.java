/*
 * Robolectric tests of the photo flows reached from a product's info screen: a photo taken through
 * ActivityPhoto, a product picture taken by the camera from the main screen, and FileActions' file
 * operations. takePhoto registers a media-store provider and clicks add-photo. It then starts
 * ActivityPhoto with the intent the info screen produced, writes JPEG to the path the camera
 * intent asked for, delivers the camera result and waits for the screen to finish. Each test then
 * checks where the bytes ended up: the test backend's uploads folder, a folder under dir, or a row
 * in user_photo. The dir field is set only inside takePhoto, so tests that read it call takePhoto
 * first.
 */
package com.evleRex.MyVodka;

import static com.evleRex.MyVodka.TestSupport.product;
import static com.evleRex.MyVodka.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.evleRex.MyVodka.WorkWithFile.FileActions;

import java.io.File;
import java.nio.file.Files;

import net.welroza.ACB.CstmFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Photos: one sent from product info (ActivityPhoto), one set as the product's picture. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest extends MainScreen {
    /**
     * Written as the camera's output file; every check of an uploaded or filed copy compares
     * against this array byte for byte.
     */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
    /**
     * Parent folder of the camera's output file, taken in takePhoto; the tests resolve my_photo,
     * photo and undf_photo under it.
     */
    File dir;

    /** The device's media store, as far as the camera intent asks it: a file stays a file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Whatever the method name, call wraps arg as a file Uri under EXTRA_STREAM, so a caller
         * that asks the media store about a path gets a file Uri for that same path back.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * query, getType, insert, delete and update answer null or zero; in these tests only call
         * carries data.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** ActivityPhoto started as product info's "send a photo" starts it, and the camera's file. */
    ActivityPhoto takePhoto(boolean smash) throws Exception {
        // Registered under MediaStore.AUTHORITY before ActivityPhoto is built, so the app's
        // media-store calls reach MediaStoreProvider instead of an empty authority.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Declares a camera on the device, so code that checks for the feature goes on to start
        // one.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        openInfo("4601234567893").view.findViewById(R.id.addPhoto).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        // The info screen always asks for SMASH true; the next line replaces it with the smash
        // argument so the false branch can be reached too.
        assertTrue(start.getBooleanExtra("SMASH", false));
        ActivityPhoto photo = Robolectric.buildActivity(ActivityPhoto.class, start.putExtra("SMASH", smash)).setup().get();
        // ActivityPhoto starts the camera for a result during setup; that intent's EXTRA_OUTPUT is
        // the path the test fills in the camera's place.
        ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), JPEG);
        // Taken before the result is delivered, because the handled output file is gone
        // afterwards, as the check below shows.
        dir = new File(output.getPath()).getParentFile();
        // The result intent is null, so the photo can only come from the file at EXTRA_OUTPUT.
        shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertFalse(photo.isFinishing()); // the upload runs off the main thread, then the screen closes
        // Polls until ActivityPhoto finishes, which happens only after its background upload or
        // filing is done.
        waitFor(photo::isFinishing);
        assertFalse(new File(output.getPath()).exists());
        return photo;
    }

    @Test
    public void photoIsFiledAndUploaded() throws Exception {
        // With SMASH and a network, the photo is uploaded under the account prefix plus
        // pictureName, no copy is kept in my_photo for a retry, a copy named pictureName stays in
        // photo, and user_photo ends empty.
        takePhoto(true);
        String name = "user@example.com_" + pictureName() + ".jpg";
        assertArrayEquals(JPEG, Files.readAllBytes(new File(backend.uploads, name).toPath()));
        assertFalse(new File(dir, "my_photo/" + name).exists());
        assertTrue(new File(dir, "photo/" + pictureName() + ".jpg").exists());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("отправлено на модерацию"));
        assertFalse(app.getMyDbHelper().CHECKED("*", "user_photo", ""));
    }

    String pictureName() {
        // The md5 of GroupAlcohol joined to the barcode as text; for example GroupAlcohol 1 gives
        // md5 of "14601234567893", so the name changes with the group.
        return CstmFragment.md5(app.GroupAlcohol + "4601234567893");
    }

    @Test
    public void photoKeptOfflineIsUploadedAtTheNextStart() throws Exception {
        // The active network is saved before going offline so the same one can be restored later
        // in the test.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        TestSupport.offline(app);
        // Offline, the upload cannot run: the file waits in my_photo and user_photo records its
        // name against the barcode, while the backend receives nothing.
        takePhoto(true);
        String name = "user@example.com_" + pictureName() + ".jpg";
        File kept = new File(dir, "my_photo/" + name);
        assertTrue(kept.exists());
        assertEquals(name, app.getMyDbHelper().give_at_DB("name_file", "user_photo", "WHERE s_code = '4601234567893'"));
        assertEquals(0, backend.uploads.list().length);

        shadowOf(network).setActiveNetworkInfo(online);
        // The next start sends queued photos; the wait ends only when both the user_photo row and
        // the kept file are gone.
        TestSupport.start();
        waitFor(() -> !app.getMyDbHelper().CHECKED("*", "user_photo", "") && !kept.exists());
        assertArrayEquals(JPEG, Files.readAllBytes(new File(backend.uploads, name).toPath()));
    }

    @Test
    public void photoWithoutSmashIsFiledAsUnknown() throws Exception {
        // Without SMASH nothing is uploaded or queued; the photo is filed in undf_photo and photo
        // under the raw barcode, not under its md5 name.
        takePhoto(false);
        assertArrayEquals(JPEG, Files.readAllBytes(new File(dir, "undf_photo/user@example.com_4601234567893.jpg").toPath()));
        assertTrue(new File(dir, "photo/4601234567893.jpg").exists());
        assertEquals(0, backend.uploads.list().length);
        assertFalse(app.getMyDbHelper().CHECKED("*", "user_photo", ""));
    }

    @Test
    public void productPictureFromTheCamera() throws Exception {
        // The backend holds the product in catalog "1", so its stored picture is later named md5
        // of "1" plus the barcode.
        backend.put("4601234567893", product("name", "Столичная", "catalog", "1"));
        // Tapping no_img starts the camera for a result with request code 4444.
        openInfo("4601234567893").view.findViewById(R.id.no_img).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4444, camera.requestCode);
        // Main is paused and stopped while the camera is in front and restarted after the result,
        // as on a device.
        controller.pause().stop();
        Bitmap thumbnail = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        // The picture arrives as a Bitmap in the "data" extra, the way a camera started without
        // EXTRA_OUTPUT returns a small picture.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        controller.restart().resume();
        // Saving sets the product's img flag to "1", adds an imgs row for its _id and shows the
        // picture in R.id.img.
        assertEquals("1", goods("img", "4601234567893"));
        assertTrue(app.getMyDbHelper().CHECKED("*", "imgs", "WHERE id_product = " + goods("_id", "4601234567893")));
        waitFor(() -> ((ImageView) top().view.findViewById(R.id.img)).getDrawable());

        // the next start sends it: the server keeps it as the product's own picture
        TestSupport.start();
        // Waits until the ups value in db_inf no longer begins with the checked prefix, which
        // shows that the start's sync has written it.
        waitFor(() -> !app.getMyDbHelper().give_at_DB("ups", "db_inf", "").startsWith("2015"));
        // After the upload, the backend keeps the picture under md5 of catalog plus barcode; the
        // product's name and img flag are unchanged.
        assertTrue(new File(backend.pictures, CstmFragment.md5("1" + "4601234567893") + ".jpg").exists());
        assertEquals("Столичная", backend.products.get("4601234567893").get("name"));
        assertEquals("1", goods("img", "4601234567893"));
    }

    @Test
    public void fileMoves() throws Exception {
        // readFile gives null for a missing file. writeFile creates a folder that does not exist
        // yet, copyFile leaves the source in place, rename removes the old name, and writeFile
        // with null data creates no file.
        FileActions files = new FileActions();
        File root = Files.createTempDirectory("files").toFile();
        assertNull(files.readFile(new File(root, "none.jpg").getPath()));
        files.writeFile(JPEG, root + "/a/", "x.jpg");
        files.copyFile("x.jpg", root + "/a/", root + "/b/");
        files.rename("x.jpg", root + "/a/", "y.jpg");
        assertArrayEquals(JPEG, files.readFile(root + "/a/y.jpg"));
        assertArrayEquals(JPEG, files.readFile(root + "/b/x.jpg"));
        assertFalse(new File(root, "a/x.jpg").exists());
        files.DELETE_FILE(root + "/b/", "x.jpg");
        assertFalse(new File(root, "b/x.jpg").exists());
        files.writeFile(null, root + "/c/", "z.jpg");
        assertFalse(new File(root, "c/z.jpg").exists());
    }
}
