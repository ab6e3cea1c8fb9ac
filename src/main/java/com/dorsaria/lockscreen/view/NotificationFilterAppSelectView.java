/*
 * Shows a three-column grid of the apps from FilterSettings, sorted with AppNameComparator;
 * tapping a row toggles that app's selected flag. Selection is held in two places: each AppInfo2
 * flag, which the adapter reads and writes, and the selectedApps list of package names.
 * refreshSelection copies the list into the flags. saveSelection copies the flags back into the
 * list and persists them through FilterSettings.setSelectedApps, so toggles are kept only after
 * that call.
 */
package com.dorsaria.lockscreen.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.base.event.SelectionListener;
import com.tormerio.base.util.ResultCallback;
import com.dorsaria.settings.FilterSettings;
import com.dorsaria.util.DisplayUtils;
import com.dorsaria.lockscreen.AppInfo2;
import com.dorsaria.lockscreen.AppNameComparator;
import com.dorsaria.ledflashlight.panel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationFilterAppSelectView extends RecyclerView implements
        SelectionListener
{
    private AppListAdapter adapter;
    private List<String> selectedApps;

    public NotificationFilterAppSelectView(Context context)
    {
        this(context, null);
    }

    public NotificationFilterAppSelectView(Context context,
            AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public NotificationFilterAppSelectView(Context context,
            AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        List apps = FilterSettings.getInstance().getAppList();
        // The sorted copy holds the same AppInfo2 objects, so flags set on them here show wherever
        // else they are held.
        apps = sortApps(apps);
        // Held by this view and updated in place by saveSelection. Refresh reads it to set each
        // item's flag.
        this.selectedApps = FilterSettings.getInstance().getSelectedApps();
        this.adapter = new AppListAdapter(getContext(), apps);
        setAdapter(this.adapter);
        // Must follow the adapter's creation, because refreshSelection reads the app list through
        // it.
        refreshSelection();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(
                getContext(), 3);
        gridLayoutManager
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
                {
                    @Override
                    public int getSpanSize(int position)
                    {
                        // The view type is read but ignored; every cell spans one of the three
                        // columns.
                        NotificationFilterAppSelectView.this.adapter.getItemViewType(position);
                        return 1;
                    }
                });
        setLayoutManager(gridLayoutManager);
        setVerticalFadingEdgeEnabled(true);
        // Fades the top and bottom edges over 25 dp.
        setFadingEdgeLength(DisplayUtils.dpToPx(25.0F));
    }

    /**
     * Sorts a new list, so the caller's list keeps its order.
     */
    private List<AppInfo2> sortApps(List<AppInfo2> apps)
    {
        ArrayList sorted = new ArrayList();
        sorted.addAll(apps);
        Collections.sort(sorted, new AppNameComparator());
        return sorted;
    }

    @Override
    public void onEvent(String eventName, ResultCallback callback)
    {
    }

    /**
     * Sets every app's flag from membership of its package name in selectedApps, then rebinds all
     * rows so the icons match.
     */
    public void refreshSelection()
    {
        List<AppInfo2> apps = adapter.getApps();
        for (AppInfo2 app : apps)
        {
            if (selectedApps.contains(app.getPackageName()))
            {
                app.setSelected(true);
            }
            else
            {
                app.setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void saveSelection()
    {
        List<AppInfo2> apps = this.adapter.getApps();
        // Collects package names in display order, the sorted order of the adapter list.
        ArrayList selected = new ArrayList();
        for (int i = 0; i < apps.size(); i++)
            if (apps.get(i).isSelected())
                selected.add(apps.get(i).getPackageName());
        // The in-memory list is updated before persisting, so a later refreshSelection reflects
        // what was just saved.
        selectedApps.clear();
        selectedApps.addAll(selected);
        FilterSettings.getInstance().setSelectedApps(selected);
    }

    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    private class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<AppInfo2> apps;

        AppListAdapter(Context context, List<AppInfo2> apps) {
            this.context = context;
            this.apps = apps;
        }

        public List<AppInfo2> getApps() {
            return this.apps;
        }

        public int getItemCount() {
            return this.apps.size();
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // appInfo is captured by the click listener below. A new listener replaces the old one
            // on every bind, so a recycled row always toggles its current item.
            AppInfo2 appInfo = this.apps.get(position);
            ((AppViewHolder) holder).icon.setImageDrawable(appInfo.getIcon());
            ((AppViewHolder) holder).title.setText(appInfo.getName());
            ((AppViewHolder) holder).selectBox.setTag(appInfo.getPackageName());
            // Binding takes the state from the item's flag, so a row rebound before saveSelection
            // keeps the unsaved toggle.
            if (!appInfo.isSelected()) {
                ((AppViewHolder) holder).selectBox.setImageResource(R.drawable.setting_notification_unselected);
                appInfo.setSelected(false);
            } else {
                ((AppViewHolder) holder).selectBox.setImageResource(R.drawable.setting_notification_selected);
                appInfo.setSelected(true);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // A tap flips both the flag and the icon directly, without notifying the
                    // adapter.
                    if (!appInfo.isSelected()) {
                        ((AppViewHolder) holder).selectBox.setImageResource(R.drawable.setting_notification_selected);
                        appInfo.setSelected(true);
                    } else {
                        ((AppViewHolder) holder).selectBox.setImageResource(R.drawable.setting_notification_unselected);
                        appInfo.setSelected(false);
                    }
                }
            });
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.layout_apps_item_view, parent, false);
            return new AppViewHolder(itemView);
        }

        private class AppViewHolder extends RecyclerView.ViewHolder
        {
            ImageView icon;
            ImageView selectBox;
            TextView title;

            /**
             * Looks up the three child views once per holder so binding does not repeat
             * findViewById.
             */
            AppViewHolder(View view)
            {
                super(view);
                this.icon = ((ImageView)view.findViewById(R.id.item_app_icon));
                this.selectBox = ((ImageView)view.findViewById(R.id.item_app_select));
                this.title = ((TextView)view.findViewById(R.id.item_app_name));
            }
        }
    }
}
