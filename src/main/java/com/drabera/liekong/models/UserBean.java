/*
 * The user returned by login and registration: the id and a type code.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**描述：登录/注册返回的用户信息
 */
public class UserBean implements Serializable {
    /**
     * User id, which later calls pass back to the server.
     */
    String id;
    String wide;//用户类型：1 粉丝，2 应聘过的粉丝，3 空姐，4 领队

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWide() {
        return wide;
    }

    public void setWide(String wide) {
        this.wide = wide;
    }

    /**
     * Writes both fields in quotes, so a null shows up as the text null.
     */
    @Override
    public String toString() {
        return "UserBean{" +
                "id='" + id + '\'' +
                ", wide='" + wide + '\'' +
                '}';
    }
}
