package com.dortaro.app.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortaro.app.R;

public final class ActivityManualSmsBinding {
    private final LinearLayout rootView;
    public final Button btnBack, btnPaste, btnSubmit;
    public final Spinner spinnerProvider;
    public final EditText inputMessage;
    public final TextView txtDetect, txtError;

    private ActivityManualSmsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        btnBack = rootView.findViewById(R.id.btn_back);
        spinnerProvider = rootView.findViewById(R.id.spinner_provider);
        inputMessage = rootView.findViewById(R.id.input_message);
        txtDetect = rootView.findViewById(R.id.txt_detect);
        txtError = rootView.findViewById(R.id.txt_error);
        btnPaste = rootView.findViewById(R.id.btn_paste);
        btnSubmit = rootView.findViewById(R.id.btn_submit);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityManualSmsBinding inflate(LayoutInflater inflater) {
        return new ActivityManualSmsBinding((LinearLayout) inflater.inflate(R.layout.activity_manual_sms, null, false));
    }
}
