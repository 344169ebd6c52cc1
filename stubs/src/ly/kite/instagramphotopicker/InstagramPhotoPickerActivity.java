package ly.kite.instagramphotopicker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Instagram photo picker library's screen (not served): Instagram's sign-in
 * cannot be reached, so it says so and hands back RESULT_CANCELED.
 */
public class InstagramPhotoPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText("Instagram sign-in is not available.");
        root.addView(message);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        root.addView(close);
        setContentView(root);
    }
}
