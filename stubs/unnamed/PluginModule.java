// Stand-in for the plug-in host's base of plug-in modules: it starts the plug-in and tells whether it runs on a TV.
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

public abstract class PluginModule
{
    public boolean launch(Uri uri, Context context, String packageName)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        int type = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return type == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public void handleUri(Uri uri)
    {
        LogUtil.debug("PluginModule", "handleUri " + uri);
    }
}
