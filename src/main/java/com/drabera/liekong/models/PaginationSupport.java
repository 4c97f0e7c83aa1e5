/*
 * One page of results; getItems never returns null, even when the reply had no list.
 */
package com.drabera.liekong.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**描述：分页数据，items 为当前页的列表
 */
public class PaginationSupport<T> implements Serializable {
    /**
     * Starts as an empty list so that a reply without an "items" field also yields an empty page.
     */
    List<T> items = new ArrayList<T>();

    public List<T> getItems() {
        if (items == null) {//json 里 "items":null 时也返回空列表
            // The replacement is stored, so later calls return the same list.
            items = new ArrayList<T>();
        }
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
