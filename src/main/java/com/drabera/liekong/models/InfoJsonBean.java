/*
 * Generic wrapper for every server reply: a status block plus a payload whose type is chosen by
 * the caller.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**描述：接口返回的统一结构 {"result":{...},"data":...}
 */
public class InfoJsonBean<T> implements Serializable {
    /**
     * Status block of the reply.
     */
    ResultBean result;
    /**
     * Payload whose type is fixed by the caller, for example a page of items or a single object.
     */
    T data;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Relies on the toString of ResultBean and of the payload type, which is what makes log output
     * readable.
     */
    @Override
    public String toString() {
        return "InfoJsonBean{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
