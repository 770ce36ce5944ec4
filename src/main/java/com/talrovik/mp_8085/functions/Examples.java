/*
 * Fragment that shows an OpenAdapter built on MainActivity.example_path in the RecyclerView of the
 * open layout.
 */
package com.talrovik.mp_8085.functions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrovik.mp_8085.MainActivity;
import com.talrovik.mp_8085.R;
import com.talrovik.mp_8085.functions.open_manager.OpenAdapter;

public class Examples extends Fragment {
    OpenAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.open,container,false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        adapter = new OpenAdapter(MainActivity.example_path,true,getContext());
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list whenever the fragment returns to the foreground, so changes made
        // while it was away appear; adapter is already set because onCreateView runs before
        // onResume.
        adapter.notifyDataSetChanged();
    }
}
