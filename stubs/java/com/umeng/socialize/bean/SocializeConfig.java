package com.umeng.socialize.bean;

import android.app.Dialog;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK (no registry serves it): a share service's settings, the platforms it offers
 * and the handlers added to the SDK (shared by all services, one per platform).
 */
public class SocializeConfig {

    private static final Map<SHARE_MEDIA, UMSsoHandler> HANDLERS = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);

    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
    private Dialog board;

    /** Called by UMSsoHandler.addToSocialSDK(): the newest handler of a platform replaces the older one. */
    public static synchronized void addHandler(UMSsoHandler handler) {
        HANDLERS.put(handler.getPlatform(), handler);
    }

    public static synchronized UMSsoHandler getHandler(SHARE_MEDIA platform) {
        return HANDLERS.get(platform);
    }

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms.clear();
        this.platforms.addAll(Arrays.asList(platforms));
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return platforms;
    }

    /** The handler whose sign-in answers with this request code, or null. */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : HANDLERS.values()) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }

    /** Remembers the open share board, so cleanListeners can drop it. */
    public void setBoard(Dialog board) {
        this.board = board;
    }

    /** Closes the open share board and drops its listeners (they hold the screen that opened it). */
    public void cleanListeners() {
        if (board != null) {
            board.setOnDismissListener(null);
            if (board.isShowing()) {
                board.dismiss();
            }
            board = null;
        }
    }
}
