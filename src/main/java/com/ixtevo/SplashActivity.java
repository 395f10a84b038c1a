package com.ixtevo;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtevo.login.GmailActivity;
import com.ixtevo.menu.MenuActivity;

/**
 * Routes a signed-in user to the home menu and anyone else to the sign-in screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Class<?> next = Constant.getLoginDetail(this) ? MenuActivity.class : GmailActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
