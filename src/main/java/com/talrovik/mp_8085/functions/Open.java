/*
 * Lists the saved program files from MainActivity.save_path in a vertical RecyclerView through an
 * OpenAdapter, and refreshes that list whenever the screen comes back into view.
 */
package com.talrovik.mp_8085.functions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrovik.mp_8085.MainActivity;
import com.talrovik.mp_8085.R;
import com.talrovik.mp_8085.functions.open_manager.OpenAdapter;

public class Open extends Fragment {
        OpenAdapter adapter;
        /**
         * A public no-argument constructor lets the system recreate the fragment.
         */
        public Open() {
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.open, container, false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The folder and flag passed here decide what the adapter lists; Reference passes a
            // different folder with true.
            adapter = new OpenAdapter(MainActivity.save_path,false,getContext());
            final RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            return root;
        }
        /**
         * Reads the folder again and rebinds every row each time the screen is shown again, so
         * files saved in the editor meanwhile are listed.
         */
        @Override
        public void onResume() {
        super.onResume();
        adapter.count = adapter.getCount();
        adapter.notifyDataSetChanged();
        }
    }
