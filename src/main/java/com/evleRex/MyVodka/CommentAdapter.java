/*
 * Feeds a list view with user comments, one row per AlcoComment, each showing a nickname, a star
 * rating, a date and the comment text. The adapter keeps the list it was given rather than a copy,
 * so changes made by the caller or by clearData appear on the next refresh. An item's position is
 * also its id.
 */
package com.evleRex.MyVodka;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

    static final boolean LOG = false;
    AppClass appClass;
    Context context;
    LayoutInflater lInflater;
    ArrayList<AlcoComment> objects;

    public CommentAdapter(Context context, ArrayList<AlcoComment> products) {
        this.context = context;
        objects = products;
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Empties the shared list but does not call notifyDataSetChanged, so the caller must do that
     * for the view to update.
     */
    public void clearData() {
        objects.clear();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag, so the four child lookups
        // happen only when a row is first inflated.
        if(view == null) {
            view = lInflater.inflate(R.layout.item_coment, parent, false);
            holder = new ViewHolder();
            holder.nik_user = (TextView) view.findViewById(R.id.comNIK);
            holder.rating_product = (RatingBar) view.findViewById(R.id.comRAT);
            holder.date_publish = (TextView) view.findViewById(R.id.comDate);
            holder.comment_user = (TextView) view.findViewById(R.id.comText);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        AlcoComment i = getElement(position);
        holder.nik_user.setText(i.nik);
        // The double rating is narrowed to the float that RatingBar takes.
        holder.rating_product.setRating((float) i.rating);
        holder.date_publish.setText(i.date);
        holder.comment_user.setText(i.comment);

        return view;
    }

    AlcoComment getElement(int position) {
        return ((AlcoComment) getItem(position));
    }

    static class ViewHolder{
        TextView nik_user;
        RatingBar rating_product;
        TextView date_publish;
        TextView comment_user;
    }
}
