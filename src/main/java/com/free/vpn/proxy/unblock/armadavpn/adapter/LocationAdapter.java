/*
 * Binds a list of VPN servers to location rows and turns a row tap into a saved server choice that
 * closes the hosting activity. The constructor reads the "VPNSelfPrefs" preferences and computes
 * allServersFull once. Binding uses both to highlight the row whose sid matches the saved choice
 * and to pick a signal icon or a full badge. A server counts as full above 245 connections, and
 * row 0 never gets the full badge.
 */
package com.free.vpn.proxy.unblock.armadavpn.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import vpn.server.Country;
import vpn.server.Server;
import vpn.server.ServerManager;
import vpn.server.ServerPrefs;
import app.helpers.ListUtils;

import com.free.vpn.proxy.unblock.armadavpn.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter {
    /**
     * Row 0 is special throughout: it always shows the good signal icon and is the fallback when a
     * full server is tapped.
     */
    public List<Server> servers;

    public int selectedBackgroundRes;
    public int defaultFlagRes;

    public final WeakReference<Activity> activityRef;
    public SharedPreferences prefs;
    /**
     * Computed only in the constructor; if servers changes later, computeAllFull must run again
     * before binding and clicks see the change.
     */
    public boolean allServersFull;

    public LocationAdapter(List<Server> servers, Activity activity) {
        this.servers = servers;

        activityRef = new WeakReference<>(activity);

        prefs = activityRef.get().getApplicationContext().getSharedPreferences("VPNSelfPrefs", Context.MODE_PRIVATE);
        computeAllFull();
    }

    // True when every server after the first one has more than 245 connections
    public void computeAllFull(){
        // Example: counts [10, 250, 300] give true and [10, 250, 100] give false; with zero or one
        // server the loop never runs, so the result is false.
        boolean isFull = false;
        for (int i = 1; i < servers.size(); i++) {
            boolean flag;
            if (servers.get(i).getCount() > 245) {
                flag = true;
            } else {
                flag = false;
            }

            if (i == 1) {
                isFull = flag;
            } else {
                isFull = isFull && flag;
            }
        }
        allServersFull = isFull;
    }

    @Override
    public int getItemCount() {
        return (servers == null) || (servers.isEmpty()) ? 0 : servers.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        LocationViewHolder h = (LocationViewHolder) holder;
        Server server = ListUtils.getItem(servers, position);

        Country country = Country.findByCode(server.getCountryCode());

        int flagResId = country != null ? country.flagResId : defaultFlagRes;
        
        h.flagIcon.setImageResource(flagResId);

        // The saved sid defaults to "0001", the same sid the click handler maps to a null
        // selection. Both branches set the background because recycled rows would otherwise keep
        // an old highlight.
        if (prefs.getString("SelectedServerSid", "0001")
                .equals(server.getSid())) {
            h.itemView.setBackgroundResource(selectedBackgroundRes);
        } else {
            h.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        h.nameText.setText(server.getCountryName());
        h.cityText.setText(server.getCityName());

        // Row 0, and every row once all servers are full, skips the full check and shows the good
        // icon.
        if (position == 0 || allServersFull) {
            setSignalIcon(h, R.drawable.ic_signal_good);
            return;
        }

        if (server.getCount() > 245) {
            h.signalIcon.setVisibility(View.INVISIBLE);
            h.fullBadge.setVisibility(View.VISIBLE);
        } else {
            // Example: a ping of 280 gives good, 500 gives middle and 801 gives weak.
            if (server.getPingTime() <= 280) {
                setSignalIcon(h, R.drawable.ic_signal_good);
            } else if (server.getPingTime() > 280 && server.getPingTime() <= 800) {
                setSignalIcon(h, R.drawable.ic_signal_middle);
            } else {
                setSignalIcon(h, R.drawable.ic_signal_weak);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false);
        LocationViewHolder holder = new LocationViewHolder(itemView);

        itemView.setOnClickListener(clickedView -> {
            // The position is read at click time because the holder is rebound to other rows after
            // creation.
            int adapterPosition = holder.getAdapterPosition();
            Server server = ListUtils.getItem(servers, adapterPosition);

            // A full server falls back to the first entry unless all servers are full
            if ((server.getCount() > 245) && !allServersFull) {
                server = ListUtils.getItem(servers, 0);
            }

            ServerPrefs.saveSelectedServer(prefs, server);

            // The choice is saved to prefs first; sid "0001" then stores a null
            // ServerManager.selectedServer, and any other sid stores the server itself.
            if (server.getSid().equals("0001")) {
                ServerManager.selectedServer = null;
            } else {
                ServerManager.selectedServer = server;
            }

            activityRef.get().setResult(Activity.RESULT_OK);
            activityRef.get().finish();
        });

        return holder;
    }

    /**
     * Resets both visibilities because a recycled row may still show the full badge from an
     * earlier binding.
     */
    public final void setSignalIcon(@NonNull LocationViewHolder h, @DrawableRes int resId) {
        h.signalIcon.setImageResource(resId);
        h.signalIcon.setVisibility(View.VISIBLE);
        h.fullBadge.setVisibility(View.INVISIBLE);
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder { 
        public final ImageView flagIcon;
        public final TextView nameText;
        public final TextView cityText;
        public final TextView fullBadge;
        public final ImageView signalIcon;

        public LocationViewHolder(View itemView) {
            super(itemView);

            flagIcon = itemView.findViewById(R.id.location_flag_image);
            nameText = itemView.findViewById(R.id.location_name_text);
            cityText = itemView.findViewById(R.id.location_country_text);
            fullBadge = itemView.findViewById(R.id.location_full_text);
            signalIcon = itemView.findViewById(R.id.location_signal_image);
        }
    }
}
