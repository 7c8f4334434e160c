package com.dortaro.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dortaro.app.databinding.ActivityManualSmsBinding;

/**
 * Lets the user paste, share or type a payment receipt and queues it for verification.
 */
public class ManualSmsActivity extends AppCompatActivity {

    /** Provider dropdown — index 0 means auto-detect from the message text. */
    private static final String[] PROVIDER_ADDRESS = {
            "", "bkash", "nagad", "16216", "upay", "mcash", "16495",
            "ok wallet", "tap", "09638900800", "cellfin", "pathao"
    };

    private ActivityManualSmsBinding binding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityManualSmsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnBack.setOnClickListener(v -> finish());
        binding.btnPaste.setOnClickListener(v -> pasteFromClipboard());
        binding.btnSubmit.setOnClickListener(v -> submit());

        binding.inputMessage.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Runs after every edit, including programmatic setText from paste or share, so an old
            // error never stays beside new text.
            @Override public void afterTextChanged(Editable s) {
                binding.txtError.setVisibility(View.GONE);
                updateDetection();
            }
        });
        binding.spinnerProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { updateDetection(); }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        handleSharedText(getIntent());
        updateDetection();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest share and not the
        // launch intent.
        setIntent(intent);
        handleSharedText(intent);
        updateDetection();
    }

    /** Pre-fills the message from shared or processed text, if any. */
    private void handleSharedText(@Nullable Intent intent) {
        if (intent == null) return;
        CharSequence shared = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        // Falls back to the text-selection action's extra. An empty or missing extra leaves any
        // text already typed untouched.
        if (shared == null) shared = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
        if (shared != null && shared.length() > 0) {
            binding.inputMessage.setText(shared.toString());
            binding.inputMessage.setSelection(binding.inputMessage.length());
        }
    }

    private void pasteFromClipboard() {
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null || !cm.hasPrimaryClip()) {
                showError("Clipboard is empty.");
                return;
            }
            ClipData clip = cm.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) {
                showError("Clipboard is empty.");
                return;
            }
            // Converts non-text clip items to text where possible, so a clip holding a URI can
            // still produce a string.
            CharSequence text = clip.getItemAt(0).coerceToText(this);
            if (text == null || text.length() == 0) {
                showError("Clipboard has no text.");
                return;
            }
            binding.inputMessage.setText(text.toString());
            binding.inputMessage.setSelection(binding.inputMessage.length());
        } catch (Exception e) {
            showError("Could not read the clipboard.");
        }
    }

    private void updateDetection() {
        String body = message();
        if (body.isEmpty()) {
            binding.txtDetect.setText("Paste a receipt to auto-detect the provider, amount and TrxID.");
            return;
        }
        // The parser runs again with the chosen provider, so switching the dropdown updates the
        // preview straight away.
        String provider = addressForPosition(binding.spinnerProvider.getSelectedItemPosition());
        PaymentSmsParser.Result result = PaymentSmsParser.parse(provider, body);
        if (result.isPayment) {
            StringBuilder sb = new StringBuilder("Detected ").append(result.displayName)
                    .append(" • Tk ").append(result.amount);
            if (result.trxId != null && !result.trxId.isEmpty()) {
                sb.append(" • TrxID ").append(result.trxId);
            }
            binding.txtDetect.setText(sb.toString());
        } else if (binding.spinnerProvider.getSelectedItemPosition() > 0) {
            binding.txtDetect.setText("Provider: " + binding.spinnerProvider.getSelectedItem()
                    + ". The gateway will extract the amount and TrxID.");
        } else {
            binding.txtDetect.setText("Provider not detected. Select the wallet above, or use Auto-detect with the full receipt text.");
        }
    }

    private void submit() {
        String body = message();
        if (body.isEmpty()) {
            showError("Paste the full confirmation SMS first.");
            return;
        }

        String address;
        int pos = binding.spinnerProvider.getSelectedItemPosition();
        // Auto-detect accepts only text the parser recognises as a payment. Nothing is stored
        // until a wallet is chosen.
        if (pos == 0) {
            PaymentSmsParser.Result auto = PaymentSmsParser.parse("", body);
            if (!auto.isPayment) {
                showError("Could not detect the wallet. Select it from the dropdown and try again.");
                return;
            }
            address = PaymentSmsParser.resolveAddress("", auto);
        } else {
            // An explicit provider is stored even when local parsing fails. It is replaced only
            // when parsing succeeds and resolveAddress refines it.
            address = addressForPosition(pos);
            PaymentSmsParser.Result byProvider = PaymentSmsParser.parse(address, body);
            if (byProvider.isPayment) {
                address = PaymentSmsParser.resolveAddress(address, byProvider);
            }
        }

        long smsId = SmsIngest.store(this, address, body, System.currentTimeMillis(), "manual");
        // Any non-positive id counts as a duplicate, so other store failures show the same
        // message.
        if (smsId <= 0) {
            showError("This receipt was already captured. No duplicate was added.");
            return;
        }
        Toast.makeText(this, "Receipt queued for verification", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    private String message() {
        Editable e = binding.inputMessage.getText();
        return e == null ? "" : e.toString().trim();
    }

    /**
     * Positions must line up with the spinner entries. Position 0, a negative "nothing selected"
     * or an out-of-range index gives "" (auto-detect).
     */
    private String addressForPosition(int pos) {
        if (pos <= 0 || pos >= PROVIDER_ADDRESS.length) return "";
        return PROVIDER_ADDRESS[pos];
    }

    private void showError(String msg) {
        binding.txtError.setText(msg);
        // An empty message hides the error line rather than showing a blank one.
        binding.txtError.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }
}
