/*
 * Builds and parses the colon-separated text messages sent over UDP, with fields in the order
 * version:timestamp:model:type:command:extra. The no-argument constructor fills an outgoing
 * message with the app version code, the current time in milliseconds, the device model and type
 * "tv". Callers then set the command and extra and call toMessage. The String constructor splits a
 * received line back into those fields and rejoins everything after the fifth colon into extra.
 */
package com.app.tp.service;

import android.os.Build;

import com.lib.entry.App;

import java.util.Date;

import unnamed.DeviceUtil;

public class IpMessageProtocol
{
    /**
     * 版本号:时间戳:机型:类型:命令:额外
     */
    private static final String VERSION_CODE = String.valueOf(DeviceUtil.getVersionCode(App.getInstance().getApplicationContext()));

    private String version = VERSION_CODE;

    private String timestamp;

    /**
     * 机型
     */
    private String model = Build.MODEL;

    /**
     * 类型
     */
    private String type = "tv";

    /**
     * 命令
     */
    private int command;
    
    /**
     * 额外
     */
    private String extra;

    public IpMessageProtocol()
    {
        // extra stays null unless setExtra is called; StringBuffer then appends the text null for
        // it, which is what messages from sendTo carry.
        timestamp = createTimestamp();
    }

    public IpMessageProtocol(String msg)
    {
        // Any exception, including a null message, stops parsing silently. Fields already read
        // keep their values, and the rest keep their defaults: command 0, extra null, this
        // device's model and type "tv". So a line with fewer than four fields still reads as type
        // "tv".
        try
        {
            // For example, "v:t:m:phone:32:x:y" splits into seven parts and extra becomes "x:y".
            // split drops trailing empty strings, so a trailing colon is lost.
            String[] splits = msg.split(":");
            version = splits[0];
            timestamp = splits[1];
            model = splits[2];
            type = splits[3];
            command = Integer.parseInt(splits[4]);

            // 额外放到第六个，之后的部分以“:”拼接回去
            if (splits.length >= 6) extra = splits[5];
            else extra = "";
            for (int i = 6; i < splits.length; i++)
            {
                extra += ":" + splits[i];
            }
        }
        catch (Exception ex)
        {}
    }

    public String getModel()
    {
        return model;
    }

    public String getType()
    {
        return type;
    }
    
    /**
     * 命令
     */
    public int getCommand()
    {
        return command;
    }
    
    /**
     * 命令定义
     */
    public void setCommand(int value)
    {
        command = value;
    }
    
    /**
     * 额外
     */
    public String getExtra()
    {
        return extra;
    }
    
    /**
     * 额外定义
     */
    public void setExtra(String value)
    {
        extra = value;
    }
    
    /**
     * 消息
     */
    public String toMessage()
    {
        return new StringBuffer().append(version).append(":").append(timestamp).append(":")
               .append(model).append(":").append(type).append(":").append(command).append(":").append(extra).toString();
    }
    
    /**
     * 新建时间戳
     */
    private String createTimestamp()
    {
        // Milliseconds since the epoch, as decimal text.
        return Long.toString(new Date().getTime());
    }
}
