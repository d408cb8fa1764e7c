// Stand-in for the maker's framework (no registry serves it): logging to android.util.Log.
package unnamed;

import android.util.Log;

public class LogUtil
{
    public static void debug(String tag, String msg)
    {
        Log.d(tag, msg);
    }
}
