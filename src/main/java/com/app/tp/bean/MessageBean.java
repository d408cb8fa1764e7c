/*
 * Flat message payload whose public string fields the sender fills in. toJson turns them into the
 * JSON that ProtocolService puts in a protocol message's extra section. Each field is written
 * under a key equal to its own name, so the field names are part of the wire format that peers
 * parse.
 */
package com.app.tp.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBean
{

    /**
     * 命令
     */
    public String command;

    /**
     * 内容
     */
    public String content;

    /**
     * 包名
     */
    public String pkg;

    /**
     * 按键码
     */
    public String keyCode;

    /**
     * 状态
     */
    public String appState;

    /**
     * 名称
     */
    public String name;

    /**
     * MD5
     */
    public String md5;

    /**
     * 版本号
     */
    public String vercode;

    /**
     * 标签ID
     */
    public String tagid;

    /**
     * 通道号
     */
    public String channelnum;

    /**
     * JSON
     */
    public JSONObject toJson()
    {
        // On Android, putting a null value removes the key, so unset fields are left out. For
        // example, sendUpdateState fills only command, pkg, vercode and appState, and the other
        // six keys do not appear.
        JSONObject result = new JSONObject();

        try
        {
            result.put("command", command);
            result.put("content", content);
            result.put("pkg", pkg);
            result.put("keyCode", keyCode);
            result.put("appState", appState);
            result.put("name", name);
            result.put("md5", md5);
            result.put("vercode", vercode);
            result.put("tagid", tagid);
            result.put("channelnum", channelnum);
        }
        catch (JSONException e)
        {
            // With constant non-null keys and string values, put has nothing to reject here, so
            // the object is returned with whatever keys were set.
            e.printStackTrace();
        }
        
        return result;
    }
}
