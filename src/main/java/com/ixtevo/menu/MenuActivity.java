package com.ixtevo.menu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The home screen: hosts MainFragment.
 */
public class MenuActivity extends AppCompatActivity {

    /** The selected menu entry; 0 is the home menu. */
    public static int selectedItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MainFragment())
                    .commit();
        }
    }
}
