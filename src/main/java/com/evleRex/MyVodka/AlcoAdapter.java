/*
 * List adapter that binds AlcoProduct rows: a placeholder icon, a country flag, and the name,
 * rating, likes and visuals. FILE_FUNCS.LoadIMGs replaces the placeholder with an image named by
 * the MD5 of catalog and s_code, and the flag is decoded from assets in an AsyncTask. lastposition
 * carries the previously bound position between getView calls to tell LoadIMGs the scroll
 * direction. The flag ImageView's tag holds the product's s_code, so a late flag load cannot land
 * on a row that has been rebound.
 */
package com.evleRex.MyVodka;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evleRex.MyVodka.ApiVodka.FILE_FUNCS;
import com.evleRex.MyVodka.ApiVodka.LoadImg.VirtualMemImgs;
import com.evleRex.MyVodka.SCODE.SCODE_FUNCS;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class AlcoAdapter extends BaseAdapter
{
	Context context;
	AppClass appClass;
	ArrayList<AlcoProduct> objects;
	LayoutInflater lInflater;
	/**
	 * Zero until the first getView, which sets it to R.drawable.exa.
	 */
	int ID_icon;
	AssetImages getIMG = new AssetImages();
	FILE_FUNCS file_funcs = new FILE_FUNCS();
	/**
	 * Position bound by the previous getView call; it is compared with the new position to pick
	 * DOWNsteck or UPsteck.
	 */
	int lastposition = 0;
	static final  boolean LOG = false;
	
	public AlcoAdapter(Context _context,AppClass appClass,ArrayList<AlcoProduct> items)
	{
		context = _context;
		this.appClass = appClass;
		objects = items;
		lInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Returns 32 lowercase hex digits. BigInteger with signum 1 reads the digest as positive, and
	 * toString(16) drops leading zeros, so the loop pads them back: a digest whose first byte is
	 * 0x0a gives 31 digits and gets one 0 in front. The bytes come from the default charset.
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
			view = lInflater.inflate(R.layout.item_product, parent, false);
			holder = new ViewHolder();
			//находим id в екшиФаил
			holder.icon_product = (ImageView) view.findViewById(R.id.icon_prdct);
			holder.wait = (LinearLayout) view.findViewById(R.id.wait);
			holder.country = (ImageView) view.findViewById(R.id.country);
			holder.name_product = (TextView) view.findViewById(R.id.name_product);
			holder.rating_product = (RatingBar) view.findViewById(R.id.rating);
			holder.likes_product = (TextView) view.findViewById(R.id.likes);
			holder.visuals_product = (TextView) view.findViewById(R.id.visuals);
			view.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) view.getTag();
		}

		// The image key concatenates the int catalog with s_code as text: catalog 3 and s_code
		// 4600 hash the string 34600, and .jpg is then added.
		AlcoProduct i = getElement(position);
		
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
    	
    	// The last argument is DOWNsteck when the new position is after the previous one, UPsteck otherwise.
    	lastposition = position;

		setCountry(i.s_code,holder.country);
		holder.name_product.setText(i.name);
		// The double rating is narrowed to float for the RatingBar.
		holder.rating_product.setRating((float)i.rating);
		holder.likes_product.setText(i.likes+"");
		holder.visuals_product.setText(i.visuals+"");
		
		return view;
	}
	 // item
	AlcoProduct getElement(int position)
	{
		return ((AlcoProduct) getItem(position));
	}
	
	static class ViewHolder 
	{
		ImageView icon_product; //лого
		LinearLayout wait; // прелоадер
		TextView name_product; 
		RatingBar rating_product;
		ImageView country;
		TextView likes_product;	
		TextView visuals_product;	
	}
	
	private void setCountry(final String SCODE, final ImageView imageView) 
	{
		// An empty country code means no flag, but the view is still cleared and tagged first.
		String country = new SCODE_FUNCS().CODE_COUNTRY(SCODE);
		appClass.LOG_D("my cntr"+country);
		// A recycled row drops the flag of the product it showed before; the tag tells a
		// load still running for that product that the row has moved on.
		imageView.setImageBitmap(null);
		imageView.setTag(SCODE);
		if(country.length()!=0)	
		{
			// Looks up the flag asset name in country_cod where cod contains the country code as a
			// substring, and trims the result before use.
			final String name_file = appClass.myDbHelper.give_at_DB("img", "country_cod", "WHERE `cod` LIKE '%"+country+"%'").trim();
			new AsyncTask<String, Boolean, File>()
			{
				@Override
		        protected void onPreExecute()
		     	{
					
		     	}
			
				// Holds the decoded flag on this task instance between doInBackground and
				// onPostExecute.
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
		     		// If the row has been rebound to another product since this load started, the
		     		// result is dropped.
		     		if(!SCODE.equals(imageView.getTag())) return;
		     		try
		     		{
		     			if(b != null && imageView != null)
		     			{
			     			imageView.setImageBitmap(b);
			 				// Clearing b only drops the task's reference; the ImageView keeps
			 				// showing the bitmap.
			 				if(!b.isRecycled())b = null;
		     			}
		     			else imageView.setImageBitmap(null);
		     		}
		     		catch(Exception e){};
		     	}      
		    }.execute();
		}
	}
}
