/*
 * Loads images bundled in the APK's assets by name. Product pictures come from img/<name>.jpg, as
 * a Drawable or a Bitmap, and flags come from flags/ with the name used as the full file name.
 * Every method swallows or prints I/O errors and reports failure as null, so callers must check
 * the result. No state is kept between calls, and each call opens and closes its own stream.
 */
package com.evleRex.MyVodka;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetImages {

    /**
     * Returns null when img/<name>.jpg is missing from the assets.
     */
    public Drawable loadImgFromAsset(String alc_name, Context ctx) {
        // Stays null unless both opening and decoding complete.
        Drawable d = null;
        try {
            InputStream ims = ctx.getAssets().open("img/" + alc_name + ".jpg");
            // load image as Drawable
            Drawable loaded = Drawable.createFromStream(ims, null);
            ims.close();
            d = loaded;

        } catch (IOException ex) {
        }

        return d;
    }

    public Bitmap loadImgFromAsset2(String alc_name, Context ctx) {
        Bitmap b = null;
        try {
            InputStream ims = ctx.getAssets().open("img/" + alc_name + ".jpg");
            // decodeStream returns null instead of throwing for undecodable data, and that null is
            // what triggers the fallback below.
            b = BitmapFactory.decodeStream(ims);
            // The default picture is used only when decoding fails; a missing asset throws in
            // open, and the method then returns null.
            if (b == null) {
                ims.close();
                // The fallback file has a .jpeg extension, unlike the .jpg product images, so the
                // name must stay exactly as written.
                ims = ctx.getAssets().open("img/exa.jpeg");
                b = BitmapFactory.decodeStream(ims);
                // если картинку не удалось загрузить, берём картинку по умолчанию
            }
            // Closes whichever stream is current: the product stream if it decoded, otherwise the
            // fallback stream.
            ims.close();
        } catch (IOException ex) {
        }
        return b;

    }

    //загружает флаги стран
    public Bitmap loadImgFromAsset3(String alc_name, Context ctx) {
        Bitmap b = null;
        try {
            // The name is used as given, extension included; a missing file yields null.
            InputStream ims = ctx.getAssets().open("flags/" + alc_name);
            // Null when the file exists but cannot be decoded as an image.
            b= BitmapFactory.decodeStream(ims);
            ims.close();
        } catch (IOException ex) {
        }

        return b;
    }

    /**
     * Decodes img/<name>.jpg through its file descriptor; returns null when the asset cannot be
     * opened or decoded.
     */
    public static Bitmap convertBitmap(String alc_name, Context cx) {
        Bitmap bitmap = null;

        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inDither = false;                     //Disable Dithering mode
        bfOptions.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
        bfOptions.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
        // A 32 * 1024 = 32768 byte scratch buffer that the decoder reuses.
        bfOptions.inTempStorage = new byte[32 * 1024];

        FileInputStream fs = null;
        try {
            // An asset's own stream is no file stream: its descriptor comes from openFd.
            fs = cx.getAssets().openFd("img/" + alc_name + ".jpg").createInputStream();
        } catch (IOException en) {
            en.printStackTrace();
        }

        if (fs != null) {
            try {
                // decodeFileDescriptor returns null rather than throwing when decoding fails, so
                // bitmap then stays null.
                bitmap = BitmapFactory.decodeFileDescriptor(
                        fs.getFD(), null, bfOptions);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Null when openFd, getFD or decoding failed.
        return bitmap;
    }
}
