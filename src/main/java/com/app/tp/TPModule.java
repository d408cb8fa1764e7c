/*
 * Plugin entry for the "tp" module. launch defers to PluginModule's launch, then reports the
 * plugin version as a statistics event and returns the parent's result unchanged. handleUri only
 * forwards to the parent. name, priority and enabled are plain fields with getters and setters.
 * The private constructor keeps instances from being made outside this class except by reflection.
 */
package com.app.tp;

import android.content.Context;
import android.net.Uri;

import unnamed.DeviceUtil;
import unnamed.PluginModule;
import unnamed.StatisticsAgent;

public class TPModule extends PluginModule
{
    @Override
    public void handleUri(Uri uri)
    {
        super.handleUri(uri);
    }

    private String name;

    private int priority;

    private boolean enabled;

    private TPModule()
    {

    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * 启动后上报插件版本
     */
    @Override
    public boolean launch(Uri uri, Context context, String packageName)
    {
        // The parent's result is passed back untouched; the version event is sent whether it was
        // true or false.
        boolean isTV = super.launch(uri, context, packageName);
        
        StatisticsAgent.onEvent(context, "eagle_app_plugin_version", DeviceUtil.getPluginVersion("tp", context));
        
        return isTV;
    }
}
