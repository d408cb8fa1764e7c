/*
 * Entry activity: it shows its layout, initialises shared state through AppInitializer with the
 * App instance, and starts ProtocolService, which runs the UDP protocol in the background.
 * createTask gives BaseActivity a DeviceTask whose three callbacks are empty, so this activity
 * reacts to no task events itself.
 */
package com.app.tp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.tp.service.ProtocolService;
import com.lib.core.acti.BaseActivity;
import com.lib.entry.App;

import unnamed.ActivityTask;
import unnamed.AppInitializer;
import unnamed.TaskEvent;

public class MainActivity extends BaseActivity
{
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        AppInitializer.init(App.getInstance());

        startService(new Intent(this, ProtocolService.class));
    }

    @Override
    public void createTask()
    {
        // Assigns the inherited task field; a new DeviceTask replaces any earlier one.
        task = new DeviceTask();
    }

    class DeviceTask extends ActivityTask<TaskEvent>
    {
        @Override
        public void handleEvents(TaskEvent ... event)
        {

        }

        @Override
        public void handleActivity(Activity acti)
        {

        }

        @Override
        public void process()
        {

        }
    }
}
