/*
 * Wraps the product server and the pictures folder. Both product requests post a type code and the
 * given s_code through HttpTracer.GetXML to the same script, differing only in the type value, and
 * return the raw XML text. GetFile builds a path inside the Alcorating folder under the public
 * Pictures directory, recomputing that folder into DIRECTORY on every call.
 */
package com.evleRex.MyVodka.ApiVodka;

import android.content.Context;
import android.os.Environment;

import com.evleRex.MyVodka.WorkWithFile.UploadFileToServer;

import java.io.File;
import java.util.HashMap;

public class ApiVodka {
    HttpTracer ht = new HttpTracer();
    UploadFileToServer uploadFileToServer = new UploadFileToServer();
    Context context;
    static final String INFO_PROD = "1";
    static final String COMM_PROD = "2";
    static final int SEARCH = 2;
    File DIRECTORY;
    public final String DIR_FOLDER = "Alcorating";
    public ApiVodka(Context context){
        this.context = context;
    }

    /**
     * Sends type "1"; Update treats a reply of "0", "1" or an empty string as no product.
     */
    public String getInfoProduct(String S_COD){
        HashMap<String,String> Data = new HashMap<String,String>();
        Data.put("type", INFO_PROD);
        Data.put("s_code", S_COD);
        return ht.GetXML("http://server.example/scrs/testP.php", Data);
    }

    public String getCommentProduct(String S_COD){
        HashMap<String,String> Data = new HashMap<String,String>();
        Data.put("type", COMM_PROD);
        Data.put("s_code", S_COD);
        return ht.GetXML("http://server.example/scrs/testP.php", Data);
    }

    public File GetDIR(String NAME_DIR){
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), NAME_DIR);
    }
    /**
     * Only builds a path and creates nothing on disk; GetDIR always returns a new File, so the
     * null check never skips and file is always set.
     */
    public File GetFile(String FILE_NAME){
        File file = null;
        DIRECTORY = this.GetDIR(DIR_FOLDER);
        if(DIRECTORY!=null)file = new File(DIRECTORY.getPath()+"/"+FILE_NAME);
        return file;
    }

}
