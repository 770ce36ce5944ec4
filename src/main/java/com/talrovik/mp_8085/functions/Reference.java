/*
 * Lists the entries under MainActivity.reference with the same layout and adapter class as Open,
 * but with the adapter's flag set to true.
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

public class Reference extends Fragment {
    OpenAdapter adapter;
    /**
     * A public no-argument constructor lets the system recreate the fragment.
     */
    public Reference() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.open, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new OpenAdapter(MainActivity.reference,true,getContext());
        final RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return root;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Only rebinds the rows; unlike Open, the adapter's count isn't read again here.
        adapter.notifyDataSetChanged();
    }
}
