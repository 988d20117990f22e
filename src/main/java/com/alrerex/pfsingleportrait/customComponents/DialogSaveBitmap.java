/*
 * A plain dialog that adds nothing to the base class beyond its constructor.
 */
package com.alrerex.pfsingleportrait.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

public class DialogSaveBitmap extends Dialog {
    public DialogSaveBitmap(@NonNull Context context) {
        super(context);
    }
}
