package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK (no registry serves it). openShare shows a board of the configured platforms
 * that have a handler added; picking one runs the share with that platform's content, but nothing is sent: no
 * platform client is reachable from here, and the share ends with a message saying so.
 */
public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /** Sets the content for the platform the content class belongs to. */
    public void setShareMedia(BaseShareContent content) {
        contents.put(content.getTargetPlatform(), content);
    }

    /** The second argument is kept for the callers' signature; the stand-in always shows the board. */
    public void openShare(final Activity activity, boolean unused) {
        final List<SHARE_MEDIA> offered = new ArrayList<SHARE_MEDIA>();
        for (SHARE_MEDIA platform : config.getPlatforms()) {
            if (SocializeConfig.getHandler(platform) != null) {
                offered.add(platform);
            }
        }
        String[] labels = new String[offered.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = offered.get(i).label();
        }
        config.cleanListeners();
        AlertDialog board = new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(activity, offered.get(which));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        config.setBoard(board);
        board.show();
    }

    private void share(Activity activity, SHARE_MEDIA platform) {
        String message = contents.get(platform) == null
                ? "没有可分享的内容"
                : "未连接" + platform.label() + "，内容未发送";
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
