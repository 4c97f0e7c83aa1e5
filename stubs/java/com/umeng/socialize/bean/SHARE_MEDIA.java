package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK (no registry serves it): the share platforms the app offers.
 */
public enum SHARE_MEDIA {
    WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QQ("QQ"), QZONE("QQ空间");

    private final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    /** Name shown on the share board. */
    public String label() {
        return label;
    }
}
