/*
 * Callback for dialog button taps, carrying the tapped view and an int tag.
 */
package com.alrerex.pfsingleportrait.interfaces;

import android.view.View;

public interface DialogClickListener {
    void onDialogButtonClick(View view, int tag);
}
