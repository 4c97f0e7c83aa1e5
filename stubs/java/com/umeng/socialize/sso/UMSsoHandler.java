package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stand-in for the Umeng social SDK (no registry serves it): a platform's handler, added to the SDK so the share
 * board offers that platform. The stand-in signs in to no platform.
 */
public abstract class UMSsoHandler {

    public abstract SHARE_MEDIA getPlatform();

    /** Request code of this platform's sign-in screen; the stand-in starts none. */
    public int getRequestCode() {
        return 0x5500 + getPlatform().ordinal();
    }

    public void addToSocialSDK() {
        SocializeConfig.addHandler(this);
    }

    /** A sign-in's result; no sign-in is started by the stand-in, so there is nothing to finish. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
