/*
 * Prepares the app's storage folder, starts background image loads into views, and records a
 * product visit in the local database. getDIR chooses external storage when it is mounted and the
 * app cache otherwise, then makes the Alcorating folder and its four subfolders. The load and
 * delete methods resolve that folder once and keep it in DIR. Each loader task is registered under
 * its view's toString before it runs, and LoadIMGs first checks an in-memory image store.
 */
package com.evleRex.MyVodka.ApiVodka;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evleRex.MyVodka.ApiVodka.LoadImg.VirtualMemImgs;
import com.evleRex.MyVodka.ApiVodka.LoadToBase64.StackTaskLoaders;
import com.evleRex.MyVodka.ApiVodka.LoadToBase64.UploadBitmap;
import com.evleRex.MyVodka.AppClass;
import com.evleRex.MyVodka.R;

import java.io.File;

public class FILE_FUNCS {
    StackTaskLoaders stackTaskLoadersFrmStr = new StackTaskLoaders();
    VirtualMemImgs virtualMemImgs = new VirtualMemImgs();
    UploadBitmap uploadBitmapToStr;
    com.evleRex.MyVodka.ApiVodka.LoadImg.StackTaskLoaders stackTaskLoaders = new
            com.evleRex.MyVodka.ApiVodka.LoadImg.StackTaskLoaders();
    File DIR;

    /**
     * Creates each subfolder only if it is missing; a single-level mkdir is enough because getDIR
     * makes dir itself first.
     */
    private void MakeFolders(File dir){
        if(!new File(dir.getPath(), ApiConstant.my_photo_dir).exists())
            new File(dir.getPath(), ApiConstant.my_photo_dir).mkdir();
        if(!new File(dir.getPath(), ApiConstant.photo_dir).exists())
            new File(dir.getPath(), ApiConstant.photo_dir).mkdir();
        if(!new File(dir.getPath(), ApiConstant.temp_data).exists())
            new File(dir.getPath(), ApiConstant.temp_data).mkdir();

        if(!new File(dir.getPath(), ApiConstant.undf_data).exists())
            new File(dir.getPath(), ApiConstant.undf_data).mkdir();

    }

    public File getDIR(Context context){
        File dir = null;
        // External storage is chosen only when its state is exactly MEDIA_MOUNTED, so a read-only
        // mount falls back to the app cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File parent = Environment.getExternalStorageDirectory();
            dir = new File(parent.getPath(),ApiConstant.app_dir_files);
        }
        else
        {
            dir = new File(context.getCacheDir(),ApiConstant.app_dir_files);
            Log.d("MYLOG", "phone sd");
        }

        // mkdirs also creates missing parents; the second check only logs a failed creation, and
        // dir is returned either way.
        if(!dir.exists()){
            Log.d("MYLOG", "dir not found");
            dir.mkdirs();
        }
        if(!dir.exists()){
            Log.d("MYLOG", "dir not found");
        }
        MakeFolders(dir);
        return dir;
    }

    public void DelImg(Context context, String name_img){
        if(DIR==null)DIR=this.getDIR(context);
        // Resolves to DIR/photo/name_img; the result of delete is ignored, so a missing file
        // changes nothing.
        File file = new File(DIR, "/"+ApiConstant.photo_dir+"/"+name_img);
        file.delete();

    }

    public void LoadIMGs(Context context, String name_img, ImageView imageView, int weightImg, int levelStack){
        if(DIR==null)DIR=this.getDIR(context);
        // A key that is present with a null value still counts as a hit: the wait indicator is
        // hidden, but no bitmap is set and no load starts.
        if(virtualMemImgs.checkKeyExist(name_img)){
            if(virtualMemImgs.getValue(name_img)!=null){
                imageView.setImageBitmap(virtualMemImgs.getValue(name_img));
            }
            ViewGroup vgParent = (ViewGroup)imageView.getParent();
            vgParent.findViewById(R.id.wait).setVisibility(View.INVISIBLE);
        }else{
            com.evleRex.MyVodka.ApiVodka.LoadImg.UploadBitmap uploadBitmap = new com.evleRex.MyVodka.ApiVodka.LoadImg.UploadBitmap(virtualMemImgs,
                    levelStack,context, imageView,weightImg, DIR);
            // Keying by imageView.toString() ties the task to this view instance, so a later load
            // for the same view reuses the key.
            stackTaskLoaders.SaveInVirtul(imageView.toString(),uploadBitmap);
            uploadBitmap.execute(name_img);
        }
    }

    //загружает картинку продукта по полученному имени
    public void LoadIMG(Context context,String name_img, ImageView imageView, int weightImg){
        if(DIR==null)DIR=this.getDIR(context);
        com.evleRex.MyVodka.ApiVodka.LoadImg.UploadBitmap uploadBitmap = new com.evleRex.MyVodka.ApiVodka.LoadImg.UploadBitmap(null,
                0,context, imageView,weightImg, DIR);
        stackTaskLoaders.SaveInVirtul(imageView.toString(),uploadBitmap);
        uploadBitmap.execute(name_img);
    }

    /**
     * This overload uses the LoadToBase64 loader and its own stack, accepts any View, and needs no
     * storage folder.
     */
    public void LoadIMG(AppClass appClass,String name_img, View view, int weightImg){
        uploadBitmapToStr = new UploadBitmap(null,
                0,appClass, view,weightImg);
        stackTaskLoadersFrmStr.SaveInVirtul(view.toString(),uploadBitmapToStr);
        uploadBitmapToStr.execute(name_img);
    }

    //загружает полученное имя картинки продукта из строки / например: img/vixshvnl.png
    public void LoadIMG2(Context context,String name_img, ImageView imageView, int weightImg){
        if(DIR==null)DIR=this.getDIR(context);
        com.evleRex.MyVodka.ApiVodka.LoadImg.UploadBitmap uploadBitmap = new com.evleRex.MyVodka.ApiVodka.LoadImg.UploadBitmap(null,
                0,context, imageView,weightImg, DIR);
        stackTaskLoaders.SaveInVirtul(imageView.toString(),uploadBitmap);
        uploadBitmap.execute(name_img);
    }

    public void setVisual(String SCODE, AppClass appClass){
        // экранирует одинарные кавычки для подстановки в SQL-строку
        String code = SCODE == null ? null : SCODE.replace("'", "''");
        // Counts a view once per code: only when visits has no row for it is one inserted and the
        // a_goods counter raised; for example, A'1 matches s_code = 'A''1'.
        if(!appClass.myDbHelper.CHECKED("s_code", "visits", "WHERE s_code = '"+code+"'")){
            appClass.myDbHelper.INSERT("visits", "(`s_code`) VALUES ('"+code+"')");
            appClass.myDbHelper.UPDATE("a_goods", "`visits` = visits+1","WHERE s_code = '"+code+"'");
        }
    }

}
