/*
 * Checks that each task button on the task list starts TaskActivity with the task key, the title
 * and the canLoad flag that the activity reads.
 */
package com.ixtevo.task;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixtevo.Host;
import com.ixtevo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @Test
    public void eachTaskOpensTaskActivityWithTheExtrasItReads() throws Exception {
        Task task = Host.start(new Intent(RuntimeEnvironment.getApplication(), Task.class));
        int[] buttons = {R.id.btnImpression, R.id.btnInstall, R.id.btnVideo};
        // The rows match the buttons by index, and only the video task gets canLoad "0".
        String[][] expected = {{"impression", "Impression Task", "1"}, {"install", "Install Task", "1"}, {"video", "Video Task", "0"}};
        for (int i = 0; i < buttons.length; i++) {
            // nextStarted takes the start that each click queues, so each pass of the loop sees
            // the intent from its own button.
            task.findViewById(buttons[i]).performClick();
            Intent intent = Host.nextStarted();
            assertEquals(TaskActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(expected[i][0], intent.getStringExtra("task"));
            assertEquals(expected[i][1], intent.getStringExtra("name"));
            assertEquals(expected[i][2], intent.getStringExtra("canLoad"));
        }
    }
}
