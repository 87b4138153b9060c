/*
 * Handles the photo page. On creation it loads the stored Base64 photo for the current s_SCOD row
 * of new_alco into appClass.s_PHOTO, and both the placeholder and the button launch the camera.
 * The returned thumbnail is PNG-encoded to Base64, kept in s_PHOTO and written to the row.
 * onResume then decodes s_PHOTO and swaps the placeholder for the image.
 */
package com.evleRex.MyVodka.ApiVodka.AddAlco.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.evleRex.MyVodka.R;

import java.io.ByteArrayOutputStream;

public class First extends CstmFragment {
    Spinner spinner;
    String query;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the camera result.
     */
    final int REQUEST_CODE_PHOTO = 4444;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_addp_first, container, false);

        spinner = (Spinner) view.findViewById(R.id.spinner);

        initNav();

        appClass.s_PHOTO = appClass.getMyDbHelper().give_at_DB("img_bt", "new_alco", "WHERE `s_code` = '" + appClass.s_SCOD.replace("'", "''") + "'", 0);

        view.findViewById(R.id.no_img).setOnClickListener(onClickListener);
        view.findViewById(R.id.get_new_img).setOnClickListener(onClickListener);


        return view;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUEST_CODE_PHOTO);
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or any other request code leaves s_PHOTO unchanged. Exceptions from
        // reading the "data" extra or from saving are caught and dropped.
        if (requestCode == REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK) {
            try {
                final Bitmap photo = (Bitmap) data.getExtras().get("data");
                appClass.s_PHOTO = getStringFrmIMG(photo);
                appClass.getMyDbHelper().UPDATE("new_alco", "`img_bt` = '" + appClass.s_PHOTO + "'", "WHERE `s_code` = '" + appClass.s_SCOD.replace("'", "''") + "'");
            } catch (Exception e) {
            }


        }
    }

    private String getStringFrmIMG(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality argument 0.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
        byte[] bitmapdata = bos.toByteArray();
        return Base64.encodeToString(bitmapdata, Base64.DEFAULT);

    }

    private Bitmap getBitmapFrmString(String myImageData) {
        byte[] imageAsBytes = Base64.decode(myImageData, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        return bitmap;
    }


    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult is delivered before onResume, so a fresh capture is shown here on
        // return from the camera.
        if (appClass.s_PHOTO.length() > 0) {
            View img = view.findViewById(R.id.new_img);
            try {
                ((ImageView) img.findViewById(R.id.img)).setImageBitmap(getBitmapFrmString(appClass.s_PHOTO));
            } catch (Exception e1) {
                // Returning early keeps the placeholder visible when s_PHOTO cannot be decoded
                // into a bitmap.
                return;
            }
            view.findViewById(R.id.no_img).setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onChagePager() {
        // This page only refreshes the pager and logs; unlike the later pages, it adds no check
        // before moving on.
        super.onChagePager();
        appClass.LOG_D("First");
    }

}
