/*
 * Shows the shared page layout titled "Gift Card History" with Constant.balance after the rupee
 * sign; setData resets that balance to "0" when a config omits it.
 */
package com.ixtevo.redeem;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtevo.Constant;
import com.ixtevo.R;

/**
 * Gift Card History: its title and the balance.
 */
public class RedeemHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No message is set, so txtMessage keeps what the layout gives it.
        setContentView(R.layout.activity_page);
        ((TextView) findViewById(R.id.txtName)).setText("Gift Card History");
        ((TextView) findViewById(R.id.txtBalance)).setText(String.format("%s %s", getString(R.string.rupee_symbol), Constant.balance));
    }
}
