/*
 * Reads datagrams from the socket owned by a UdpSocketThread and answers them. run first
 * broadcasts an online message, then loops while the manager's socket is non-null, decoding each
 * packet as UTF-8 into an IpMessageProtocol. Messages whose type is "tv", in any case, are
 * skipped. Other messages are dispatched on the low byte of their command: online pings get an
 * is-online reply, receipt notices get a reply unless they come from the local address, and state
 * updates go to a CommandTask on the manager's executor. A failed receive closes and clears the
 * shared socket, after which waiting send tasks fail.
 */
package com.app.tp.service;

import android.content.Context;
import android.util.Log;

import com.lib.entry.App;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;

import unnamed.DeviceUtil;
import unnamed.LogUtil;

/**
 * UDP接收线程
 */
public class UdpReceiveThread extends Thread
{
    /**
     * 管理UDP
     */
    private UdpSocketThread manager;

//////////////////////////////////////////////////////////////
//                                                          //
//                            成员                         //
//                                                          //
//////////////////////////////////////////////////////////////

    private Context context;

    /**
     * 运行
     */
    private boolean running = true;

    /**
     * 构造方法
     * 
     * @param manager 管理UDP
     */
    public UdpReceiveThread(UdpSocketThread manager)
    {
        
        this.manager = manager;
        
        context = App.getInstance().getApplicationContext();
    }

    public void run()
    {
        // Without a manager there is no socket to read from, so the thread ends at once.
        if (manager == null) return;

        // 广播
        manager.broadcast(IpMessageConst.IPMSG_ONLINE);

        // The loop ends when the socket is cleared, either by the shutdown thread or by the catch
        // below; a closed socket makes receive throw, which also leads to the catch.
        while (manager.socket != null)
        {
            // Each datagram gets a fresh 1024-byte buffer, and longer datagrams are cut to that
            // length.
            byte[] buffer = new byte[1024];
            
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

            try
            {
                manager.socket.receive(packet);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogUtil.debug("NetThreadHelper", "UDP packet lost \uff01stop thread");
                // The field is checked again because the shutdown thread may already have closed
                // and cleared it.
                if (manager.socket != null)
                {
                    manager.socket.close();
                    manager.socket = null;
                }
                return;
            }
            
            // A zero-length datagram is not parsed; the thread pauses 500 ms instead.
            if (packet.getLength() != 0)
            {
                    String receivedMsg;
                    
                    try
                    {
                        receivedMsg = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                        receivedMsg = "";
                    }
                    
                    String ip = packet.getAddress().getHostAddress();
                    IpMessageProtocol receivedMsgProtocol = new IpMessageProtocol(receivedMsg);
                    // A line that failed to parse before its fourth field keeps the default type
                    // "tv", so it is skipped here as well.
                    if (!"tv".equalsIgnoreCase(receivedMsgProtocol.getType()))
                    {
                        // Only the low 8 bits are compared; for example, command 288 (0x120)
                        // dispatches as 0x20, which is 32, the state update.
                        switch(receivedMsgProtocol.getCommand() & 0xff)
                        {
                            case IpMessageConst.IPMSG_ONLINE:
                                LogUtil.debug("NetThreadHelper", "1-ip " + ip + " isOnline");
                                
                                if(running)
                                {
                                    // The reply goes straight back to the sender's address and
                                    // port, not to the broadcast address.
                                    manager.sendTo(IpMessageConst.IPMSG_ISONLINE,
                                                      packet.getAddress(),
                                                      packet.getPort());
                                }
                                
                                break;
                            case IpMessageConst.IPMSG_ISONLINE:
                                LogUtil.debug("NetThreadHelper", "2-ip " + ip + " isOnline");
                                break;
                            case IpMessageConst.IPMSG_OFFLINE:
                                Log.i("NetThreadHelper", "receive offline ip : " + ip);
                                break;
                                
                            case IpMessageConst.IPMSG_RECVMSG:
                                // Compares dotted address strings so that this device does not
                                // reply to its own notices.
                                if(!DeviceUtil.getLocalIp(context).equals(ip))
                                {
                                    manager.sendTo(IpMessageConst.IPMSG_RECVMSG_REPLY,
                                                      packet.getAddress(),
                                                      packet.getPort());
                                }
                                break;
                                
                            case IpMessageConst.IPMSG_DATA_REQUEST_STATE_UPDATE_ICONSTATE:
                                // extra is non-null here, because the command field parsed and
                                // extra is always assigned after that. For example, "{…}\0junk" is
                                // cut to "{…}".
                                String msg = receivedMsgProtocol.getExtra().split("\0")[0];
                                
                                // Runs the command off this thread, so slow handling does not
                                // stall the receive loop.
                                manager.executor.execute(new CommandTask(ip, msg, manager));
                                
                                break;
                        }
                    }
            }
            else
            {
                LogUtil.debug("NetThreadHelper", "UDP packet is null");

                try
                {
                    sleep(500);
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
            }
        }

        // Closes the socket when the loop ends for any reason other than the catch above, which
        // has already returned.
        if (manager.socket != null)
        {
            manager.socket.close();
            manager.socket = null;
        }
    }
}
