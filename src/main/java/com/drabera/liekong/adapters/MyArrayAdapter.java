/*
 * Wraps a String array for a Spinner, using the platform's simple spinner item for the closed view
 * and its dropdown item for the open list.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner 用的字符串适配器，使用系统自带的布局
 */
public class MyArrayAdapter extends ArrayAdapter<String> {

    public MyArrayAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
