/*
 * Startup screen that prepares the local SQLite database and then hands over to Activity_Main at
 * once. A background AsyncTask constructs InUpDataBase. Its completion on the main thread connects
 * appClass, fills myDbHelper, database and GACCNT, ensures a user row, prunes old imgs rows and,
 * when online, starts the sync thread. That thread runs sendDATA, which posts each pending local
 * record and removes or marks only those the server accepts, and then parse, which pulls product
 * changes since the stored update stamp into a_goods. The thread keeps running after finish(), so
 * synced data can land after the main screen is already shown.
 */
package com.evleRex.MyVodka;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.evleRex.MyVodka.ApiVodka.ApiVodka;
import com.evleRex.MyVodka.ApiVodka.FILE_FUNCS;
import com.evleRex.MyVodka.ApiVodka.HttpTracer;
import com.evleRex.MyVodka.ApiVodka.XMLparser;
import com.evleRex.MyVodka.Database.InUpDataBase;
import com.evleRex.MyVodka.WorkWithFile.FileActions;
import com.evleRex.MyVodka.WorkWithFile.UploadFileToServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

///////////////////СТАРТ ПРОГРАММЫ///////////////////////////////////////

// создаем БД если ее нету или обновляем если есть с флеш памяти
////получаем данные с интернета и синхронизируем БД
////отправляем новые оценки,посещение и определение на сервер если надо
public class Activity_Start extends Activity
{
	/**
	 * Shows load-stage texts from R.array.text_load: item 0 while the database is prepared, item 2
	 * once it is ready.
	 */
	TextView progressText;
	AppClass appClass;
	ApiVodka apiVodka;
	Intent intent;
	static final boolean LOG = false;
	
	/**
	 * Shared by every section of sendDATA; each section closes cursor before the next query
	 * replaces it.
	 */
	private String query;
	private Cursor cursor; 
	
	private SQLiteDatabase database;
	
	private InUpDataBase myDbHelper;

	/**
	 * Set by ValidData on the main thread before the sync thread starts, then read by sendDATA for
	 * new_alco posts.
	 */
	String GACCNT = "";
	
	/**
	 * Runs sendDATA before parse, so local changes reach the server before server changes are
	 * pulled. Any exception ends the thread without a report, and one thrown in sendDATA also
	 * skips parse. A Thread object can be started only once, which fits CHECKED_DB being called
	 * once per onCreate.
	 */
	Thread thread = new Thread() {
	     public void run() {
	      try {
	    	sendDATA();
	    	parse();
	      } catch (Exception e) {
	      }
	     }
	 };
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        appClass = (AppClass)getApplication();
        
        apiVodka = new ApiVodka(this);
        
        progressText = (TextView)findViewById(R.id.progressText);
        progressText.setText(getResources().getStringArray( R.array.text_load)[0]);
        
