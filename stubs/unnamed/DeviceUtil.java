// Stand-in for the maker's framework (no registry serves it): this package's versions and the Wi-Fi addresses.
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.io.IOException;
import java.net.InetAddress;

public class DeviceUtil
{
    public static int getVersionCode(Context context)
    {
        return packageInfo(context).versionCode;
    }

    public static String getPluginVersion(String plugin, Context context)
    {
        return packageInfo(context).versionName;
    }

    public static String getLocalIp(Context context)
    {
        return Formatter.formatIpAddress(dhcpInfo(context).ipAddress);
    }

    public static InetAddress getBroadcastAddress(Context context) throws IOException
    {
        DhcpInfo dhcp = dhcpInfo(context);
        return InetAddress.getByName(Formatter.formatIpAddress(dhcp.ipAddress & dhcp.netmask | ~dhcp.netmask));
    }

    private static PackageInfo packageInfo(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static DhcpInfo dhcpInfo(Context context)
    {
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
    }
}
