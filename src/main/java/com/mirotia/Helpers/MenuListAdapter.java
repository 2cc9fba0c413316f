/*
 * Feeds a drawer list: each row is a layout inflated from AndroidItems, with title, subtitle and
 * icon taken from three parallel arrays at the same position.
 */
package com.mirotia.Helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.generic.AndroidItems;

public class MenuListAdapter extends BaseAdapter {
    Context context;

    String[] mTitle;
    String[] mSubTitle;
    int[] mIcon;

    LayoutInflater inflater;

    public MenuListAdapter(Context context, String[] title,String[] subtitle, int[] icon) {
        this.context = context;
        this.mTitle = title;
        this.mSubTitle = subtitle;
        this.mIcon = icon;
    }

    @Override
    public int getCount() {
        // The row count comes from the titles alone, so the subtitle and icon arrays need at least
        // as many entries or getView fails on a missing index.
        return mTitle.length;
    }

    @Override
    public Object getItem(int position) {
        return mTitle[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(AndroidItems.getDrawerItemLayout(), parent, false);

        TextView titleTextView = (TextView) view.findViewById(AndroidItems.getDrLayoutTitle());
        TextView subtitleTextView = (TextView) view.findViewById(AndroidItems.getDrLayoutSubtitle());
        ImageView iconImageView = (ImageView) view.findViewById(AndroidItems.getDrLayoutIcon());

        titleTextView.setText(mTitle[position]);
        subtitleTextView.setText(mSubTitle[position]);


       iconImageView.setImageResource(mIcon[position]);



        return view;
    }
}
