/*
 * Hosts the main menu and handles what comes back from the barcode scanner and the camera.
 * ON_SCANER starts the scanner activity with ZBAR_SCANNER_REQUEST. Its result arrives in
 * onActivityResult, which looks the code up in the local database through the shared AppClass and
 * either marks it as found or shows a dialog to add the product or scan again. A camera result
 * under REQUEST_CODE_PHOTO is stored as Base64 text in the new_alco and imgs tables. The AppClass
 * reference and its database helper are checked for null and reconnected before use.
 */
package com.evleRex.MyVodka;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleRex.MyVodka.ApiVodka.AddAlco.AddAlcohol;
import com.evleRex.MyVodka.Fragments.MainFragment;
import com.evleRex.MyVodka.SCODE.Activity_Cam;
import com.evleRex.MyVodka.SCODE.SCODE_FUNCS;
import com.evleRex.MyVodka.SCODE.ZBarConstants;
import com.evleRex.MyVodka.TrackedAnalytics.GoogleAnalytics;
import com.vk.sdk.VKUIHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import net.welroza.ACB.ACB.Menu.MenuItem;
import net.welroza.ACB.MainActivity;

public class Activity_Main extends MainActivity {
	
		public EditText searchProduct;        
		/**
		 * Last scanned code, overwritten on each successful scan result.
		 */
		private String SCAN = "";
		
		private static final int ZBAR_QR_SCANNER_REQUEST = 1;
		private static final int ZBAR_SCANNER_REQUEST = 0;
		
		/**
		 * Photo results under this code are saved into the database as Base64 text in
		 * onActivityResult.
		 */
		public static final int REQUEST_CODE_PHOTO = 4444;
		
		// App

		AppClass appClass;
		
		//Месаги пользователю
		public Messages MesC = new Messages();		
		
		/**
		 * The dialog listeners read this field when they fire, so they act on whichever dialog it
		 * holds at that moment.
		 */
		public Dialog msg;
		
		/**
		 * Set to true only after a scan whose code is already in a_goods; ON_SCANER resets it
		 * before each new scan.
		 */
		public boolean getSCOD = false;

		AssetImages gI = new AssetImages();

		
		/**
		 * Fetches the application object on the first call and caches it in appClass.
		 */
		public AppClass getApp(){
			
			if(this.appClass == null)
				this.appClass = (AppClass)this.getApplication();
			
			return appClass;
			
		}
		
		
		
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        // Both fields are assigned before super.onCreate, so they are already set when the
	        // base class's onCreate runs.
	        acbBackground = getResources().getColor(R.color.title_bg);
	        menuItems = new ArrayList<MenuItem>();
	        menuItems.add(new MenuItem(true, new MainFragment(), "Главное меню", null));
	       
	        super.onCreate(savedInstanceState);
			
	        VKUIHelper.onCreate(this);
	        
