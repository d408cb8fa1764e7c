/*
 * Integer command codes carried in the command field of IpMessageProtocol messages. Codes 1 to 3
 * report presence, 48 and 49 are receipt notices, and 32 marks the JSON state-update messages that
 * ProtocolService sends and UdpReceiveThread passes to CommandTask. Receivers compare these codes
 * against the low byte of the command.
 */
package com.app.tp.service;

public class IpMessageConst {

////////////////////////////////////////////////////

    /**
     * 上线
     */
    public static final int IPMSG_ONLINE = 1;

    /**
     * 下线
     */
    public static final int IPMSG_OFFLINE = 2;

    /**
     * 在线
     */
    public static final int IPMSG_ISONLINE = 3;

////////////////////////////////////////////////////

    /**
     * 消息接收方通知
     */
    public static final int IPMSG_RECVMSG = 48;

    /**
     * 消息接收方响应
     */
    public static final int IPMSG_RECVMSG_REPLY = 49;

////////////////////////////////////////////////////

    public  final static int IPMSG_DATA_REQUEST_STATE_UPDATE_ICONSTATE=32;
}
