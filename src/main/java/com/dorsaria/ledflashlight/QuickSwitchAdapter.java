/*
 * Backs a grid with a caller-owned list that is read live on every call, so list changes appear
 * only after the grid re-queries the adapter. Each cell binds three views from one item.
 */
package com.dorsaria.ledflashlight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsaria.ledflashlight.panel.R;

import java.util.List;

/** Grid cells of the quick-switch screen: the app's icon (masked while not installed), its status and description. */
public class QuickSwitchAdapter extends BaseAdapter {
    private final Context context;
    private final List<LedListItem> items;

    public QuickSwitchAdapter(Context context, List<LedListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LedListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow the slot rather than the item if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is, and every bound view is set again below, so nothing
        // from its previous item survives; passing false attaches the parent's layout params
        // without adding the view.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.quickswitch_item, parent, false);
        LedListItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.quickswitch_icon)).setImageResource(item.isInstalled() ? item.getIcon() : item.getMaskIcon());
        ((ImageView) view.findViewById(R.id.quickswitch_status)).setImageResource(item.getStatusIcon());
        ((TextView) view.findViewById(R.id.quickswitch_description)).setText(item.getDescription());
        return view;
    }
}
