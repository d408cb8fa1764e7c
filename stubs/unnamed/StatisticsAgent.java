// Stand-in for the maker's analytics service: it logs the event instead of reporting it.
package unnamed;

import android.content.Context;

public class StatisticsAgent
{
    public static void onEvent(Context context, String event, String value)
    {
        LogUtil.debug("StatisticsAgent", event + " = " + value);
    }
}
