package com.evleRex.MyVodka;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evleRex.MyVodka.ApiVodka.ApiVodka;
import com.evleRex.MyVodka.ApiVodka.FILE_FUNCS;
import com.evleRex.MyVodka.ApiVodka.HttpTracer;
import com.evleRex.MyVodka.WorkWithFile.FileActions;
import com.evleRex.MyVodka.WorkWithFile.UploadFileToServer;

import java.io.File;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Captures one photo for the scanned code passed in the extras, files it under my_photo or
 * undf_photo, and in SMASH mode tries an upload before closing.
 */
public class ActivityPhoto extends Activity {

	// Name of the folder under Pictures used by createDirectory()
	String FOLDER;

	// Name of the photo file being captured
	String FILE_NAME = "";
	
	
	String new_name = ""; 
	
	
	// Directory where we are going to store our images
	File directory;
	
	
	/**
	 * Read from the SMASH extra. True files the photo under my_photo and allows the upload, false
	 * files it under undf_photo with no upload.
	 */
	boolean smash = false;
	String SCODE;
	ImageView ivPhoto;
	UploadFileToServer uploadFileToServer = new UploadFileToServer();
	
	AppClass appClass;
	
	 final int TYPE_PHOTO = 1;
	 final int TYPE_VIDEO = 2;

	 final int REQUEST_CODE_PHOTO = 1;
	 final int REQUEST_CODE_VIDEO = 2;
	 
