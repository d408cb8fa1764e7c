package com.app.tp.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.app.tp.IInput;
import com.app.tp.bean.MessageBean;
import com.lib.entry.App;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.LogUtil;

/**
 * 手机命令任务
 */
public class CommandTask implements Runnable
{
    /**
     * 助手广播前缀
     */
    private static final String HELPER = "com.eagleapp.helper.";

    /**
     * 发送方地址
     */
    private String ip;

    /**
     * 命令JSON
     */
    private String msg;

    /**
     * 管理UDP
     */
    private UdpSocketThread manager;

    private Context context;

    public CommandTask(String ip, String msg, UdpSocketThread manager)
    {
        this.ip = ip;
        this.msg = msg;
        this.manager = manager;

        context = App.getInstance().getApplicationContext();
    }

    @Override
    public void run()
    {
        try
        {
            JSONObject json = new JSONObject(msg);
            String command = json.optString("command");

            if ("install".equals(command) || "uninstall".equals(command))
            {
                String pkg = json.optString("pkg");
                manager.names.put(pkg, json.optString("name"));

                List<String> ips = manager.pendingMessages.get(pkg);
                if (ips == null)
                {
                    ips = new ArrayList<String>();
                    manager.pendingMessages.put(pkg, ips);
                }
                if (!ips.contains(ip)) ips.add(ip);

                // 交给助手安装或卸载
                Intent intent = new Intent(HELPER + command);
                for (Field field : MessageBean.class.getFields())
                {
                    intent.putExtra(field.getName(), json.optString(field.getName(), null));
                }
                context.sendBroadcast(intent);
            }
            else if ("key".equals(command))
            {
                pressKey(json.getInt("keyCode"));
            }
            else
            {
                LogUtil.debug("CommandTask", "unknown command : " + msg);
            }
        }
        catch (JSONException e)
        {
            LogUtil.debug("CommandTask", "bad command : " + msg);
        }
        catch (RemoteException | InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 按键：绑定InputService，按下后抬起
     */
    private void pressKey(int keyCode) throws RemoteException, InterruptedException
    {
        final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>();

        ServiceConnection connection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                binders.add(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
            }
        };

        if (!context.bindService(new Intent(context, InputService.class), connection, Context.BIND_AUTO_CREATE)) return;

        try
        {
            IInput input = IInput.IInputStub.asInterface(binders.take());
            input.sendInput(keyCode, KeyEvent.ACTION_DOWN);
            input.sendInput(keyCode, KeyEvent.ACTION_UP);
        }
        finally
        {
            context.unbindService(connection);
        }
    }
}
