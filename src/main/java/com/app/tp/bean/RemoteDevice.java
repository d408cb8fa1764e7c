/*
 * Value object that describes a peer by name, address and port and can be passed through Parcels.
 * The constructor turns a null or empty name or address into "", so those fields never hold null.
 * The private Parcel constructor goes through the same constructor, so unparcelled copies keep
 * that rule. equals and hashCode use all three fields, so two devices are equal only when name,
 * address and port all match.
 */
package com.app.tp.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 远程设备
 */
public final class RemoteDevice implements Parcelable
{

    /**
     * 名称
     */
    private String name;

    /**
     * 设备地址
     */
    private final String address;

    /**
     * 端口
     */
    private final int port;

    public RemoteDevice(String name, String address, int port)
    {
        // This normalisation is why equals, hashCode and toString never see null from objects
        // built here.
        if (TextUtils.isEmpty(name)) name = "";

        if (TextUtils.isEmpty(address)) address = "";

        this.name = name;
        this.address = address;
        this.port = port;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The write order must match the read order in the private Parcel constructor: name,
        // address, then port.
        out.writeString(name);
        out.writeString(address);
        out.writeInt(port);
    }

    public static final Parcelable.Creator<RemoteDevice> CREATOR = new Parcelable.Creator<RemoteDevice>()
    {
        @Override
        public RemoteDevice createFromParcel(Parcel in)
        {
            return new RemoteDevice(in);
        }

        @Override
        public RemoteDevice[] newArray(int size)
        {
            return new RemoteDevice[size];
        }
    };

    private RemoteDevice(Parcel in)
    {
        // Java evaluates arguments left to right, so the reads happen in the same order as the
        // writes in writeToParcel.
        this(in.readString(), in.readString(), in.readInt());
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean equals = this == obj;

        if (!equals && obj instanceof RemoteDevice)
        {
            RemoteDevice device = (RemoteDevice)obj;

            equals = equalsSafe(name, device.name)
                     && equalsSafe(address, device.address)
                     && port == device.port;
        }
        return equals;
    }

    @Override
    public int hashCode()
    {
        // Starts from 7, and each step multiplies by 31 and adds the next field's hash, with an
        // empty string counting as 0. For example, name "", address "" and port 80 give 7*31=217,
        // then 217*31=6727, then 6727*31+80=208617.
        int hashCode = 7 * 31 + (TextUtils.isEmpty(name) ? 0 : name.hashCode());

        hashCode = hashCode * 31 + (TextUtils.isEmpty(address) ? 0 : address.hashCode());
        hashCode = hashCode * 31 + port;

        return hashCode;
    }

    @Override
    public String toString()
    {
        // Produces text of the form name [address:port].
        return String.format("%s [%s:%d]", name, address, port);
    }

    /**
     * 可为null的比较
     */
    private static <T> boolean equalsSafe(T object1, T object2)
    {
        // Two nulls count as equal, and a null never equals a non-null value.
        return object1 == null ? object2 == null : object1.equals(object2);
    }
}
