/*
 * Activity that shows the activity_notification layout and has startService(View), which starts
 * NotificationService with a start-foreground action string.
 */
package com.fensano.mp3.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class notificationActivity extends AppCompatActivity {

    private Activity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        activity = this;


    }

    /**
     * This overloads Activity.startService(Intent). The call below passes an Intent, so it
     * resolves to the platform method and does not recurse.
     */
    public void startService(View view)
    {

        Intent startIntent = new Intent(activity, NotificationService.class);
        startIntent.setAction("com.example.customnotification.action.startforeground");
        startService(startIntent);
    }


}
