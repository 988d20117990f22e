/*
 * Shows a title-less, non-cancelable dialog with two image buttons and forwards each tap to the
 * DialogClickListener passed in, always with tag 1, so the receiver tells the buttons apart by the
 * view; the back key still closes it.
 */
package com.alrerex.pfsingleportrait.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.alrerex.pfsingleportrait.R;
import com.alrerex.pfsingleportrait.interfaces.DialogClickListener;

public class DialogDeleteShare extends Dialog implements android.view.View.OnClickListener {
    private DialogClickListener mDialogClickListener;
    private ImageView imgDelete;
    private ImageView imgShare;

    public DialogDeleteShare(Context context, DialogClickListener dialogClickListener) {
        super(context);
        this.mDialogClickListener = dialogClickListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete_share);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        imgDelete = (ImageView) findViewById(R.id.imgDelete);
        imgDelete.setOnClickListener(this);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        imgShare.setOnClickListener(this);
    }

    public void onClick(View v) {
        mDialogClickListener.onDialogButtonClick(v, 1);
    }

    /**
     * With cancel turned off, the base handler does nothing, so the dismiss call is what lets back
     * close the dialog.
     */
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
}
