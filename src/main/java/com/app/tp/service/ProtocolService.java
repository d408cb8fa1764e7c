/*
 * Foreground service that owns a UdpSocketThread and reports app install, uninstall and
 * download-failure events to peers over UDP. packageReceiver handles the system package
 * broadcasts, and toastReceiver handles the helper's installing, uninstalling and failed
 * broadcasts. toastReceiver records packages in pendingPackages and their names in packageNames,
 * so the later system broadcast can show a toast. sendUpdateState wraps MessageBean JSON in an
 * IpMessageProtocol with command 32. It sends that to the addresses waiting in
 * udpThread.pendingMessages for the package, or broadcasts it when none are waiting. Both
 * receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.app.tp.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.widget.Toast;

import com.app.tp.R;
import com.app.tp.bean.MessageBean;
import com.lib.entry.App;
import com.services.PluginBaseService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.DeviceUtil;
import unnamed.LogUtil;

/**
 * UDP协议服务
 */
public class ProtocolService extends PluginBaseService
{
    /**
     * UDP线程
     */
    private UdpSocketThread udpThread = new UdpSocketThread();

//////////////////////////////////////////////////////////////
//                                                          //
//                            成员                         //
//                                                          //
//////////////////////////////////////////////////////////////

    /**
     * 待定列表
     */
    private ArrayList<String> pendingPackages = new ArrayList<String>();
    
    /**
     * 包名对应的应用名称
     */
    private HashMap<String, String> packageNames = new HashMap<String, String>();

    /**
     * 安装卸载接收
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                String action = intent.getAction();

                // The data string has the form package:name, so removing the scheme leaves the
                // bare package name.
                String packageName = intent.getDataString().replace("package:", "");
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) // Installed
                {
                    LogUtil.debug("JPush", "ProtocolService PackageChangeReciever -> install apk");

                    int version = 0;

                    try
                    {
                        // If the package cannot be found, version stays 0 and the state is still
                        // sent as "installed".
                        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                        version = info.versionCode;

                        // A toast is shown only for installs the helper announced with its
                        // installing broadcast. Removing the entry means a later install of the
                        // same package shows no toast unless it is announced again.
                        if (pendingPackages.contains(packageName))
                        {
                            PackageManager manager = context.getPackageManager();

                            CharSequence name = manager.getApplicationLabel(info.applicationInfo);
                            Toast.makeText(ProtocolService.this,
                                           name + getResources().getString(R.string.installed),
                                           Toast.LENGTH_SHORT).show();
                            pendingPackages.remove(packageName);
                        }
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    // The version code is sent as decimal text; for example, versionCode 12
                    // becomes "12".
                    sendUpdateState(packageName, "installed", version + "");
                }
                else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) // UnInstalled
                {
                    LogUtil.debug("JPush", "ProtocolService PackageChangeReciever -> uninstall apk");

                    // The name is known only if the helper's uninstalling broadcast came first;
                    // entries in packageNames are never removed here.
                    if (packageNames.get(packageName) != null)
                    {
                        Toast.makeText(ProtocolService.this,
                                       packageNames.get(packageName)
                                       + getResources().getString(R.string.uninstalled),
                                       Toast.LENGTH_SHORT).show();
                    }
                    sendUpdateState(packageName, "uninstalled", "");
                }
            }
        }
    };

    /**
     * Toast接收
     */
    private BroadcastReceiver toastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                LogUtil.debug("JPush", "ProtocolService mToastShowReciever -> show toast");

                String action = intent.getAction();

