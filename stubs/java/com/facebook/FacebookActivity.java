// Stand-in for the Facebook SDK's login screen: asks for a Facebook name and signs it in at the stand-in server.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ends with RESULT_OK and the extras EXTRA_TOKEN and EXTRA_USER_ID on success, RESULT_OK and
 * EXTRA_ERROR on failure, RESULT_CANCELED when left. The name field is android.R.id.edit, the
 * sign-in button android.R.id.button1.
 */
public class FacebookActivity extends Activity {

    public static final String EXTRA_TOKEN = "com.facebook.token";
    public static final String EXTRA_USER_ID = "com.facebook.user_id";
    public static final String EXTRA_ERROR = "com.facebook.error";

    private EditText nameField;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Facebook");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        nameField = new EditText(this);
        nameField.setId(android.R.id.edit);
        nameField.setHint("Nom Facebook");
        nameField.setSingleLine(true);
        layout.addView(nameField);

        loginButton = new Button(this);
        loginButton.setId(android.R.id.button1);
        loginButton.setText("Se connecter avec Facebook");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(nameField.getText().toString());
            }
        });
        layout.addView(loginButton);

        setContentView(layout);
    }

    private void login(final String name) {
        loginButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent result = new Intent();
                try {
                    // Unlike the Facebook SDK, which signs in through Facebook's own login dialog
                    // or app, this stub sends only the typed name to the server set in the
                    // manifest, and no password is asked.
                    JSONObject response = GraphRequest.request("POST", FacebookSdk.getServerUrl() + "/login",
                            new JSONObject().put("name", name));
                    result.putExtra(EXTRA_TOKEN, response.getString("token"));
                    result.putExtra(EXTRA_USER_ID, response.getString("userId"));
                } catch (FacebookException | JSONException e) {
                    result.putExtra(EXTRA_ERROR, e.getMessage());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
            }
        }, "FacebookLogin").start();
    }
}
