/*
 * Relaunches the app after a delay. Each start posts a task to this service's handler that waits
 * for the "Delayed" extra (2000 ms by default), starts the package's launch activity with
 * CLEAR_TOP and then stops this service. Binding is not offered.
 */
package com.app.tp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class KillSelfService extends Service {

    private Handler handler;

    public KillSelfService() {
        // A Handler made in the constructor uses the looper of the constructing thread; when the
        // system creates the service, that is the main thread.
        handler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {//执行杀死自己和重新启动自己的操作
        long delayed = intent != null ? intent.getLongExtra("Delayed", 2000L) : 2000L;//获取传过来的参数，如果没有的话，默认2s
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent startIntent = getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
                stopSelf();
            }
        }, delayed);
        // Returns the default Service start mode; every start request posts its own delayed
        // relaunch.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
