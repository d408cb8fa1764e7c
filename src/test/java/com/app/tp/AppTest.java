package com.app.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import com.app.tp.bean.RemoteDevice;
import com.app.tp.service.IpMessageConst;
import com.app.tp.service.IpMessageProtocol;
import com.app.tp.service.KillSelfService;
import com.app.tp.service.ProtocolService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
    private Application app;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        StartApp.useLoopback(app);
    }

    @Test
    public void mainActivityShowsItsLayoutAndStartsProtocolService()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(shadowOf(activity).getContentView());
        assertEquals(ProtocolService.class.getName(),
                     shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "television")
    public void hostLaunchesModuleAndReportsPluginVersion() throws Exception
    {
        Constructor<TPModule> constructor = TPModule.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Uri uri = Uri.parse("tp://open");

        assertTrue(constructor.newInstance().launch(uri, app, app.getPackageName()));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(uri, started.getData());
        assertTrue(ShadowLog.getLogsForTag("StatisticsAgent").get(0).msg.contains("eagle_app_plugin_version = 1.0"));
    }

    @Test
    public void killSelfServiceRestartsTheAppAfterItsDelay()
    {
        ServiceController<KillSelfService> controller = Robolectric.buildService(KillSelfService.class,
                new Intent().putExtra("Delayed", 500L)).create().startCommand(0, 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void remoteDeviceSurvivesAParcel()
    {
        RemoteDevice device = new RemoteDevice("phone", "127.0.0.2", 2425);
        Parcel parcel = Parcel.obtain();
        device.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        RemoteDevice copy = RemoteDevice.CREATOR.createFromParcel(parcel);

        assertNotSame(device, copy);
        assertEquals(device, copy);
        assertEquals(device.hashCode(), copy.hashCode());
        assertNotEquals(device, new RemoteDevice("phone", "127.0.0.2", 2426));
    }

    @Test
    public void protocolMessageKeepsAnExtraWithColons()
    {
        IpMessageProtocol sent = new IpMessageProtocol();
        sent.setCommand(IpMessageConst.IPMSG_DATA_REQUEST_STATE_UPDATE_ICONSTATE);
        sent.setExtra("{\"content\":\"http://127.0.0.1:8080/a.apk\"}");

        IpMessageProtocol received = new IpMessageProtocol(sent.toMessage());

        assertEquals("tv", received.getType());
        assertEquals(IpMessageConst.IPMSG_DATA_REQUEST_STATE_UPDATE_ICONSTATE, received.getCommand());
        assertEquals(sent.getExtra(), received.getExtra());

        new IpMessageProtocol("9:0:phone:phone:1:");
        assertTrue(new IpMessageProtocol().toMessage().startsWith("1:"));
    }
}
