/*
 * Shows the shared camera list, MainActivity.cameras, as an expandable list with one group. Each
 * row lets the user mark a favorite and open the camera in ViewActivity. onViewCreated and
 * setUserVisibleHint both go through setupList, which builds a fresh adapter each time.
 * setUserVisibleHint does this only when the page is visible and resumed, and calls
 * MainActivity.updateCameras first. A favorite toggle edits MainActivity.favorites and the
 * camera's own flag, saves with saveFavorites, and refreshes the FavoritesFragment at pager
 * position 2.
 */
package com.zenlalin.londontrafficcam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of the pager holding the camera list; FavoritesAdapter reaches it as pager item 1 to call
 * refreshList.
 */
public class CameraListFragment extends Fragment {
    private String mParam1;
    private String mParam2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cameras, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs once the layout from onCreateView exists, so camera_list can be looked up.
        setupList();
    }

    /**
     * Every call replaces the adapter, so changes to the camera data show only after this runs
     * again. Group 0 is selected and expanded because it is the only group, so the cameras are
     * visible at once.
     */
    protected void setupList() {
        ExpandableListView view = (ExpandableListView) getActivity().findViewById(R.id.camera_list);
        view.setAdapter(new CameraListAdapter());
        view.setSelectedGroup(0);
        view.expandGroup(0);
        view.refreshDrawableState();
    }

    /**
     * Public entry point used by other pages after they change favorites.
     */
    public void refreshList() {
        setupList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // setUserVisibleHint can arrive before the fragment is resumed and has a view, so the list
        // is rebuilt only when both hold.
        if (isVisibleToUser && isResumed()) {
            MainActivity.updateCameras();
            refreshList();
        }
    }

    /**
     * Group i shows camerasByGroup[i]; groupNames and camerasByGroup must have the same length and
     * index order.
     */
    public class CameraListAdapter extends BaseExpandableListAdapter {
        private String[] groupNames = {"London"};
        List<Camera>[] camerasByGroup = new ArrayList[groupNames.length];

        CameraListAdapter() {
            // The adapter holds the same list object as MainActivity.cameras, so it sees edits to
            // that list. It does not see a later reassignment of the static field, which is one
            // reason setupList builds a new adapter.
            camerasByGroup[0] = MainActivity.cameras;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return camerasByGroup[groupPosition].get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are child positions, so the first camera of a group has id 0.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            CameraRowHolder holder;

            // A new row is inflated only when there is none to recycle; the holder in its tag
            // caches the child views so later binds skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.
                        LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.fav_item_template, null);
                holder = new CameraRowHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.viewView = (TextView) convertView.findViewById(R.id.view);
                holder.favoriteBox = (CheckBox) convertView.findViewById(R.id.favorite);
                holder.favoriteBox.setButtonDrawable(R.drawable.favorite_selector);
                convertView.setTag(holder);
            } else {
                holder = (CameraRowHolder) convertView.getTag();
            }

            final Camera camera = camerasByGroup[groupPosition].get(childPosition);

            holder.titleView.setText(camera.title);
            holder.viewView.setText(camera.location);

            // A recycled row still has the previous camera's listener when setChecked runs; the
            // isPressed check below keeps that listener from acting on this programmatic change.
            holder.favoriteBox.setChecked(camera.favorite);

            // A new listener is set on every bind so that it captures this row's camera.
            holder.favoriteBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                /**
                 * Called when the checked state of a compound button has changed.
                 *
                 * @param buttonView The checkbox whose state has changed.
                 * @param isChecked  The new checked state of buttonView.
                 */
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                    // Only a change made by the user's touch counts; setChecked during binding is
                    // ignored.
                    if (buttonView.isPressed()) {
                        // Unchecking removes the first favorite whose location string equals this
                        // camera's, so favorites are matched by location, not by object identity.
                        // The flag is cleared only when such a favorite is found.
                        if (!isChecked) {
                            int i = 0;
                            // n is read once. Removing inside the loop is followed at once by
                            // break, so the index never goes past the shortened list.
                            for (int n = MainActivity.favorites.size(); i < n; i++) {
                                Camera fav = MainActivity.favorites.get(i);
                                if (camera.location.compareTo(fav.location) == 0) {
                                    camera.favorite = false;
                                    MainActivity.favorites.remove(i);
                                    MainActivity.saveFavorites(getContext());
                                    break;
                                }
                            }
                        } else {
                            // Checking adds the camera only when no favorite already has the same
                            // location, so a second tap cannot add a duplicate.
                            int i = 0;
                            boolean found = false;
                            for (int n = MainActivity.favorites.size(); i < n; i++) {
                                Camera fav = MainActivity.favorites.get(i);
                                if (camera.location.compareTo(fav.location) == 0) {
                                    found = true;
                                    break;
                                }
                            }
                            //if not found, add it to the favorites
                            if (!found) {
                                camera.favorite = true;
                                MainActivity.favorites.add(camera);
                                MainActivity.saveFavorites(getContext());
                            }
                        }

                        // Pager item 2 is the favorites page; refreshing it shows the change at
                        // once. The cast requires the fragment's context to be MainActivity.
                        FavoritesFragment frag = (FavoritesFragment) ((MainActivity) getContext()).pagerAdapter
                                .getItem(2);
                        frag.refreshList();
                    }
                }
            });

            // The link is traffic_image_root + "/" + camera.file, so a file "a.jpg" gives
            // "<root>/a.jpg". Coordinates are sent as strings, which ViewActivity parses back with
            // Double.parseDouble.
            ImageButton button = (ImageButton) convertView.findViewById(R.id.traffic_camera);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent startIntent = new Intent(v.getContext(), ViewActivity.class);
                    startIntent.putExtra(v.getContext().getString(R.string.link),
                            getContext().getString(R.string.traffic_image_root) + "/" + camera.file);
                    startIntent.putExtra(v.getContext().getString(R.string.latitude),
                            Double.toString(camera.position.latitude));
                    startIntent.putExtra(v.getContext().getString(R.string.longitude),
                            Double.toString(camera.position.longitude));
                    v.getContext().startActivity(startIntent);
                }
            });

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return camerasByGroup[groupPosition].size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupNames[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return groupNames.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            String group = (String) getGroup(groupPosition);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.
                        LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_group, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.listHeader);
            // The header is set to bold on every bind, including recycled views.
            tv.setTypeface(null, Typeface.BOLD);
            tv.setText(group);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Caches the three child views of one row; one holder is created per inflated row.
     */
    static class CameraRowHolder {
        TextView titleView;
        TextView viewView;
        CheckBox favoriteBox;
    }
}
