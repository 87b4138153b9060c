/*
 * Loads the image for the current product off the UI thread, caching it as Base64 PNG text in the
 * imgs table of the app database. The constructor takes the product id from appClass, and
 * getBitmap uses it to read a stored image or, when none is stored, to download one, shrink it and
 * insert it. doInBackground publishes the result to onProgressUpdate on the UI thread, which puts
 * a non-null bitmap into the img view inside view, files it in VirtualMemImgs under the image name
 * and swaps the no_img placeholder for new_img.
 */
package com.evleRex.MyVodka.ApiVodka.LoadToBase64;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evleRex.MyVodka.ApiVodka.ApiConstant;
import com.evleRex.MyVodka.ApiVodka.LoadImg.VirtualMemImgs;
import com.evleRex.MyVodka.AppClass;
import com.evleRex.MyVodka.R;

import java.io.ByteArrayOutputStream;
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
    private ImageView imageView;
    private int weightImg;
    /**
     * VirtualMemImgs position: UPsteck (0) adds at the front, any other value at the end.
     */
    private int levelStack = 1;
    private VirtualMemImgs virtualMemImgs;
    private String key = "";
    private int POOL = 0;
    AppClass appClass;
    View view;
    // The product shown when the load was asked for; the user may open another before it runs.
    private int productId;

    public UploadBitmap(VirtualMemImgs virtualMemImgs, int levelStack, AppClass appClass, View view,int weightImg) {
        this.appClass = appClass;
        this.view = view;
        this.levelStack = levelStack;
        this.virtualMemImgs = virtualMemImgs;
        this.weightImg = weightImg;
        this.productId = appClass.ID_PRODUCT;
    }

    /**
     * Keeps the longer side at most 100 pixels by dividing both sides by ceil(longer / 100); e.g.
     * 1024x768 gives k = 11 and 93x69, and anything up to 100x100 is returned unchanged.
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
     * Same download as the LoadImg task: 3 s connect and 5 s read timeouts, weightImg as sample
     * size, and null for a non-200 status, a missing body, undecodable data or any exception.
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
     * PNG keeps the scaled pixels exactly; Base64.DEFAULT output carries line breaks, which
     * Base64.decode with DEFAULT accepts when the row is read back.
     */
    private String getStringFrmIMG(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, baos);
        byte[] bitmapdata = baos.toByteArray();
        return Base64.encodeToString(bitmapdata, Base64.DEFAULT);
    }

    /**
     * Returns null when the text is not valid Base64, as the exception is swallowed, or when the
     * bytes are not an image BitmapFactory can decode.
     */
    private Bitmap getBitmapFrmString(String myImageData) {
        Bitmap bitmap = null;
        try {
            byte[] imageAsBytes = Base64.decode(myImageData, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        } catch (Exception e) {
        }
        return bitmap;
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

    private Bitmap getBitmap(String img_name, int weightImg) {
        Bitmap bitmap = null;
        // The row is looked up by the product id taken when the task was made, not by img_name,
        // so every image name for one product shares a row. sqlEscapeString quotes the value as
        // an SQL literal.
        String productId = DatabaseUtils.sqlEscapeString(String.valueOf(this.productId));
        String bit = appClass.getMyDbHelper().give_at_DB("img_bt", "imgs", "WHERE `id_product` = " + productId, 0);
        // An empty string from give_at_DB is taken to mean no row is stored for this product.
        if (!bit.equals("")) {
            bitmap = getBitmapFrmString(bit);
        } else {
            bitmap = downloadBitmap(ApiConstant.URL_PHOTO_PRODUST + img_name, 1);
            if (bitmap != null) {
                bitmap = ScaleBitmap(bitmap);
                // Stores the scaled copy; productId is already a quoted literal, e.g. id 42
                // becomes '42', the Base64 text is quoted the same way, and SQLite fills the time
                // with DATETIME('now').
                appClass.getMyDbHelper().INSERT("imgs", "(`id_product`, `img_bt`,`date`) VALUES (" + productId + "," + DatabaseUtils.sqlEscapeString(getStringFrmIMG(bitmap)) + ",DATETIME('now'))");
            }
        }
        return bitmap;
    }

    @Override
    protected String doInBackground(String[] strings) {
        // POOL belongs to this task alone, so a fresh task moves it from 0 to 1 and passes the
        // check below.
        countUp();
        if (POOL <= 9) {
            // Read by onProgressUpdate as the VirtualMemImgs key.
            key = strings[0];
            if (!isCancelled()) {
                publishProgress(getBitmap(strings[0], weightImg));
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Bitmap... bitmaps) {
        countDown();
        if (!isCancelled()) {
            // A null result leaves the views and VirtualMemImgs untouched.
            if (bitmaps[0] != null) {
                ((ImageView) view.findViewById(R.id.img)).setImageBitmap(bitmaps[0]);
                if (virtualMemImgs != null) {
                    virtualMemImgs.SaveInVirtul(levelStack, key, bitmaps[0]);
                }
                // If view lacks no_img or new_img, findViewById gives null and the exception is
                // swallowed; the image set above stays.
                try {
                    view.findViewById(R.id.no_img).setVisibility(View.GONE);
                    view.findViewById(R.id.new_img).setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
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
