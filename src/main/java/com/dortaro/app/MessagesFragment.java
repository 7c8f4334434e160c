package com.dortaro.app;

import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.ListFragment;

public class MessagesFragment extends ListFragment {

    @Override
    public void onResume() {
        super.onResume();
        setListAdapter(new SimpleCursorAdapter(requireContext(), android.R.layout.simple_list_item_2,
                new SmsDb(requireContext()).messages(false), new String[]{"body", "state"},
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }
}
