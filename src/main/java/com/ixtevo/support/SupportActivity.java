/*
 * Shows the shared page layout titled "Support Center" with Constant.balance after the rupee sign;
 * setData resets that balance to "0" when a config omits it.
 */
package com.ixtevo.support;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtevo.Constant;
import com.ixtevo.R;

/**
 * Support Center: its title and the balance.
 */
public class SupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No message is set, so txtMessage keeps what the layout gives it.
        setContentView(R.layout.activity_page);
        ((TextView) findViewById(R.id.txtName)).setText("Support Center");
        ((TextView) findViewById(R.id.txtBalance)).setText(String.format("%s %s", getString(R.string.rupee_symbol), Constant.balance));
    }
}
