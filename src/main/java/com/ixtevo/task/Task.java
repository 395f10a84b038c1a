/*
 * Lists the day's tasks under the current balance and wires one button per task to open
 * TaskActivity. Each button passes its task key, its own label as the task's name and a canLoad
 * flag given as text.
 */
package com.ixtevo.task;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtevo.Constant;
import com.ixtevo.R;

/**
 * Today's Task: lists the tasks that TaskActivity runs and opens the chosen one.
 */
public class Task extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        ((TextView) findViewById(R.id.txtName)).setText("Today's Task");
        ((TextView) findViewById(R.id.txtBalance)).setText(String.format("%s %s", getString(R.string.rupee_symbol), Constant.balance));
        // Impression and install pass canLoad "1"; only the video task passes "0".
        addTask(R.id.btnImpression, "impression", "1");
        addTask(R.id.btnInstall, "install", "1");
        // The video task's reward comes from the Unity rewarded ad that TaskActivity shows.
        addTask(R.id.btnVideo, "video", "0");
    }

    /**
     * Nothing is started here: each tap builds a fresh intent, so several taps open several
     * TaskActivity screens.
     */
    private void addTask(int buttonId, String task, String canLoad) {
        Button button = findViewById(buttonId);
        button.setOnClickListener(v -> {
            Intent intent = new Intent(this, TaskActivity.class);
            intent.putExtra("task", task);
            // The label is read at tap time, so a label changed after onCreate is the name sent.
            intent.putExtra("name", button.getText().toString());
            intent.putExtra("canLoad", canLoad);
            startActivity(intent);
        });
    }
}
