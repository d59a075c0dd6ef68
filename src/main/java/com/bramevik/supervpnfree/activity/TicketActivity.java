/*
 * The send button builds a mailto intent to the support address from resources, with a fixed
 * subject and the typed text as the body. If a mail app starts, the result is set to OK and the
 * screen closes. With no mail app installed, a toast appears and the typed message stays for
 * another try.
 */
package com.bramevik.supervpnfree.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bramevik.supervpnfree.R;

/**
 * Ticket (request 104): a message to support, sent through the phone's e-mail app.
 */
public class TicketActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        findViewById(R.id.sendButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String message = ((EditText) findViewById(R.id.messageEdit)).getText().toString();
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle e-mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.ticket_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ticket_subject));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.no_email_client, Toast.LENGTH_SHORT).show();
        }
    }
}
