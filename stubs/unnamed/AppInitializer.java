// Stand-in for the maker's framework (no registry serves it): its set-up, which the plug-in needs none of.
package unnamed;

import com.lib.entry.App;

public class AppInitializer
{
    public static void init(App app)
    {
        LogUtil.debug("AppInitializer", "init " + app.getPackageName());
    }
}
