/*
 * Shows a given list of cameras as favorite rows, using the same row layout as the camera list.
 * Each toggle edits MainActivity.favorites, saves with saveFavorites, refreshes the favorites page
 * (pager item 2) and sets the flag on the camera found by location in the main list. It then calls
 * MainActivity.updateCameras and refreshes the camera list page (pager item 1). The camera button
 * opens ViewActivity just as the camera list does. The context passed in must be a MainActivity,
 * since the listeners cast it to one.
 */
package com.zenlalin.londontrafficcam;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class FavoritesAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Camera> cameras;

    public FavoritesAdapter(Context context, List<Camera> data) {
        this.context = context;
        // Keeps the caller's list itself, so edits to it appear after the list view redraws.
        cameras = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cameras.size();
    }

    @Override
    public Object getItem(int i) {
        return cameras.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so they shift when an item is removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        FavoriteRowHolder holder;

        // Rows are recycled; the holder in the tag avoids repeated findViewById calls.
        if (view == null) {
            view = inflater.inflate(R.layout.fav_item_template, null);
            holder = new FavoriteRowHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.viewView = (TextView) view.findViewById(R.id.view);
            holder.favoriteBox = (CheckBox) view.findViewById(R.id.favorite);
            holder.favoriteBox.setButtonDrawable(R.drawable.favorite_selector);
            view.setTag(holder);
        } else {
            holder = (FavoriteRowHolder) view.getTag();
        }

        final Camera camera = cameras.get(position);

        holder.titleView.setText(camera.title);
        holder.viewView.setText(camera.location);

        // A recycled row still carries the old listener at this point; the isPressed test in the
        // new one below ignores programmatic changes like this.
        holder.favoriteBox.setChecked(camera.favorite);
        holder.favoriteBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a touch by the user acts, not setChecked while binding.
                if (buttonView.isPressed()) {
                    if (!isChecked) {
                        int i = 0;
                        // n is read once; the break right after the removal keeps the loop from
                        // indexing past the shortened list.
                        for (int n = MainActivity.favorites.size(); i < n; i++) {
                            Camera fav = MainActivity.favorites.get(i);
                            if (camera.location.compareTo(fav.location) == 0) {
                                // Favorites are matched by location string, so a separate Camera
                                // object with the same location is still found.
                                MainActivity.favorites.remove(i);
                                //save favorites
                                MainActivity.saveFavorites(context);
                                //instantly show list data update in favorites ListView
                                FavoritesFragment frag = (FavoritesFragment) ((MainActivity) context).pagerAdapter
                                        .getItem(2);
                                if (frag != null)
                                    frag.refreshList();
                                //update favorite status in camera list
                                MainActivity.getCameraByLocation(fav.location).favorite = false;
                                // The camera-list object found by location had its flag cleared
                                // just above. updateCameras and a rebuild of pager item 1 then
                                // make the camera page show the change.
                                MainActivity.updateCameras();
                                CameraListFragment cameraFrag = (CameraListFragment) ((MainActivity) context).pagerAdapter
                                        .getItem(1);
                                if (cameraFrag != null)
                                    cameraFrag.refreshList();
                                break;
                            }
                        }
                    } else {
                        int i = 0;
                        // Checking searches MainActivity.cameras, not favorites. This row's camera
                        // is added only if a main-list camera has the same location, and the first
                        // match ends the loop.
                        for (int n = MainActivity.cameras.size(); i < n; i++) {
                            Camera fav = MainActivity.cameras.get(i);
                            if (camera.location.compareTo(fav.location) == 0) {
                                MainActivity.favorites.add(camera);
                                //save favorites
                                MainActivity.saveFavorites(context);
                                //instantly show list data update in favorites ListView
                                FavoritesFragment frag = (FavoritesFragment) ((MainActivity) context).pagerAdapter
                                        .getItem(2);
                                if (frag != null)
                                    frag.refreshList();
                                //update favorite status in camera list
                                MainActivity.getCameraByLocation(fav.location).favorite = true;
                                MainActivity.updateCameras();
                                CameraListFragment cameraFrag = (CameraListFragment) ((MainActivity) context).pagerAdapter
                                        .getItem(1);
                                if (cameraFrag != null)
                                    cameraFrag.refreshList();
                                break;
                            }
                        }
                    }
                }
            }
        });

        // Opens ViewActivity with the image link traffic_image_root + "/" + file and the
        // coordinates as strings.
        ImageButton button = (ImageButton) view.findViewById(R.id.traffic_camera);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ViewActivity.class);
                intent.putExtra(v.getContext().getString(R.string.link),
                        context.getString(R.string.traffic_image_root) + "/" + camera.file);
                intent.putExtra(v.getContext().getString(R.string.latitude),
                        Double.toString(camera.position.latitude));
                intent.putExtra(v.getContext().getString(R.string.longitude),
                        Double.toString(camera.position.longitude));
                v.getContext().startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Cached child views for one favorite row.
     */
    static class FavoriteRowHolder {
        TextView titleView;
        TextView viewView;
        CheckBox favoriteBox;
    }

}
