/*
 * Owns the UDP socket bound to PORT and everything sent through it. The constructor starts the
 * thread at once. run binds the socket under lock, marks binding as finished whether or not the
 * bind succeeded, and then starts a UdpReceiveThread. Send methods queue a UdpSendTask on the
 * executor, and each task waits on lock until binding has finished, so sends made before the bind
 * completes are delayed rather than lost. shutdown broadcasts offline, stops the executor and
 * closes the socket once queued work has drained.
 */
package com.app.tp.service;

import android.text.TextUtils;

import com.lib.entry.App;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DeviceUtil;
import unnamed.LogUtil;

/**
 * UDP线程
 */
public class UdpSocketThread extends Thread
{
//////////////////////////////////////////////////////////////
//                                                          //
//                            常量                         //
//                                                          //
//////////////////////////////////////////////////////////////

    /**
     * 端口
     */
    public static final int PORT = 2425;

//////////////////////////////////////////////////////////////
//                                                          //
//                            成员                         //
//                                                          //
//////////////////////////////////////////////////////////////

    private Object lock = new Object();

    /**
     * Runs both send tasks and UdpReceiveThread's CommandTasks, reusing idle threads or creating
     * new ones.
     */
    ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Keyed by package name. ProtocolService sends that package's state update to each listed
     * address and then removes the key.
     */
    public HashMap<String, List<String>> pendingMessages = new HashMap<String, List<String>>();

    public HashMap<String, String> names = new HashMap<String, String>();

    /**
     * volatile because the receive thread, the send tasks and the shutdown thread all read it, and
     * some of them clear it.
     */
    volatile DatagramSocket socket;

    /**
     * 正在绑定端口
     */
    private boolean binding = true;

    public UdpSocketThread()
    {
        // Starting here means run begins as soon as the object exists, so ProtocolService's field
        // initialiser starts binding the port while the service is being constructed.
        start();
    }

    @Override
    public void run()
    {
        // Thread.run with no Runnable does nothing, so this call has no effect.
        super.run();

        try
        {
            if (socket == null)
            {
                synchronized (lock)
                {
                    // Binds PORT on all local addresses; if the port is already in use, this
                    // throws SocketException.
                    socket = new DatagramSocket(PORT);
                    lock.notifyAll();
                }
            }
        }
        catch (SocketException e)
        {
            e.printStackTrace();
            LogUtil.debug("MessageConfiguration", "connectSocket() -> bind UDP port 2425 fail");
            // After a failed bind no receive thread is started, and waiting senders then give up
            // with a SocketException.
            return;
        }
        finally
        {
            // Runs on both success and failure; without it, send tasks would wait forever after a
            // failed bind.
            synchronized (lock)
            {
                binding = false;
                lock.notifyAll();
            }
        }

        // 读取信息
        (new UdpReceiveThread(this)).start();
    }

    public void sendOffline()
    {
        broadcast(IpMessageConst.IPMSG_OFFLINE);
    }

    /**
     * 广播
     */
    public void broadcast(int msgId)
    {
        try
        {
            // Passing port -1 makes sendMessage fall back to PORT.
            sendTo(msgId, DeviceUtil.getBroadcastAddress(App.getInstance().getApplicationContext()), -1);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 发送
     */
    public void sendTo(int msgId, InetAddress ip, int port)
    {
        sendMessage(msgId, "", ip, port);
    }

    /**
     * 消息
     */
    public void sendMessage(int msgId, String extra, InetAddress ip, int port)
    {
        IpMessageProtocol ipMsgProtocol = new IpMessageProtocol();
        ipMsgProtocol.setCommand(msgId);
        // An empty extra is not set, so the message carries the text null in that position.
        if (!TextUtils.isEmpty(extra)) ipMsgProtocol.setExtra(extra);
        // Zero or negative ports are replaced with PORT; for example, broadcast's -1 becomes PORT.
        if (port <= 0) port = PORT;
        sendPacket(ipMsgProtocol.toMessage(), ip, port);
    }

    /**
     * 发送
     */
    public void sendToHost(String msg, String host, int port)
    {
        try
        {
            // The host name is resolved on the calling thread, in UdpSendTask's constructor,
            // before the task is queued; a host that cannot be resolved is logged and the message
            // dropped.
            executor.execute(new UdpSendTask(msg, host, port));
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
    }

    public void sendPacket(String msg, InetAddress host, int port)
    {
        executor.execute(new UdpSendTask(msg, host, port));
    }

    /**
     * UDP发送任务
     */
    private class UdpSendTask implements Runnable
    {
        private String message;

        private InetAddress address;

        private int port;

        public UdpSendTask(String message, String host, int port)
        throws UnknownHostException
        {
            this(message, InetAddress.getByName(host), port);
        }

        public UdpSendTask(String message, InetAddress host, int port)
        {
            this.message = message;
            this.address = host;
            this.port = port;
        }

        @Override
        public void run()
        {
            try
            {
                byte[] data = message.getBytes("UTF-8");
                DatagramPacket packet = new DatagramPacket(data, data.length, address, port);
                DatagramSocket sender;
                synchronized (lock)
                {
                    // Waits only while the bind is still pending. After a failed bind, socket
                    // stays null and binding is false, so the loop exits. An interrupt is
                    // swallowed and the task waits again.
                    while (socket == null && binding)
                    {
                        try
                        {
                            lock.wait();
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                    // The field is read once under lock, so the null check and the send use the
                    // same reference.
                    sender = socket;
                }
                // This SocketException is handled by the IOException catch below, which logs the
                // send as failed.
                if (sender == null) throw new SocketException("UDP port " + PORT + " is not bound");
                sender.send(packet);
                LogUtil.debug("MessageConfiguration", "success to sendUdpData : "
                              + message + " to IP address : " + address);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                LogUtil.debug("MessageConfiguration",
                             "sendUdpData(String sendStr, int port)....send failed");
            }
        }
    }

    public void shutdown()
    {
        // Queued before executor.shutdown, so the offline broadcast is still accepted and sent.
        sendOffline();
        // Lets queued tasks finish but refuses new ones.
        executor.shutdown();

        new Thread()
        {
            public void run()
            {
                // Polls every 50 ms on its own thread, so the caller, such as onDestroy, returns
                // at once.
                while (!executor.isTerminated())
                {
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

                // Closing the socket makes the receive thread's blocked receive throw, which ends
                // that thread.
                if (socket != null)
                {
                    socket.close();
                    socket = null;
                }
            }
        }.start();
    }
}
