/*
 * Shows a header passed in the starting intent. When Send is tapped it opens a mail app addressed
 * to the support_email string, with that header as subject and the typed message as body, then
 * closes itself.
 */
package com.telbeza.skillshub.ui.contactsupport;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.activities.BaseActivity;

/**
 * Shows the header it is given ("report_issue") and hands the user's message to a mail app.
 */
public class ContactSupportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_support);
        // Final so the click listener can reuse the same header as the mail subject; a missing
        // extra gives null.
        final String header = getIntent().getStringExtra("report_issue");
        ((TextView) findViewById(R.id.txt_support_header)).setText(header);
        final EditText message = (EditText) findViewById(R.id.text_support_message);
        findViewById(R.id.btn_support_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI lets only mail apps answer; with none installed,
                // startActivity throws ActivityNotFoundException.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
                mail.putExtra(Intent.EXTRA_SUBJECT, header);
                mail.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
                startActivity(mail);
                // The screen closes right after the hand-off, so the typed message is not kept
                // here.
                finish();
            }
        });
    }
}
