package com.app.tp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.app.tp.service.InputService;
import com.app.tp.service.ProtocolService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;

/**
 * Starts the app in Robolectric as the plug-in host would, and keeps it up for -Dseconds (60 when absent)
 * with the log on stdout: a phone can talk to it with `nc -u 127.0.0.1 2425`. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class StartApp
{
    /**
     * Points the device's network at loopback: 127.0.0.1, netmask 255.0.0.0.
     */
    public static void useLoopback(Application app)
    {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /**
     * Lets Robolectric bind InputService, as Android would.
     */
    public static void wireInputService(Application app)
    {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, InputService.class),
                Robolectric.setupService(InputService.class).onBind(null));
    }

    @Test
    public void run() throws Exception
    {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        useLoopback(app);
        wireInputService(app);

        Constructor<TPModule> constructor = TPModule.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        constructor.newInstance().launch(Uri.parse("tp://start"), app, app.getPackageName());

        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ProtocolService.class, service).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 60);
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
