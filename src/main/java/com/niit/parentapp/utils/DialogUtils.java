// Builds an untitled Dialog with the given layout; the caller sizes and shows it.
package com.niit.parentapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class DialogUtils {

    public static Dialog createCustomDialog(Context context, int layout) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }
}
