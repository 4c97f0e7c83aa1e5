/*
 * A Dialog that shows a view supplied by its caller: the three-argument constructor stores the
 * theme and the view, and onCreate installs that view as the dialog's content.
 */
package com.drabera.liekong;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class DialogVote extends Dialog {
    Context context;
    View view;
    public DialogVote(Context context) {
        super(context);
        this.context = context;
    }

    public DialogVote(Context context, int theme,View view) {
        super(context, theme);
        this.context = context;
        this.view = view;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(view);
    }
}
