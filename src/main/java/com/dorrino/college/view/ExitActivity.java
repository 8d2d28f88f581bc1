package com.dorrino.college.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.List;

public class ExitActivity extends AppCompatActivity {
    public static void exitApplicationAndRemoveFromRecent(Activity context) {
        // Intent to call this activity
        Intent intent = new Intent(context, ExitActivity.class);
        // Clear flags to kill every Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION |
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Start Exit Activity
        context.startActivity(intent);
        // Close current Activity
        context.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // For LOLLIPOP and above, kill the task
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Close this Activity and remove as task
                finishAndRemoveTask();
            }

            // If LOLLIPOP and above, remove from Recents
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Get ActivityManager
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

                // If not NULL
                if (activityManager != null) {
                    // Get Task List
                    final List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();

                    // If not NULL
                    if (appTaskList != null && appTaskList.size() > 0) {
                        // Only the first task is handled
                        for ( ActivityManager.AppTask task : appTaskList ) {
                            // Exclude from Recents
                            task.setExcludeFromRecents(true);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e){}

        // Finish this Activity
        ActivityCompat.finishAffinity(this);
    }
}
