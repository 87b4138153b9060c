/*
 * List adapter that shows each AlcoCatalog as a row with its name and its result count. Rows are
 * recycled through a ViewHolder stored in the view's tag, so findViewById runs only when a row is
 * first inflated.
 */
package com.evleRex.MyVodka;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// адаптер для каталогов
public class AlcoACatgl extends BaseAdapter
{
	Context context;
	AppClass appClass;
	ArrayList<AlcoCatalog> objects;
	LayoutInflater lInflater;
	AssetImages getIMG = new AssetImages();
	static final boolean LOG = false;

	public AlcoACatgl(Context _context,ArrayList<AlcoCatalog> items)
	{
		context = _context;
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
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		ViewHolder holder = null;
		if (view == null) 
		{
			view = lInflater.inflate(R.layout.item_catalog, parent, false);
			holder = new ViewHolder();

			holder.name_catalog = (TextView) view.findViewById(R.id.name_catalog);
			holder.cnt_results = (TextView) view.findViewById(R.id.cnt_results);

			view.setTag(holder);
		} 
		else 
		{
			// A recycled view already carries the holder it got when it was inflated.
			holder = (ViewHolder) view.getTag();
		}

		AlcoCatalog i = getElement(position);

		//добавляем данные
		holder.name_catalog.setText(i.name);
		// The count is appended straight after the title_serchEl string, with no separator added
		// here.
		holder.cnt_results.setText(context.getResources().getString(R.string.title_serchEl)+i.count);
		
		return view;
	}
	 // item
	public AlcoCatalog getElement(int position)
	{
		return ((AlcoCatalog) getItem(position));
	}
	
	static class ViewHolder 
	{
		TextView name_catalog; //название
		TextView cnt_results; //кол-тво результатов
	}
}
