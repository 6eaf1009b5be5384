/*
 * Lazily created singleton holding the current login and payment listeners. Each setter replaces
 * the stored listener, and each getter returns null until one is set. LoginWebViewActivity reads
 * the login listener when it finishes a login.
 */
package com.ay.sdk.listener;

public class ListenerManage {

    private IPayListener mIPayListener;
    private ISDKLoginListener mIListener;

    private static ListenerManage sListenerManage;


    public static ListenerManage getInstance() {
        if (sListenerManage == null) {
            sListenerManage = new ListenerManage();
        }
        return sListenerManage;
    }

    public ISDKLoginListener getILoginListener() {
        return mIListener;
    }

    public void setILoginListener(ISDKLoginListener iListener) {
        mIListener = iListener;
    }

    public IPayListener getIPayListener() {
        return mIPayListener;
    }

    public void setIPayListener(IPayListener iPayListener) {
        mIPayListener = iPayListener;
    }
}
