// Stand-in for the maker's framework (no registry serves it): the plug-in's Application.
package com.lib.entry;

import android.app.Application;

public class App extends Application
{
    private static App instance;

    public static App getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }
}
