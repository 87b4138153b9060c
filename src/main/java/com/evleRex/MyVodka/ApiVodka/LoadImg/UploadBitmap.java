/*
 * Loads one product image by name off the UI thread and shows it in an ImageView. doInBackground
 * calls getBitmap, which reads a cached file under dir when one exists, or else downloads the
 * picture, shrinks it and writes that copy to the cache file. The bitmap goes through
 * publishProgress to onProgressUpdate on the UI thread, which sets it on the ImageView, files it
 * in the shared VirtualMemImgs under the image name at the end chosen by levelStack, and hides the
 * wait view beside the ImageView. The image name reaches onProgressUpdate through the key field,
 * which doInBackground sets before publishing.
 */
package com.evleRex.MyVodka.ApiVodka.LoadImg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evleRex.MyVodka.ApiVodka.ApiConstant;
import com.evleRex.MyVodka.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UploadBitmap extends AsyncTask<String, Bitmap, String> {
    Context context;
    private ImageView imageView;
    /**
     * Used as inSampleSize when decoding a cached file, so 2 gives half the width and height; a
     * fresh download is decoded at sample size 1 instead.
     */
    private int weightImg;
    /**
     * Passed to VirtualMemImgs.SaveInVirtul, where UPsteck (0) adds the image at the front and any
     * other value at the end.
     */
    private int levelStack = 1;
    private VirtualMemImgs virtualMemImgs;
    /**
     * Base directory of the image cache; getBitmap looks in its ApiConstant.photo_dir subfolder.
     */
    private File dir = null;
    private String key = "";

    /**
     * Per-task counter, raised in doInBackground and lowered in onProgressUpdate.
     */
    private int POOL = 0;

    public UploadBitmap(VirtualMemImgs virtualMemImgs, int levelStack, Context context, ImageView imageView, int weightImg, File dir) {
        this.context = context;
        this.imageView = imageView;
        this.dir = dir;
        this.levelStack = levelStack;
        this.virtualMemImgs = virtualMemImgs;
        this.weightImg = weightImg;
    }

    /**
     * Divides both sides by a whole-number factor so the longer side is at most 100 pixels,
     * keeping the aspect ratio up to rounding; e.g. 250x180 gives k = ceil(2.5) = 3 and 83x60,
     * while 100x100 or smaller is returned unchanged.
     */
    private Bitmap ScaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > 100 || height > 100) {
            double k = Math.ceil(Math.max(width, height) / 100.0);
            int new_width = (int) (width / k);
            int new_height = (int) (height / k);
            bitmap = Bitmap.createScaledBitmap(bitmap, new_width, new_height, false);
        }
        return bitmap;
    }

    /**
     * Fetches url with a 3 s connect and 5 s read timeout and decodes the body with weightImg as
     * the sample size; a non-200 status, a missing body, data BitmapFactory cannot decode or any
     * exception all give null.
     */
    static Bitmap downloadBitmap(String url, int weightImg) {
        // Initialize an Http client & get request
        HttpGet getRequest = new HttpGet(url);
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 3000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 5000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        // initialize
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        httpClient.setParams(httpParameters);
        try {

            HttpResponse response = httpClient.execute(getRequest);
            //check 200 OK for success
            final int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
                return null;

            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    // getting contents from the stream
                    inputStream = entity.getContent();
                    // decoding stream data back into image Bitmap that android understands
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = weightImg;
                    return BitmapFactory.decodeStream(inputStream, null, options);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            // You Could provide a more explicit error message for IOException
            getRequest.abort();
            Log.w("ImageDownloader", "Error while retrieving bitmap from " + url);
        } finally {
            if (httpClient != null) {
                // Closes the client's connections, including one left by a non-200 answer.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    /**
     * Synchronized because countUp runs on the worker thread and countDown on the UI thread.
     */
    private synchronized void countUp() {
        POOL++;
    }

    private synchronized void countDown() {
        POOL--;
    }

    /**
     * Returns the cached copy, decoded at weightImg, when the file exists; otherwise downloads at
     * full size, scales it, saves it as JPEG at quality 100 and returns the scaled bitmap, or null
     * when the download fails.
     */
    private Bitmap getBitmap(String img_name, int weightImg) {
        InputStream inStream = null;
        Bitmap bitmap = null;
        // The cache name swaps .jpg for .njg, so a.jpg is kept as a.njg under dir/photo_dir; a
        // name without .jpg is used as is.
        File cached = new File(dir, "/" + ApiConstant.photo_dir + "/" + img_name.replace(".jpg", ".njg"));
        if (cached.exists()) {
            try {
                inStream = new FileInputStream(
                        cached.getPath()
                );
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If the file could not be opened, inStream is still null and decodeStream returns
            // null for it.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = weightImg;
            bitmap = BitmapFactory.decodeStream(inStream, null, options);
            try {
                if (inStream != null) inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bitmap = downloadBitmap(ApiConstant.URL_PHOTO_PRODUST + img_name, 1);
            if (bitmap != null) {
                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(
                            cached.getPath()
                    );
                    // Scaling before the write means the cache holds only the small copy and this
                    // call returns the same pixels a later cache read at sample size 1 would.
                    bitmap = ScaleBitmap(bitmap);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (Exception e) {
                    // A file cut short would be read back as the picture next time: close and drop it.
                    try {
                        if (fOut != null) fOut.close();
                    } catch (IOException ignored) {
                    }
                    cached.delete();
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String[] strings) {
        // For a task executed once, POOL goes from 0 to 1 here, so the check below passes.
        countUp();
        if (POOL <= 9) {
            key = strings[0];
            if (!isCancelled()) {
                // A null bitmap is published too, so onProgressUpdate still runs and hides the
                // wait view.
                publishProgress(getBitmap(strings[0], weightImg));
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Bitmap... bitmaps) {
        countDown();
        if (!isCancelled()) {
            if (bitmaps[0] != null) {
                imageView.setImageBitmap(bitmaps[0]);
            }
            // The result is filed even when it is null, under the key set in doInBackground.
            if (virtualMemImgs != null) {
                virtualMemImgs.SaveInVirtul(levelStack, key, bitmaps[0]);
            }
            ((ViewGroup) imageView.getParent()).findViewById(R.id.wait).setVisibility(View.INVISIBLE);
        }
        if (bitmaps[0] != null) {
            if (bitmaps[0].isRecycled()){
                bitmaps[0].recycle();
            }
            bitmaps[0] = null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
