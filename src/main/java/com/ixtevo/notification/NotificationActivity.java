/*
 * Shows the shared page layout titled "Notification" with the balance after the rupee sign and
 * Constant.mainMessage below it, which setData takes from the config's notification field and
 * keeps when a later config omits it.
 */
package com.ixtevo.notification;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtevo.Constant;
import com.ixtevo.R;

/**
 * Shows the notification text that the server's config sent.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same layout backs the gift card history and support pages; only the texts set
        // differ.
        setContentView(R.layout.activity_page);
        ((TextView) findViewById(R.id.txtName)).setText("Notification");
        ((TextView) findViewById(R.id.txtBalance)).setText(String.format("%s %s", getString(R.string.rupee_symbol), Constant.balance));
        ((TextView) findViewById(R.id.txtMessage)).setText(Constant.mainMessage);
    }
}
