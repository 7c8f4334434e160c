package com.dortaro.app;

import android.widget.ArrayAdapter;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TransactionsFragment extends ListFragment {
    private static final String[] STATUS = {"Pending", "Initiated", "Completed", "Cancelled"};

    @Override
    public void onResume() {
        super.onResume();
        String deviceKey = new SessionStore(requireContext()).getDeviceKey();
        new ApiClient(requireContext()).fetchTransactions(deviceKey, null, null, new ApiClient.TransactionsCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                List<String> rows = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    try {
                        TransactionItem it = TransactionItem.fromJson(data.getJSONObject(i));
                        rows.add(it.typeLabel + "  ৳ " + it.amount + "  " + STATUS[it.status] + "  " + it.createdAt);
                    } catch (Exception ignored) {
                    }
                }
                if (getView() != null) setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onError(String message) {
            }
        });
    }
}
