/*
 * onCreate wires the views and reads the username extra, then register posts that username to the
 * server URL taken from UserStore. A success answer that carries a user saves the account, starts
 * MainActivity and finishes this screen. Any other answer, or no answer at all, goes to
 * showFailure, which swaps the progress bar for the message and the retry button. Retry runs
 * register again with the same username.
 */
package com.bramevik.supervpnfree.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.vpn.client.api.ApiCallback;
import app.vpn.client.api.ApiResult;
import app.vpn.client.model.UserStore;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.model.UserVo;

import vpn.client.app.net.ApiClient;
import vpn.client.app.net.ApiRequest;

/**
 * First run: registers the username of I_USERNAME with the server, stores the account and opens
 * MainActivity. A failed registration shows why and a retry button.
 */
public class AutoRegisterActivity extends Activity implements View.OnClickListener {

    public String username;
    public ProgressBar progress;
    public TextView messageText;
    public Button retryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_register);
        progress = findViewById(R.id.registerProgress);
        messageText = findViewById(R.id.registerMessage);
        retryButton = findViewById(R.id.registerRetry);
        retryButton.setOnClickListener(this);
        username = getIntent().getStringExtra("I_USERNAME");
        // Views must be bound before this call because register touches them.
        register();
    }

    public final void register() {
        // Resets the screen to its busy state, which undoes showFailure on a retry.
        progress.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        messageText.setText(R.string.data_registering);
        ApiRequest request = new ApiRequest();
        request.baseUrl = UserStore.getInstance(this).getServerUrl();
        request.path = "/api/register.json";
        request.addParam("username", username);
        ApiClient.execute(request, new ApiCallback() {
            @Override
            public void onResult(ApiResult result) {
                // Both checks matter: a success code whose data lacks "user" leaves data as a
                // plain JSON object, and that case is treated as a failure.
                if (result.isSuccess() && result.data instanceof UserVo) {
                    // The account is stored first, so it is already in preferences when
                    // MainActivity opens.
                    UserStore.getInstance(AutoRegisterActivity.this).saveUser((UserVo) result.data);
                    startActivity(new Intent(AutoRegisterActivity.this, MainActivity.class));
                    finish();
                } else {
                    showFailure(result.getMessage());
                }
            }

            @Override
            public void onStart() {
                // With no server message to show, a fixed no-answer text is used instead.
                showFailure(getString(R.string.data_no_answer));
            }
        });
    }

    @Override
    public void onClick(View v) {
        register();
    }

    public final void showFailure(String message) {
        progress.setVisibility(View.GONE);
        // The server's message fills the data_register_failed format string.
        messageText.setText(getString(R.string.data_register_failed, message));
        retryButton.setVisibility(View.VISIBLE);
    }
}