	/**
	 * Returns the MD5 digest as 32 lowercase hex digits. BigInteger.toString(16) drops leading
	 * zeros, so a digest whose first byte is 0x0a gives 31 digits and the loop adds one "0".
	 */
	public String getMD5EncryptedString(String encTarget){
	        MessageDigest mdEnc = null;
	        try {
	            mdEnc = MessageDigest.getInstance("MD5");
	        } catch (NoSuchAlgorithmException e) {
	            System.out.println("Exception while encrypting to md5");
	            e.printStackTrace();
	        } // Encryption algorithm
	        mdEnc.update(encTarget.getBytes());
	        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
	        while ( md5.length() < 32 ) {
	            md5 = "0"+md5;
	        }
	        return md5;
	}
	 
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.test);
	    
	    
		appClass = (AppClass) getApplication();
		
		new ApiVodka(this);
		FOLDER = "Alcorating";
		// The starting intent must carry extras. getExtras() is null otherwise.
		smash = getIntent().getExtras().getBoolean("SMASH");
		
		if(smash){
			if (isCameraAvailable()) {
				// Directory where the captured image is stored
				directory = new FILE_FUNCS().getDIR(getApplicationContext());
					
					SCODE = getIntent().getExtras().getString("SCODE");
					// The same GroupAlcohol and SCODE pair always gives the same name, so a second
					// capture for that code overwrites the first file.
					FILE_NAME = getMD5EncryptedString(appClass.GroupAlcohol+SCODE);
					FILE_NAME = FILE_NAME + ".jpg";
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// generateFileUri reads directory and FILE_NAME, so both must be set before
					// this call.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, generateFileUri(TYPE_PHOTO));
					startActivityForResult(intent, REQUEST_CODE_PHOTO);
				} else {
					// No camera on the device
					finish();
				}
		}else{
			if (isCameraAvailable()) {
				  
				// Directory where the captured image is stored
				directory = new FILE_FUNCS().getDIR(getApplicationContext());
					
					SCODE = getIntent().getExtras().getString("SCODE");
					// Without SMASH the scanned code itself becomes the file name.
					FILE_NAME = SCODE;
					FILE_NAME = FILE_NAME + ".jpg";
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, generateFileUri(TYPE_PHOTO));
					startActivityForResult(intent, REQUEST_CODE_PHOTO);
				} else {
					// No camera on the device
					finish();
				}
		}
		
	}

	// This method will check if current device even has a camera or not
	public boolean isCameraAvailable() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	// OnClick event for "Take photo" button
	public void onClickPhoto(View view) {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, generateFileUri(TYPE_PHOTO));

	}


	// Result of the camera capture started in onCreate
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK means the photo was taken, RESULT_CANCELED means the user backed out of the camera
		if (requestCode == REQUEST_CODE_PHOTO) {
			if (resultCode == RESULT_OK) {
				
					final FileActions fileActions = new FileActions();

					if(smash){
					
					// The capture in the directory root goes through writeFile into my_photo and is
					// then deleted. After this block, copies exist only under my_photo and photo.
					fileActions.writeFile( fileActions.readFile(directory.getPath()+"/"+FILE_NAME), directory.getPath() + "/my_photo/", FILE_NAME);
					fileActions.DELETE_FILE(directory.getPath(), FILE_NAME);
					
					// The copy into photo happens before the rename, so photo keeps FILE_NAME
					// while my_photo holds new_name.
					fileActions.copyFile( FILE_NAME, directory.getPath() + "/my_photo/", directory.getPath() + "/photo/");
					
					// The prefix is the gaccnt value from the user table, joined by "_" to the
					// capture name.
					new_name = appClass.myDbHelper.give_at_DB("gaccnt", "user", "WHERE 1=1") + "_"+ FILE_NAME;
					fileActions.rename(FILE_NAME, directory.getPath()+"/my_photo/", new_name);	
					
					}else{
						
						fileActions.writeFile( fileActions.readFile(directory.getPath()+"/"+FILE_NAME), directory.getPath() + "/undf_photo/", FILE_NAME);
						fileActions.DELETE_FILE(directory.getPath(), FILE_NAME);
						
						fileActions.copyFile( FILE_NAME, directory.getPath() + "/undf_photo/", directory.getPath() + "/photo/");						
						
						new_name = appClass.myDbHelper.give_at_DB("gaccnt", "user", "WHERE 1=1") + "_"+ FILE_NAME;
						fileActions.rename(FILE_NAME, directory.getPath()+"/undf_photo/", new_name);	
							
					}
					
					
					final HttpTracer h = new HttpTracer();
					
					// The upload runs off the UI thread; the activity closes once it has answered.
					new AsyncTask<String, Integer, Integer>() {
						@Override
						protected Integer doInBackground(String... params) {
							// Stays 0 when offline or without SMASH, so the row below is still
							// recorded for a later upload.
							int answer = 0;
							if(smash && h.isOnline(ActivityPhoto.this)){
								answer = uploadFileToServer.UPload(directory.getPath()+"/my_photo/", new_name, ActivityPhoto.this);
							}
							return answer;
						}
						
						@Override
						protected void onPostExecute(Integer answer) {
							// Only HTTP 200 counts as sent. Only then is the local my_photo copy
							// removed.
							if(answer == HttpURLConnection.HTTP_OK){	
								Toast toast = Toast.makeText(ActivityPhoto.this, "C\u043f\u0430\u0441\u0438\u0431\u043e за помощь проекту, изображение успешно отправлено на модерацию", Toast.LENGTH_SHORT );
								toast.show();								
								fileActions.DELETE_FILE(directory.getPath()+"/my_photo/", new_name);
							}
							
							// Remember the photo for a later upload if it was not sent now
							if(smash && answer != HttpURLConnection.HTTP_OK
									&& !appClass.myDbHelper.CHECKED("s_code", "user_photo", "WHERE s_code = "+DatabaseUtils.sqlEscapeString(String.valueOf(SCODE))))
							appClass.myDbHelper.INSERT("user_photo", 
									"(`s_code`,`name_file`) VALUES (" + DatabaseUtils.sqlEscapeString(String.valueOf(SCODE)) + ","+DatabaseUtils.sqlEscapeString(new_name)+")");				
							
							finish();
						}
					}.execute();

			}
			// Result codes other than OK and CANCELED leave the activity open.
			if (resultCode == RESULT_CANCELED) {
				// Nothing to do on cancel, just close
				this.finish();
				
			}
		}
	}

	/**
	 * directory must already be set. Photos use FILE_NAME, and videos get a name from the current
	 * time, so each video name differs.
	 */
	private Uri generateFileUri(int type) {
		File file = null;
		switch (type) {
		case TYPE_PHOTO:
			file = new File(directory.getPath() + "/" + FILE_NAME);
			break;
		case TYPE_VIDEO:
			file = new File(directory.getPath() + "/" + "video_" + System.currentTimeMillis() + ".mp4");
			break;
		}
		Log.d("MYLOGO", "fileName = " + file);
		return Uri.fromFile(file);
	}

	// Method to make a folder on your phone if folder is already not there
	private void createDirectory() {
		directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
		if (!directory.exists())
			directory.mkdirs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("MYLOGO", "destroy");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
