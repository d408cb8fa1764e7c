package com.app.tp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.input.InputManagerGlobal;
import android.net.Uri;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.app.tp.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The service as phones and the helper app meet it: a phone is a DatagramSocket on 127.0.0.2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProtocolServiceTest.InjectedKeys.class)
public class ProtocolServiceTest
{
    private static final String APP = "com.demo";

    private Application app;

    private ServiceController<ProtocolService> service;

    private DatagramSocket phone;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        StartApp.useLoopback(app);
        service = Robolectric.buildService(ProtocolService.class).create();
        waitFor(() -> sent(":tv:1:", "/127.255.255.255"));
        phone = socket("127.0.0.2");
    }

    @After
    public void tearDown() throws Exception
    {
        phone.close();
        if (service != null) service.destroy();
        waitFor(ProtocolServiceTest::portIsFree);
    }

    @Test
    public void goesForegroundOnlineThenOffline() throws Exception
    {
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(2, shadowOf(app).getRegisteredReceivers().size());

        service.destroy();
        service = null;

        waitFor(() -> sent(":tv:2:", "/127.255.255.255") && portIsFree());
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());

        try (DatagramSocket taken = new DatagramSocket(UdpSocketThread.PORT))
        {
            Robolectric.buildService(ProtocolService.class).create().destroy();
            waitFor(() -> logged("send failed"));
        }
    }

    @Test
    public void answersOnlineAndRecvmsg() throws Exception
    {
        send(phone, IpMessageConst.IPMSG_ONLINE, "");
        IpMessageProtocol answer = receive(phone);
        assertEquals("tv", answer.getType());
        assertEquals(IpMessageConst.IPMSG_ISONLINE, answer.getCommand());

        send(phone, IpMessageConst.IPMSG_RECVMSG, "");
        assertEquals(IpMessageConst.IPMSG_RECVMSG_REPLY, receive(phone).getCommand());
    }

    @Test
    public void ignoresTvsAndRecvmsgFromItsOwnAddress() throws Exception
    {
        send(phone, "1:0:box:tv:1:");
        send(phone, IpMessageConst.IPMSG_RECVMSG, "");
        assertEquals(IpMessageConst.IPMSG_RECVMSG_REPLY, receive(phone).getCommand());

        try (DatagramSocket own = socket("127.0.0.1"))
        {
            send(own, IpMessageConst.IPMSG_RECVMSG, "");
            send(own, IpMessageConst.IPMSG_ONLINE, "");
            assertEquals(IpMessageConst.IPMSG_ISONLINE, receive(own).getCommand());
        }
    }

    @Test
    public void installCommandGoesToTheHelper() throws Exception
    {
        send(phone, IpMessageConst.IPMSG_DATA_REQUEST_STATE_UPDATE_ICONSTATE,
             "{\"command\":\"install\",\"pkg\":\"com.demo\",\"name\":\"Demo\",\"content\":\"http://127.0.0.1/demo.apk\"}");

        waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent intent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.eagleapp.helper.install", intent.getAction());
        assertEquals(APP, intent.getStringExtra("pkg"));
        assertEquals("Demo", intent.getStringExtra("name"));
        assertEquals("http://127.0.0.1/demo.apk", intent.getStringExtra("content"));
    }

    @Test
    public void badOrUnknownCommandsAreOnlyLogged() throws Exception
    {
        send(phone, IpMessageConst.IPMSG_DATA_REQUEST_STATE_UPDATE_ICONSTATE, "not json");
        send(phone, IpMessageConst.IPMSG_DATA_REQUEST_STATE_UPDATE_ICONSTATE, "{\"command\":\"reboot\"}");

        waitFor(() -> logged("bad command : not json") && logged("unknown command : {\"command\":\"reboot\"}"));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void installedAppIsReportedToTheWaitingPhoneOnce() throws Exception
    {
        String install = "{\"command\":\"install\",\"pkg\":\"com.demo\",\"name\":\"Demo\"}";
        send(phone, IpMessageConst.IPMSG_DATA_REQUEST_STATE_UPDATE_ICONSTATE, install);
        send(phone, IpMessageConst.IPMSG_DATA_REQUEST_STATE_UPDATE_ICONSTATE, install);
        waitFor(() -> shadowOf(app).getBroadcastIntents().size() == 2);

        helper("installing", "Helper's name");
        assertTrue(ShadowToast.showedToast("Installing Demo"));

        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        info.versionCode = 7;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = APP;
        info.applicationInfo.nonLocalizedLabel = "Demo app";
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + APP)));

        waitFor(() -> sent("\"appState\":\"installed\",\"vercode\":\"7\"", "/127.0.0.2"));
        assertTrue(ShadowToast.showedToast("Demo app installed"));
        assertEquals(1, ShadowLog.getLogs().stream().filter(log -> log.msg.contains("\"installed\"")).count());
    }

    @Test
    public void removalAndFailureAreBroadcastWhenNoPhoneWaits() throws Exception
    {
        helper("uninstalling", "Demo");
        assertTrue(ShadowToast.showedToast("Uninstalling Demo"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + APP)));
        waitFor(() -> sent("\"appState\":\"uninstalled\"", "/127.255.255.255"));
        assertTrue(ShadowToast.showedToast("Demo uninstalled"));

        helper("failed", "Demo");
        waitFor(() -> sent("\"appState\":\"downloadfail\"", "/127.255.255.255"));
    }

    @Test
    public void helperInstallingShowsItsOwnNameForAnUnknownPackage() throws Exception
    {
        helper("installing", "Helper's name");
        assertTrue(ShadowToast.showedToast("Installing Helper's name"));
    }

    @Test
    public void keyCommandPressesTheKey() throws Exception
    {
        StartApp.wireInputService(app);

        send(phone, IpMessageConst.IPMSG_DATA_REQUEST_STATE_UPDATE_ICONSTATE, "{\"command\":\"key\",\"keyCode\":\"19\"}");

        waitFor(() -> InjectedKeys.events.size() == 2);
        KeyEvent down = (KeyEvent) InjectedKeys.events.get(0);
        KeyEvent up = (KeyEvent) InjectedKeys.events.get(1);
        assertEquals(KeyEvent.ACTION_DOWN, down.getAction());
        assertEquals(KeyEvent.ACTION_UP, up.getAction());
        assertEquals(KeyEvent.KEYCODE_DPAD_UP, down.getKeyCode());
        assertEquals(KeyEvent.KEYCODE_DPAD_UP, up.getKeyCode());
    }

    /**
     * Robolectric drops injected events: this keeps them.
     */
    @Implements(InputManagerGlobal.class)
    public static class InjectedKeys extends ShadowInputManagerGlobal
    {
        static List<InputEvent> events = new CopyOnWriteArrayList<InputEvent>();

        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode)
        {
            return events.add(event);
        }
    }

    private void helper(String action, String name)
    {
        app.sendBroadcast(new Intent("com.eagleapp.helper." + action).putExtra("pkg", APP).putExtra("name", name));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DatagramSocket socket(String address) throws Exception
    {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(address));
        socket.setSoTimeout(5000);
        return socket;
    }

    private static void send(DatagramSocket socket, int command, String extra) throws Exception
    {
        send(socket, "1:0:phone:phone:" + command + ":" + extra);
    }

    private static void send(DatagramSocket socket, String message) throws Exception
    {
        byte[] data = message.getBytes("UTF-8");
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), UdpSocketThread.PORT));
    }

    private static IpMessageProtocol receive(DatagramSocket socket) throws Exception
    {
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        socket.receive(packet);
        return new IpMessageProtocol(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
    }

    private static boolean portIsFree()
    {
        try (DatagramSocket port = new DatagramSocket(UdpSocketThread.PORT))
        {
            return true;
        }
        catch (SocketException e)
        {
            return false;
        }
    }

    private static boolean logged(String text)
    {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * The service logs each datagram it sends, with the address it went to.
     */
    private static boolean sent(String text, String address)
    {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("success to sendUdpData")
                && log.msg.contains(text) && log.msg.endsWith("to IP address : " + address));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
