/*
 * Inflates the favourites list and binds it to an adapter over the shared MainActivity.favorites
 * list. Changes that other pages make to that list appear here once refreshList is called.
 */
package com.zenlalin.londontrafficcam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Page 2 of the pager: the favourite cameras, MainActivity.favorites, through FavoritesAdapter.
 */
public class FavoritesFragment extends Fragment {
    /**
     * Null until onCreateView runs, which is why refreshList checks it.
     */
    private FavoritesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        // The adapter's context must be the activity: it casts it to MainActivity.
        adapter = new FavoritesAdapter(getActivity(), MainActivity.favorites);
        ((ListView) view.findViewById(R.id.favorites_list)).setAdapter(adapter);
        return view;
    }

    /**
     * Shows the changes to MainActivity.favorites. Does nothing before the view exists.
     */
    public void refreshList() {
        // A refresh asked for before the page is first drawn is dropped, because the list is read
        // in full when the view is later created.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
