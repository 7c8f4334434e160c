package com.dortaro.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    EditText email, password;
    TextView error;
    Button login;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        email = field("Email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password = field("Password", InputType.TYPE_TEXT_VARIATION_PASSWORD);
        error = new TextView(this);
        error.setTextColor(getColor(R.color.error));
        login = new Button(this);
        login.setText("Log in");
        login.setOnClickListener(v -> login());
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(48, 48, 48, 48);
        form.addView(email);
        form.addView(password);
        form.addView(error);
        form.addView(login);
        setContentView(form);
    }

    private EditText field(String hint, int variation) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        return field;
    }

    private void login() {
        String address = email.getText().toString().trim();
        if (address.isEmpty() || password.getText().length() == 0) {
            error.setText("Enter your email and password.");
            return;
        }
        new ApiClient(this).login(address, password.getText().toString(), new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                new SessionStore(LoginActivity.this).save(address, data.optString("device_key"));
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onError(String message) {
                error.setText(message);
            }
        });
    }
}
