package com.app.tp.service;

import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.KeyEvent;

import com.app.tp.IInput;

/**
 * 按键注入服务
 */
public class InputService extends Service
{
    private IInput.IInputStub stub = new IInput.IInputStub()
    {
        @Override
        public void sendInput(int keyCode, int action)
        {
            // 不能在主线程调用
            new Instrumentation().sendKeySync(new KeyEvent(action, keyCode));
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return stub;
    }
}
