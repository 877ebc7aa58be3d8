/*
 * Fills the home screen's grid: position i pairs labels[i] with icons[i], and getView puts them
 * into a recycled or newly inflated grid_item cell. The count comes from labels alone, so icons
 * must hold at least as many entries or getView reads past its end.
 */
package com.app.nic22.banglarbhumi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The home grid: cell i shows icons[i] above labels[i].
 */
public class IconGridAdapter extends BaseAdapter {
    private final Context context;
    private final String[] labels;
    private final int[] icons;

    public IconGridAdapter(Context context, String[] labels, int[] icons) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a cell the grid is recycling, and it is refilled rather than
        // inflated again; false leaves attaching the new cell to the parent.
        View cell = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        ((ImageView) cell.findViewById(R.id.grid_icon)).setImageResource(icons[position]);
        ((TextView) cell.findViewById(R.id.grid_label)).setText(labels[position]);
        return cell;
    }
}