    	CHECKED_DB();
    }
	
	protected void onDestroy() 
	{
		super.onDestroy();
		 		
		System.gc();
	}
	
	public void CHECKED_DB()
    {
    	         // The database constructor runs in doInBackground, off the main thread.
    	         // Everything that touches views or starts the next activity runs in
    	         // onPostExecute, on the main thread.
    	         new AsyncTask<String, Integer, File>()
    	 {
    	        	@Override
    	            protected void onPreExecute()
    	        	{
    	        	}
    	         
    	        	@Override
    	            protected File doInBackground(String... params)
    	        	{
    	        		// Constructing the helper creates or updates the database. The instance is
    	        		// dropped, and the connection used afterwards is the one
    	        		// appClass.ConnectDB opens.
    	        		new InUpDataBase(getApplicationContext(), InUpDataBase.DB_NAME);
    	   		         
    					return null;	
    	        	}
    	      
    	        	@Override
    	        	protected void onPostExecute(final File file)
    	        	{          		
    	        		progressText.setText(getResources().getStringArray(R.array.text_load)[2]);
    	//        ---------------------------работа с БД------------------------------------------------------    			
    					appClass.ConnectDB(); //класс содержит методы для работы с полями БД
    					
    					// These fields must be filled before ValidData and the sync thread run,
    					// since both read them.
    					myDbHelper = appClass.myDbHelper; //ссылка на БД
    					database = appClass.database;
    					
    					ValidData(); //проверка на уникальность пользователя, если нет, то заносим его в БД
    	        		
    					//проверка на наличие интернета, если ок - запускаем поток, продолжаем
    		        	HttpTracer h = new HttpTracer();
    		        	// When offline, no thread is started and all pending rows stay in their
    		        	// tables for a later launch.
    		        	if(h.isOnline(getApplicationContext()))
    		        	{
    						 thread.start();
    					}
    	        				        		
    					// Activity_Main starts without waiting for the sync thread.
    					intent = new Intent( getApplicationContext(), Activity_Main.class);  //переходим на главную активность
    			        startActivity(intent);
    			        finish(); //завершаем работу	    
    	        	}         
        }.execute();
    }
	// если user незнакомый - добавляем; также удаляем устаревшие записи из таблицы imgs
	private void ValidData()
	{
		//получаем логин гугл аккаунта
		USID u = new USID();
		// If getEmail returns null, esc returns null and string concatenation stores the text null
		// in the gaccnt column.
		GACCNT = u.getEmail(this);
		
		// A row is inserted only when CHECKED reports none. The imgs cleanup after this block uses
		// integer division of the age in seconds, so it deletes rows at least 3600 s old: 5400 s
		// gives 90/60 = 1 and is deleted, while 3599 s gives 59/60 = 0 and is kept.
		if(!myDbHelper.CHECKED("*", "user", ""))
		{
			myDbHelper.INSERT("user", "(`gaccnt`,`nik`) VALUES ('"+esc(GACCNT)+"','Аноним')");
		}
		
		//--------удаляем записи imgs старше часа--------------
		appClass.getMyDbHelper().DELETE("imgs","WHERE (strftime('%s','now') - strftime('%s',`date`))/60/60  >= 1");
		
	}
	
	// экранируем кавычки для вставки значения в SQL
	private static String esc(String s)
	{
		// Doubling each single quote keeps the value inside one SQL string literal, so O'Neil
		// becomes O''Neil.
		return s == null ? null : s.replace("'", "''");
	}
	
	//парсим БД
	private void parse ()
    {
    	// The stored update stamp is sent so the server can answer relative to it. It is also the
    	// value written back if the reply holds no product elements.
    	String date = myDbHelper.give_at_DB("ups", "db_inf", "WHERE 1=1");
	    String REQUEST = "http://app-server.example/scrs/testP.php";
		HashMap<String,String> Data = new HashMap<String,String>();
		// The type field tells the server which request this is: 1 here, and 5, 0, 3 and 4 in the
		// sections of sendDATA.
		Data.put("type", "1");
		Data.put("date",date);
		HttpTracer ht = new HttpTracer();
		// A reply of exactly 0 or 1 is taken as carrying no product data and leaves the database
		// untouched. Any other body is parsed as XML.
		String xml = ht.ReqPostData(REQUEST,Data);    		
		// проверка на изменение БД
		if(!(xml.equals("0") || xml.equals("1")))
		{
			XMLparser parser = new XMLparser();
		    Document doc = parser.getDomElement(xml); // getting DOM element 
		    NodeList nl = doc.getElementsByTagName("product");

		    //цикл перебора вставки значений в БД
		    for (int i = 0; i < nl.getLength(); i++)
		    {
		    	// Each product element updates one a_goods row.
		    	Element e = (Element) nl.item(i);  			
				
		    	String name = parser.getValue(e, "name"); 
				String s_code = parser.getValue(e, "s_code");
				String marka = parser.getValue(e, "marka");
				String proizv = parser.getValue(e, "proizv");
				String img = parser.getValue(e, "img");
				String rating = parser.getValue(e, "rating");
				String mr = parser.getValue(e, "mr");
				String pr = parser.getValue(e, "pr");
				String zr = parser.getValue(e, "zr");
				String visits = parser.getValue(e, "visits");
				String rates = parser.getValue(e, "rates");
				String cmnts = parser.getValue(e, "cmnts");
				// date is overwritten for each product, so after the loop it holds the last
				// element's date, which becomes the new ups value.
				date = parser.getValue(e, "date");
				
				// Only existing rows matched by s_code change; a product absent from a_goods is
				// not inserted. LIKE without wildcards acts as an equality test here, unless a
				// code contains % or _. The zr value is written to the vr column.
				myDbHelper.UPDATE("a_goods", "`name`='"+ esc(name) +"',`marka`='"+ esc(marka)+"',`proizv`='"+ esc(proizv) +"',"
						+ "`img`='"+ esc(img) +"',`rating`='"+ esc(rating) +"'" + ",`mr`='"+ esc(mr) +"',`pr`='"+ esc(pr) +"',`vr`='"+ esc(zr) +"',"
						+ "`visits`='"+ esc(visits) +"',`rates`='"+ esc(rates) +"',`cmnts`='"+ esc(cmnts) +"'", "WHERE `s_code` LIKE '"+esc(s_code)+"'");	
				
		    }
		    
		    // ставим новый последний update
		    myDbHelper.UPDATE("db_inf", "`ups` = '"+ esc(date.trim()) +"' ", "WHERE 1=1");
	    }
	}
	
	
	//отправляем накопленные данные на сервер
	private void sendDATA()
	{
		HttpTracer ht = new HttpTracer();
	   //-------новый алко---------
		
		query = "SELECT * FROM `new_alco`";
	    // Each new_alco row is posted with type 5 and deleted locally only after ReqPostDATA
	    // returns true.
	    cursor = this.database.rawQuery(query, null); 
	    if(cursor.getCount()>0)
	    {
		    while (cursor.moveToNext()) 
			{
				HashMap<String,String> Data = new HashMap<String,String>();
			   	Data.put("type", "5");
			   	Data.put("gaccnt", ""+this.GACCNT);
			   	Data.put("s_code" ,cursor.getString(cursor.getColumnIndex("s_code"))); 
			   	Data.put("name" ,cursor.getString(cursor.getColumnIndex("name"))); 
			   	Data.put("catalog" ,cursor.getString(cursor.getColumnIndex("catalog"))); 
			   	Data.put("rating" ,cursor.getString(cursor.getColumnIndex("rating"))); 
			   	Data.put("smell" ,cursor.getString(cursor.getColumnIndex("smell"))); 
			   	Data.put("softness" ,cursor.getString(cursor.getColumnIndex("softness"))); 
			   	Data.put("hangover" ,cursor.getString(cursor.getColumnIndex("hangover"))); 
			   	Data.put("img_bt" ,cursor.getString(cursor.getColumnIndex("img_bt"))); 
			   	
			   	// Connectivity is checked per row in this section only; a row found offline is
			   	// left for the next run.
			   	if(ht.isOnline(this))
			   	{
					if(ht.ReqPostDATA("http://app-server.example/scrs/testP.php", Data))
						appClass.getMyDbHelper().DELETE("new_alco","WHERE `s_code` = '"+esc(cursor.getString(cursor.getColumnIndex("s_code")))+"'");
				}  
			}
	    }
	    cursor.close();

	   //-------оценки---------
		query = "SELECT * FROM `user_g` WHERE `post` = 0"; // post становится 1 после отправки
	    // Only unsent ratings are read. A failed post keeps post at 0, so the row is retried on a
	    // later launch.
	    cursor = this.database.rawQuery(query, null); 
	    if(cursor.getCount()>0)
	    {
		    while (cursor.moveToNext()) 
			{
		    	String SCODE = cursor.getString(cursor.getColumnIndex("s_code")); 
				HashMap<String,String> Data = new HashMap<String,String>();
			   	Data.put("type", "0");
			   	// nik and gaccnt come from the user table with WHERE 1=1 and are read again for
			   	// each row.
			   	Data.put("nik", myDbHelper.give_at_DB("nik", "user",  "WHERE 1=1"));
			   	Data.put("gaccnt", myDbHelper.give_at_DB("gaccnt", "user",  "WHERE 1=1"));
			   	Data.put("unik", "not use");
			   	Data.put("s_code" , SCODE);  	   	
			   	Data.put("rating" ,cursor.getString(cursor.getColumnIndex("rating")));
			   	Data.put("vr" ,cursor.getString(cursor.getColumnIndex("vr"))); 
			   	Data.put("mr" ,cursor.getString(cursor.getColumnIndex("mr"))); 
			   	Data.put("pr" ,cursor.getString(cursor.getColumnIndex("pr")));
			   	Data.put("cmnt" ,cursor.getString(cursor.getColumnIndex("cmnt")));
			   	Data.put("date" ,cursor.getString(cursor.getColumnIndex("date"))); 	  
			   	
			   	if(ht.ReqPostDATA("http://app-server.example/scrs/testP.php", Data)) 
			   	{
			   		// Marks every user_g row with this s_code as sent, not only the current one.
			   		myDbHelper.UPDATE("user_g", "`post` = '1'", "WHERE `s_code` = '"+esc(SCODE)+"'");
			   	}
				
			}
	    }
	    cursor.close();
	    
	   //-------посещение---------
	    query = "SELECT * FROM `visits`";
	    cursor = this.database.rawQuery(query, null); 
	    if(cursor.getCount()>0)
	    {
			    while (cursor.moveToNext()) 
				{
			    	String SCODE = cursor.getString(cursor.getColumnIndex("s_code")); 
					HashMap<String,String> Data = new HashMap<String,String>();
				   	Data.put("type", "3");
				   	Data.put("gaccnt", myDbHelper.give_at_DB("gaccnt", "user",  "WHERE 1=1"));
				   	Data.put("unik", "not use");
				   	Data.put("s_code" , SCODE);  	   	
				   			   	  
				   	// A visit is deleted only after a successful post; otherwise it stays for the
				   	// next sync.
				   	if(ht.ReqPostDATA("http://app-server.example/scrs/testP.php", Data))
				   	{
				   		query = "DELETE FROM `visits` WHERE `s_code` = '"+esc(SCODE)+"'";
					    this.database.execSQL(query);
				   	}
					
				}
	    }
	    cursor.close();
	    
	   //-------определения---------
	    query = "SELECT * FROM `undf`";
	    cursor = this.database.rawQuery(query, null); 
	    if(cursor.getCount()>0)
	    {
			    while (cursor.moveToNext()) 
				{
			    	String SCODE = cursor.getString(cursor.getColumnIndex("s_code")); 
					HashMap<String,String> Data = new HashMap<String,String>();
				   	Data.put("type", "4");
				   	Data.put("gaccnt", myDbHelper.give_at_DB("gaccnt", "user",  "WHERE 1=1"));
				   	Data.put("unik", "not use");
				   	Data.put("s_code" , SCODE);  	   	
				   			   	  
				   	// Same rule as visits: the undf row is removed only when the post succeeds.
				   	if(ht.ReqPostDATA("http://app-server.example/scrs/testP.php", Data))
				   	{
				   		query = "DELETE FROM `undf` WHERE `s_code` = '"+esc(SCODE)+"'";
					    this.database.execSQL(query);
				   	}
					
				}
	    }
	    cursor.close();

	   //-------фото, не отправленные из ActivityPhoto---------
	    query = "SELECT * FROM `user_photo`";
	    cursor = this.database.rawQuery(query, null);
	    if(cursor.getCount()>0)
	    {
		    // Photos are looked up by name_file inside the my_photo folder of the app directory.
		    String folder = new FILE_FUNCS().getDIR(getApplicationContext()).getPath() + "/my_photo/";
			    while (cursor.moveToNext())
				{
			    	String name = cursor.getString(cursor.getColumnIndex("name_file"));
				   	// Only HTTP 200 counts as sent, as in ActivityPhoto.
				   	if(new UploadFileToServer().UPload(folder, name, this) == HttpURLConnection.HTTP_OK)
				   	{
				   		// On success the local file is deleted before its row. Any other result
				   		// leaves both in place for the next launch.
				   		new FileActions().DELETE_FILE(folder, name);
					    // The name is bound as a parameter here rather than escaped into the SQL
					    // text.
					    this.database.execSQL("DELETE FROM `user_photo` WHERE `name_file` = ?", new Object[]{name});
				   	}
				}
	    }
	    cursor.close();
	}  
}
