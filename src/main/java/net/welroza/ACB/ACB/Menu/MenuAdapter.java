/*
 * Binds a list of MenuItem entries to list rows. getView inflates a row only when no recycled view
 * is given, caches its icon, title and marker views in a ViewHolder stored as the view's tag, then
 * fills them from the item at that position. The constructor requires the context to be an
 * Activity.
 */
package net.welroza.ACB.ACB.Menu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.welroza.ACB.R;

public class MenuAdapter extends BaseAdapter {
	Context context;
	ArrayList<MenuItem> menuItems;
	LayoutInflater lInflater;
	Application appClass;
	int icon;
	/**
	 * Row layout resource id; 0 makes getView fall back to the default menu_item layout.
	 */
	int layout_item;

	/**
	 * @category construktor
	 * @param context 
	 * @param layout_item
	 * @param menuItems
	 */
	public MenuAdapter(Context context, int layout_item, ArrayList<MenuItem> menuItems) {
		this.context = context;
		this.menuItems = menuItems;
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout_item = layout_item;
		// This cast requires context to be an Activity; any other Context throws
		// ClassCastException here.
		appClass = ((Activity) context).getApplication();
	}

	// кол-во элементов
	@Override
	public int getCount() {
		return menuItems.size();
	}
	// элемент по позиции
	
	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	// id по позиции
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift if the list is reordered.
		return position;
	}

	// пункт списка
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		// Only a fresh row is inflated and searched with findViewById; recycled rows reuse the
		// holder kept in their tag.
		if (view == null) {
			if (layout_item != 0) {
				view = lInflater.inflate(this.layout_item, parent, false);
			} else {
				view = lInflater.inflate(R.layout.menu_item, parent, false);
			}
			holder = new ViewHolder();
			// A custom layout must contain views with ids chk_item, logo_item and title_item, or
			// these holder fields are null and binding fails below.
			holder.cheked = (LinearLayout) view.findViewById(R.id.chk_item);
			holder.icon = (ImageView) view.findViewById(R.id.logo_item);
			holder.title = (TextView) view.findViewById(R.id.title_item);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		MenuItem i = getElement(position);
		
		// включаем или выключаем иконку
		 if (i.scr !=null){
			holder.icon.setVisibility(View.VISIBLE);
			// scr is a drawable resource name, resolved to an id by name in the app's package on
			// every bind.
			holder.icon.setImageResource(context.getResources().getIdentifier(i.scr, "drawable",
					context.getPackageName()));
		 } else {
			holder.icon.setVisibility(View.GONE);
		 }
		
		holder.title.setText(i.title);
		
		// метим невыбранный пункт
		holder.cheked.setVisibility(View.INVISIBLE);
		if (i.checked)
			holder.cheked.setVisibility(View.VISIBLE);

		return view;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
		LinearLayout cheked;
	}

	// пункт меню по позиции
	MenuItem getElement(int position) {
		return (MenuItem) getItem(position);
	}
}