	        this.appClass = (AppClass)this.getApplication();
			this.searchProduct = (EditText)findViewById(R.id.EditSearh);	
	        
	    }
		
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Results first go to the fragment with this tag, if it is attached; the handling
			// below still runs for every request code.
			Fragment fr = getSupportFragmentManager().findFragmentByTag("SocialIntegrationMain.SOCIAL_NETWORK_TAG");
		       if (fr != null) {
		           fr.onActivityResult(requestCode, resultCode, data);
		       }
			switch (requestCode) {
			case ZBAR_SCANNER_REQUEST:
				if (resultCode == RESULT_OK) {
					SCAN  = data.getStringExtra(ZBarConstants.SCAN_RESULT);
					
//Проверяем подключение в базе***********************************************************************					
					if(this.appClass == null)
						this.appClass = (AppClass)this.getApplication();
					
					// A null helper means the database is not open yet, so ConnectDB runs before
					// the lookup below.
					if(this.appClass.myDbHelper == null)
						this.appClass.ConnectDB();	
					
					//Если код находится в БД то сразу выдаем ответ
					if(this.appClass.myDbHelper.CHECKED("*", "a_goods", "WHERE `s_code` LIKE "+ DatabaseUtils.sqlEscapeString(SCAN))){
						
						// Reached when a_goods already holds this code. The query type, filter and
						// code are stored on AppClass, and no dialog is shown.
						this.appClass.TYPE_QUERY = 1;
						this.appClass.QUERY =" a.s_cod = "+ DatabaseUtils.sqlEscapeString(SCAN) +" ";
						this.appClass.SCOD = SCAN;
						getSCOD = true;
						
					}else{				
//ПРОВЕРЯЕМ НА СВОБОДНЫЙ КОД*****************************************************************************************************************************************************************						
						if(new SCODE_FUNCS().CHK_CNTRL_SUM(SCAN) ){
							
							//Диалог о том что добавляем ли мы новый продукт
							this.appClass.s_SCOD = SCAN;
							
							// Reached only for codes that pass the checksum check. s_SCOD keeps
							// the code for the add button, which inserts a new_alco row with zero
							// ratings and an empty name, then opens AddAlcohol.
							msg = MesC.myDial(this, this.getBaseContext(),  R.layout.dial_scan2);
							
							//Распознаем какой страны продукт
							setCountry(SCAN, (LinearLayout)msg.findViewById(R.id.country_b));
							
							((TextView)msg.findViewById(R.id.scod)).setText(SCAN);
							
							LinearLayout btn = (LinearLayout) msg.findViewById(R.id.dial_btn3);
							btn.setOnClickListener(new View.OnClickListener() {	 
								@Override
								public void onClick(View v) {

									//Добавляем код нового продукта в БД и открываем экран добавления
									appClass.getMyDbHelper().INSERT("new_alco", "(`rating`,`hangover`,`smell`,`softness`,`img_bt`,`name`,`catalog`,`s_code`) VALUES (0,0,0,0,'','',0,"+DatabaseUtils.sqlEscapeString(appClass.s_SCOD)+")");
									
									Intent i = new Intent(Activity_Main.this, AddAlcohol.class);
									startActivity(i);									
									msg.cancel();									
								}
							});
							
						}else{
							
							//Диалог для ошибочного кода ШК
							msg = MesC.myDial(this, this.getBaseContext(), R.layout.dial_scan);
							((TextView)msg.findViewById(R.id.dial_text)).setText(SCAN + "\n"+ getResources().getString(R.string.dial_text2));
						}

						// Applies to both dialogs. Back cancels, and returning true consumes every
						// key, so other keys do nothing while the dialog is open.
						msg.setOnKeyListener(new Dialog.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK){
									msg.cancel();
								}
								return true;
							}
						});					
						
						// Both dialog layouts share these two buttons: the first closes the dialog
						// and restarts the scanner, the second only closes it.
						LinearLayout btn = (LinearLayout) msg.findViewById(R.id.dial_btn1);
						btn.setOnClickListener(new View.OnClickListener() {	 
							@Override
							public void onClick(View v) {
								msg.cancel();
								//==Запускаем сканер заново
								ON_SCANER();
							}
						});
	//закрыть					
						LinearLayout btn2 = (LinearLayout) msg.findViewById(R.id.dial_btn2);
						btn2.setOnClickListener(new View.OnClickListener() {	 
							@Override
							public void onClick(View v) {
								msg.cancel();
							}
						});								
						// Every code not found in a_goods is also logged in the undf table,
						// whether its checksum passed or not.
						msg.show();
						
			//Добавляем штрихкод в статистику нераспознанных кодов
						this.appClass.getMyDbHelper().INSERT("undf", "(s_code) VALUES ("+DatabaseUtils.sqlEscapeString(SCAN)+")");						
					}			
					
					 
				} else if(resultCode == RESULT_CANCELED) {
					// Handle cancel
					if(data != null){
						// On cancel the scanner may return an error message, which is shown only
						// when it is non-empty.
						String error = data.getStringExtra(ZBarConstants.ERROR_INFO);
						if(!TextUtils.isEmpty(error)){
							Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
				
			case REQUEST_CODE_PHOTO:
				 
				if(resultCode == RESULT_OK){
					try{
						// The Bitmap is read from the result's "data" extra. Any failure in this
						// block, including missing extras, is caught by the outer catch and
						// ignored.
						Bitmap photo = (Bitmap) data.getExtras().get("data");
						//Кидаем строку с изображением в бд
						appClass.s_PHOTO = getStringFrmIMG(photo);
						
						try{						
							// The insert is tried first; if it throws, the new_alco row for this
							// code has its img_bt updated instead.
							appClass.getMyDbHelper().INSERT("new_alco", "(`rating`,`hangover`,`smell`,`softness`,`img_bt`,`name`,`catalog`,`s_code`) VALUES (0,0,0,0,'"+appClass.s_PHOTO+"','',0,"+DatabaseUtils.sqlEscapeString(String.valueOf(appClass.SCOD))+")");
						}catch(Exception e){
							appClass.getMyDbHelper().UPDATE("new_alco", "`img_bt` = '"+appClass.s_PHOTO+"'", "WHERE `s_code` = "+DatabaseUtils.sqlEscapeString(String.valueOf(appClass.SCOD)));						
						}
						
						try{
							// If the imgs insert throws, the a_goods flag update is skipped, and
							// only the existing imgs row for the product gets the new image and
							// time.
							appClass.getMyDbHelper().INSERT("imgs", "(`id_product`,`img_bt`, `date`) VALUES ('"+appClass.ID_PRODUCT+"','"+appClass.s_PHOTO+"',DATETIME('now'))");	
							appClass.getMyDbHelper().UPDATE("a_goods", "`img` = '"+ 1 +"'", "WHERE `_id` = '"+appClass.ID_PRODUCT+"'");
						}catch(Exception e){
							
				 			appClass.getMyDbHelper().UPDATE("imgs", "`img_bt` = '"+appClass.s_PHOTO+"', `date` = DATETIME('now') ", "WHERE `id_product` = '"+appClass.ID_PRODUCT+"'");
						}
						
			        }catch(Exception e){}
					
					// Cleared after every OK result, whether or not the database writes succeeded.
					// No break follows, so control falls into the next case, which only breaks.
					appClass.s_PHOTO = "";
				}
				
			case ZBAR_QR_SCANNER_REQUEST:
	
				break;
			}
		}
		
		private String getStringFrmIMG(Bitmap bitmap){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();    
			// PNG is lossless, so compress ignores the quality argument of 0.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
			 
			//then convert the byte array to a base 64 string
			byte[] bitmapdata = bos.toByteArray();  //bitmapdata is the array of bytes.
			// Base64.DEFAULT breaks lines every 76 characters. The output holds
			// no single quote, so it can sit inside the quoted SQL literals.
			return Base64.encodeToString(bitmapdata, Base64.DEFAULT);
		}
		
		
		private void setCountry(String SCODE, LinearLayout body){
			//Находим страну производителя
			final ImageView imageView = (ImageView)body.findViewById(R.id.country);
			// An empty country string means the code gave no country, and the flag area is then
			// hidden.
			String country = new SCODE_FUNCS().CODE_COUNTRY(SCODE);
			//Если страна определена
			if(country.length() != 0){
				final TextView tcountry = (TextView)body.findViewById(R.id.country_t);
				
				//Ищим есть ли данный флаг пока таким образом 
				final String name_file= appClass.myDbHelper.give_at_DB("img", "country_cod", "WHERE `cod` LIKE "+DatabaseUtils.sqlEscapeString("%"+country+"%")).trim();
				// The flag file name and the country name both come from country_cod rows whose
				// cod contains the country string anywhere, because of the % wildcards on both
				// sides.
				final String t_country= appClass.myDbHelper.give_at_DB("country", "country_cod", "WHERE `cod` LIKE "+DatabaseUtils.sqlEscapeString("%"+country+"%")).trim();
				tcountry.setText(t_country);
				
				// The flag image is read from assets off the UI thread. The view is set in
				// onPostExecute on the UI thread, and a null bitmap clears any earlier image.
				new AsyncTask<String, Boolean, File>(){
					Bitmap b = null;
	       	         @Override
		       	         protected void onPreExecute() {
		       	         }

		       	       @Override
		       	       protected File doInBackground(String... params) {
		       	    	   b =gI.loadImgFromAsset3(name_file, Activity_Main.this  );
		       	       
		       	       return null;
		       	 }

		       	  
		      @Override
		      protected void onPostExecute(File file) {
						if(b != null){
							imageView.setImageBitmap(b);
							// After the bitmap is handed to the view, the task drops its own
							// reference to it.
							if (!b.isRecycled()) {b = null;}
					  	    	}else{
					  	    		imageView.setImageBitmap(null);
							}
		      }
					
				}.execute();
								
			}else{
				body.setVisibility(View.GONE);
			}			
		}		
		
		
		public boolean isCameraAvailable() {
			return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		}
		
		
		//ФУНКЦИЯ ЗАПУСКА СКАНЕРА
		public void ON_SCANER(){
			
			// Cleared before each scan, so it reflects only the latest scan result.
			getSCOD = false;
			GoogleAnalytics googleAnalytics = new GoogleAnalytics();
			// The analytics event, tagged with the user's gaccnt value, is sent before the camera
			// check, so it goes out even when no camera is present.
			googleAnalytics.TrackerData(Activity_Main.this, "события в главном меню", "сканирования штрих кода USER=>"+this.appClass.myDbHelper.give_at_DB("gaccnt", "user", ""), "");
			
	        //Check this device has a camera
	        if(!isCameraAvailable())
	        	Toast.makeText(Activity_Main.this, getResources().getString(R.string.toast1), Toast.LENGTH_SHORT).show();
	        else{
	        	Intent intent = new Intent(getApplication(), Activity_Cam.class);
	        
	        	// The scan result comes back to onActivityResult under ZBAR_SCANNER_REQUEST.
	        	startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
	        }
		}
	    
		   @Override
		   public void onResume() {
			      super.onResume();
			      // The application object and the database connection are restored here, so the
			      // helper is open before scan results and ON_SCANER use it.
			      this.appClass = (AppClass)this.getApplication();
			      if(this.appClass.myDbHelper == null)
				    	this.appClass.ConnectDB();
			      
			      VKUIHelper.onResume(this);
		   }
			
		   
				@Override
		 		public void onDestroy() {
		 			super.onDestroy();
		 	        VKUIHelper.onDestroy(this);		 			
		 	       }	   
}
