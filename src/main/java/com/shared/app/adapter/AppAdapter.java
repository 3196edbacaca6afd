/*
 * Adapter for a grid of installed apps that builds each cell in code and recycles it. getCount and
 * getItem read the shared list live, and getView fills a cell's two children by position, so the
 * cell layout and the fill must agree on child order.
 */
package com.shared.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shared.app.model.AppInfo;

import java.util.List;

/**
 * Grid cells for a list of apps: the icon above the name. The list is the caller's own, so
 * notifyDataSetChanged shows its changes.
 */
public class AppAdapter extends BaseAdapter {
    public final List<AppInfo> apps;

    public AppAdapter(List<AppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be a cell this adapter built; any other view would fail
        // the cast or the child lookups.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            Context ctx = parent.getContext();
            // Converts 40 dp to pixels for this screen: at density 2 the icon is 80 px and the top
            // and bottom padding 16 px.
            int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, ctx.getResources().getDisplayMetrics());
            cell = new LinearLayout(ctx);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(0, iconSize / 5, 0, iconSize / 5);
            // The icon is child 0 and the name child 1; the fill below reads them by those
            // indexes.
            cell.addView(new ImageView(ctx), new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView name = new TextView(ctx);
            name.setSingleLine();
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Icon and name are set on every call, so a recycled cell never keeps the previous app's
        // content.
        AppInfo app = apps.get(position);
        ((ImageView) cell.getChildAt(0)).setImageDrawable(app.getIcon());
        ((TextView) cell.getChildAt(1)).setText(app.getAppName());
        return cell;
    }
}
