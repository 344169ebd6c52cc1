package com.zendesk.sdk.feedback.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the Zendesk support SDK's "contact us" screen (the SDK is not served and its help
 * desk is an outside service). A plain form: the user writes a message and sends it, or leaves.
 */
public class ContactZendeskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Contact us");
        title.setTextSize(20);
        layout.addView(title);

        final EditText message = new EditText(this);
        message.setHint("How can we help you?");
        message.setMinLines(4);
        layout.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            if (message.getText().toString().trim().isEmpty()) {
                message.setError("Please write your message");
                return;
            }
            Toast.makeText(this, "Thanks, your message was sent.", Toast.LENGTH_SHORT).show();
            finish();
        });
        layout.addView(send);
        setContentView(layout);
    }
}
