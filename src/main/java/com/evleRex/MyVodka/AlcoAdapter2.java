/*
 * Adapter that binds AlcoProduct2 items for a Gallery, showing only the product icon, the country
 * flag and the rating. It follows the same steps as AlcoAdapter. A placeholder icon is replaced by
 * FILE_FUNCS.LoadIMGs with an image named by the MD5 of catalog and s_code, and the scroll
 * direction is taken from the previous position. The flag is loaded in an AsyncTask and guarded by
 * the s_code tag on the flag view. Every returned view gets Gallery layout parameters.
 */
package com.evleRex.MyVodka;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.evleRex.MyVodka.ApiVodka.FILE_FUNCS;
import com.evleRex.MyVodka.ApiVodka.LoadImg.VirtualMemImgs;
import com.evleRex.MyVodka.SCODE.SCODE_FUNCS;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class AlcoAdapter2 extends BaseAdapter
{
	Context context;
	AppClass appClass;
	ArrayList<AlcoProduct2> objects;
	LayoutInflater lInflater;
	/**
	 * Zero until the first getView, which sets it to R.drawable.exa.
	 */
	int ID_icon;
	AssetImages getIMG = new AssetImages();
	FILE_FUNCS file_funcs = new FILE_FUNCS();
	/**
	 * Position bound by the previous getView. A larger new position selects DOWNsteck, otherwise
	 * UPsteck, which includes the first call at position 0, since 0 < 0 is false.
	 */
	int lastposition = 0;
	
	static final  boolean LOG = false;
	
	public AlcoAdapter2(Context _context,AppClass appClass,ArrayList<AlcoProduct2> items)
	{
		context = _context;
		this.appClass = appClass;
		objects = items;
		lInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		ViewHolder holder = null;
		if (view == null) 
		{
			view = lInflater.inflate(R.layout.item_product2, parent, false);
			holder = new ViewHolder();

		//находим id в екшиФаил
			holder.icon_product = (ImageView) view.findViewById(R.id.icon_prdct);
			holder.wait = (LinearLayout) view.findViewById(R.id.wait);
			holder.country = (ImageView) view.findViewById(R.id.country);
			holder.rating_product = (RatingBar) view.findViewById(R.id.rating);
	
			view.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) view.getTag();
		}

		// The image key is built from catalog and s_code: catalog 3 and s_code 4600 give the MD5
		// of 34600 plus .jpg.
		AlcoProduct2 i = getElement(position);
		
		//добавляем данные
		
		if(ID_icon == 0)
			ID_icon = R.drawable.exa;
		//---------ставим иконку-заглушку---------------
		holder.icon_product.setImageResource(ID_icon);
		holder.wait.setVisibility(View.VISIBLE);

		//последний аргумент зависит от направления прокрутки
		if(lastposition<position)	
    		file_funcs.LoadIMGs(context, getMD5EncryptedString(i.catalog+i.s_code)+".jpg", holder.icon_product, 2, VirtualMemImgs.DOWNsteck);	
    	  else
    		file_funcs.LoadIMGs(context, getMD5EncryptedString(i.catalog+i.s_code)+".jpg", holder.icon_product, 2, VirtualMemImgs.UPsteck);
    	
    	// Must follow the LoadIMGs call, because the comparison above needs the previous position.
    	lastposition = position;
    	
    	setCountry(i.s_code,holder.country);
		
		holder.rating_product.setRating((float)i.rating); // ставим рейтинг
		// Replaces the parameters from inflate with Gallery ones that wrap content in both
		// directions. They are set again on each bind, recycled views included.
		view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
		return view;
	}
	 // item
	public AlcoProduct2 getElement(int position)
	{
		return ((AlcoProduct2) getItem(position));
	}
	
	static class ViewHolder 
	{
		ImageView icon_product; //лого
		LinearLayout wait; // прелоадер
		RatingBar rating_product;
		ImageView country;
	}
	
	
	private void setCountry(final String SCODE, final ImageView imageView) 
	{
		String country = new SCODE_FUNCS().CODE_COUNTRY(SCODE);
		appClass.LOG_D("my cntr"+country);
		// A recycled row drops the flag of the product it showed before; the tag tells a
		// load still running for that product that the row has moved on.
		imageView.setImageBitmap(null);
		imageView.setTag(SCODE);
		if(country.length()!=0)	
		{
			// Takes the country_cod row whose cod contains the country code, and trims the stored
			// asset name.
			final String name_file = appClass.myDbHelper.give_at_DB("img", "country_cod", "WHERE `cod` LIKE '%"+country+"%'").trim();
			appClass.LOG_D("my cntr"+name_file);
			new AsyncTask<String, Boolean, File>()
			{
				@Override
		        protected void onPreExecute()
		     	{
					
		     	}
			
				// Carries the decoded flag from doInBackground to onPostExecute.
				Bitmap b = null;
		     	@Override
		         protected File doInBackground(String... params)
				{
					b = getIMG.loadImgFromAsset3(name_file,context);
					
					return null;	
				}
		     
		     	@Override
		         protected void onProgressUpdate(Boolean... values)
		     	{
		         
		     	}
		     	@Override
		     	protected void onPostExecute(File file)
		     	{      		 		
		     		// Drops the result when the view has been rebound to another s_code in the
		     		// meantime.
		     		if(!SCODE.equals(imageView.getTag())) return;
		     		if(b != null)
		     		{
		     			imageView.setImageBitmap(b);
		 				// Only the task's reference is cleared; the ImageView keeps the bitmap.
		 				if(!b.isRecycled())b = null; 
		     		}
		     		else imageView.setImageBitmap(null);
		     	}      
		    }.execute();
		}
	}
	
	/**
	 * Same hex encoding as in AlcoAdapter. It gives 32 lowercase digits, left-padded with the
	 * zeros lost by BigInteger.toString(16), with the bytes taken in the default charset.
	 */
	public String getMD5EncryptedString(String encTarget)
	{
		MessageDigest mdEnc = null;
		try {
			mdEnc = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Exception while encrypting to md5");
			e.printStackTrace();
		}
		mdEnc.update(encTarget.getBytes());
		String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
		while (md5.length() < 32) 
		{
			md5 = "0" + md5;
		}
		return md5;
	}
}
