// Stand-in for the maker's framework (no registry serves it): the base of its activities, which run a task.
package com.lib.core.acti;

import android.app.Activity;
import android.os.Bundle;

import unnamed.ActivityTask;

public abstract class BaseActivity extends Activity
{
    protected ActivityTask<?> task;

    public abstract void createTask();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        createTask();
        task.handleActivity(this);
        task.process();
    }
}
