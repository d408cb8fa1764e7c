/*
 * Defines a one-method binder interface that passes a key code and an action across processes. It
 * is hand-written in the shape of generated AIDL code. asInterface returns the local
 * implementation when the binder lives in the same process; otherwise it wraps the binder in
 * IInputProxy. The proxy writes the interface token and both ints into a Parcel and calls transact
 * with TRANSACTION. On the serving side, onTransact checks the token, reads the two ints in the
 * same order and calls the subclass's sendInput. It then writes an empty exception header, which
 * the proxy's readException consumes.
 */
package com.app.tp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInput extends IInterface {
    public void sendInput(int keyCode, int action) throws RemoteException;

    static abstract class IInputStub extends Binder implements IInput
    {
        /**
         * 静态方法
         */
        public static IInput asInterface(IBinder obj)
        {
            // A null binder gives null rather than a proxy, so callers must check the result.
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof IInput) return (IInput)iin;
            else return new IInputProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION:
                    // Rejects a parcel whose leading token is not DESCRIPTOR; the proxy always
                    // writes that token first.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    sendInput(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
            }
            // Codes other than the two handled here fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        //定义它的成员变量
        private static final String DESCRIPTOR = "com.app.tp.IInput";

        /**
         * The proxy and onTransact must agree on this code for the call to reach sendInput.
         */
        static final int TRANSACTION = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * 实现了AIDL接口的Proxy
         */
        private static class IInputProxy implements IInput
        {
            private IBinder mRemote;

            IInputProxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() 
            {
                return mRemote;
            }

            @Override
            public void sendInput(int keyCode, int action) throws RemoteException 
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyCode);
                    _data.writeInt(action);

                    //transact()方法是远程方法调用的具体实现，参数如下：
                    //参数一：int code, 标识在服务端决定调用哪个方法
                    //参数二：Parcel data， 携带的参数，如果服务端方法没参数，那么data可不传
                    //参数三：Parcel reply，服务端方法如果有返回值，reply保存其返回值
                    //参数四：flags， 调用模式，为0还是1, 0表示客户端阻塞等待，1表示客户端非阻塞，即所谓的oneway
                    mRemote.transact(IInputStub.TRANSACTION, _data, _reply, 0);
                    // Rethrows on the calling side any exception the server wrote into the reply;
                    // a reply made with writeNoException returns normally.
                    _reply.readException();
                } finally {
                    // Both parcels come from the shared pool and go back to it even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }
}
