package com.drabera.liekong.models;

/**
 * key信息
 */
public class PayKey {

    /**
     * 商户PID
     */
    public static String PARTNER;
    /**
     * 商户收款账号
     */
    public static String SELLER;
    /**
     * 商户私钥
     */
    public static String RSA_PRIVATE;
    /**
     * 服务端异步通知地址
     */
    public static String NOTIFY_URL;





}