                if ("com.eagleapp.helper.installing".equals(action))
                {
                    // Checking before adding keeps the list free of duplicates when the same
                    // package is announced twice.
                    if (!pendingPackages.contains(intent.getExtras().getString("pkg")))
                    {
                        pendingPackages.add(intent.getExtras().getString("pkg"));
                    }

                    // Uses the name stored in udpThread.names for the package if there is one,
                    // otherwise the intent's name extra.
                    if (udpThread.names.containsKey(intent.getExtras().getString("pkg")))
                    {
                        Toast.makeText(ProtocolService.this,
                                       getResources().getString(R.string.install_now)
                                       + udpThread.names.get(intent.getExtras().getString("pkg")),
                                       Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(ProtocolService.this,
                                       getResources().getString(R.string.install_now) 
                                       + intent.getExtras().getString("name"),
                                       Toast.LENGTH_SHORT).show();
                    }
                }
                else if ("com.eagleapp.helper.uninstalling".equals(action))
                {
                    if (!pendingPackages.contains(intent.getExtras().getString("pkg")))
                    {
                        pendingPackages.add(intent.getExtras().getString("pkg"));
                    }
                    Toast.makeText(ProtocolService.this,
                                   getResources().getString(R.string.uninstall_now) + intent.getExtras().getString("name"),
                                   Toast.LENGTH_SHORT).show();

                    // Remembered so that packageReceiver can show the app's name when the removal
                    // broadcast arrives.
                    packageNames.put(intent.getExtras().getString("pkg"), intent.getExtras().getString("name"));
                }
                else if (action.equals("com.eagleapp.helper.failed"))
                {
                    // A download failure sends only a state update; no toast is shown.
                    sendUpdateState(intent.getExtras().getString("pkg"), "downloadfail", "");
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        LogUtil.debug("JPush", "onCreate");

        Notification notification = new Notification();
        // Notification id 1 with an empty notification keeps the service in the foreground.
        startForeground(1, notification);

        pendingPackages.clear();
        registerReceivers();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // shutdown broadcasts offline and closes the socket only after queued sends have finished.
        if (udpThread != null) udpThread.shutdown();
        unregisterReceiver(packageReceiver);
        unregisterReceiver(toastReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is ignored.
        return START_STICKY;
    }

    /**
     * 注册接收
     */
    private void registerReceivers()
    {
        // PACKAGE_RECEIVER
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URI data, and a filter without this scheme would not
        // match them.
        packageFilter.addDataScheme("package");
        // Receivers registered without a handler run on the main thread, so both receivers touch
        // pendingPackages and packageNames from that one thread.
        registerReceiver(packageReceiver, packageFilter);

        // TOAST_RECEIVER
        IntentFilter toastFilter = new IntentFilter();
        toastFilter.addAction("com.eagleapp.helper.installing");
        toastFilter.addAction("com.eagleapp.helper.failed");
        toastFilter.addAction("com.eagleapp.helper.uninstalling");
        registerReceiver(toastReceiver, toastFilter);
    }

    /**
     * 更新状态
     */
    private void sendUpdateState(String packageName, String state, String appVersion)
    {
        IpMessageProtocol ipMsgProtocol = new IpMessageProtocol();
        ipMsgProtocol.setCommand(IpMessageConst.IPMSG_DATA_REQUEST_STATE_UPDATE_ICONSTATE);
        
        MessageBean message = new MessageBean();
        message.command = "updatestate";
        message.pkg = packageName;
        message.vercode = appVersion;
        message.appState = state;
        // For example, the extra becomes
        // {"command":"updatestate","pkg":"…","vercode":"12","appState":"installed"}, with null
        // fields left out.
        ipMsgProtocol.setExtra(message.toJson().toString());

        List<String> ips = udpThread.pendingMessages.get(packageName);

        try
        {
            if (ips != null && !ips.isEmpty())
            {
                for (int i = 0; i < ips.size(); i++)
                {
                    // A NUL terminator is appended, and UdpReceiveThread cuts extra at the first
                    // NUL. The IOException caught below can come only from getBroadcastAddress,
                    // because sendToHost and sendPacket declare no checked exceptions.
                    udpThread.sendToHost(ipMsgProtocol.toMessage() + "\0", ips.get(i), UdpSocketThread.PORT);
                }
            }
            else
            {
                udpThread.sendPacket(ipMsgProtocol.toMessage() + "\0",
                                       DeviceUtil.getBroadcastAddress(App.getInstance().getApplicationContext()),
                                       UdpSocketThread.PORT);
            }
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
        // The entry is removed whether or not sending succeeded, so each waiting list is answered
        // once.
        udpThread.pendingMessages.remove(packageName);
    }
}
