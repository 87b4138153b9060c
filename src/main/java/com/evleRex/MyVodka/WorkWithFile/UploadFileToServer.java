/*
 * Uploads one photo as a single multipart/form-data part named uploaded_file to
 * ApiConstant.URLServerIMG and returns the HTTP status. The file is read whole through
 * FileActions, so a missing file returns 0 before any connection is opened.
 */
package com.evleRex.MyVodka.WorkWithFile;

import android.content.Context;

import com.evleRex.MyVodka.ApiVodka.ApiConstant;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// отправка фото на модерацию
public class UploadFileToServer {
    /**
     * Marks the edges of the part in the body, so it must not occur inside the photo bytes.
     */
    private static final String BOUNDARY = "----AlcoratingUpload";

    /** Sends folder/fileName as a multipart form; returns the HTTP status, or 0 when it fails. */
    public int UPload(String folder, String fileName, Context context) {
        HttpURLConnection connection = null;
        try {
            byte[] photo = new FileActions().readFile(new File(folder, fileName).getPath());
            if (photo == null) return 0;
            connection = (HttpURLConnection) new URL(ApiConstant.URLServerIMG).openConnection();
            connection.setConnectTimeout(5000);
            // Reads may wait 10 s, twice the connect timeout, for the server's reply to the
            // upload.
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            // The body is the part header, a blank line, the raw JPEG bytes, then the closing
            // boundary ending in --; the CRLF line ends are part of the multipart format.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\""
                    + fileName + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            out.write(photo);
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Every status is returned, not only 200, so the caller decides what counts as
            // success.
            return connection.getResponseCode();
        } catch (Exception e) {
            // Failures become 0, which is not a valid HTTP status.
            return 0;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
