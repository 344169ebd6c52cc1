package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

/**
 * Stand-in for the Zopim chat SDK's chat window: the chat service is not reachable, so it shows
 * who is chatting (the visitor set through ZopimChat.setVisitorInfo) and a button to close.
 */
public class ZopimChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(this);
        title.setText("Chat with us");
        title.setTextSize(20);
        title.setTextColor(Color.parseColor("#008FC8"));
        layout.addView(title);

        VisitorInfo visitor = ZopimChat.getVisitorInfo();
        addLine(layout, "Name: " + (visitor == null ? "" : visitor.getName()));
        addLine(layout, "Email: " + (visitor == null ? "" : visitor.getEmail()));
        addLine(layout, "Note: " + (visitor == null ? "" : visitor.getNote()));

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        layout.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void addLine(LinearLayout layout, String text) {
        TextView line = new TextView(this);
        line.setText(text);
        line.setTextColor(Color.parseColor("#595959"));
        layout.addView(line);
    }
}
