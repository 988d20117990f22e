/*
 * Offers a cancelable, title-less dialog with camera and gallery image buttons. Each tap is passed
 * to the listener as the tapped ImageView with tag 1, so the receiver chooses by view, not by tag.
 * The title text uses the font from the asset named by the font_name string.
 */
package com.alrerex.pfsingleportrait.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.pfsingleportrait.R;
import com.alrerex.pfsingleportrait.interfaces.DialogClickListener;

public class DialogPickImage extends Dialog {
    private Context mContext;
    private ImageView imgCam;
    private ImageView imgGal;
    private DialogClickListener mDialogClickListener;

    public DialogPickImage(Context context, DialogClickListener dialogClickListener) {
        super(context);
        this.mContext = context;
        this.mDialogClickListener = dialogClickListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pick_image);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Unlike the other dialogs, back and outside taps may close this one, so the listener can
        // end up getting no call at all.
        setCancelable(true);

        TextView txtChoose = (TextView) findViewById(R.id.txt_dialog_pick_tittle);
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font_name));
        txtChoose.setTypeface(tf);

        imgCam = (ImageView) findViewById(R.id.imgCamera);
        imgCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the field imgCam rather than v; both are the same view here, since this
                // listener is attached only to imgCam.
                mDialogClickListener.onDialogButtonClick(imgCam, 1);
            }
        });
        imgGal = (ImageView) findViewById(R.id.imgGallery);
        imgGal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogClickListener.onDialogButtonClick(imgGal, 1);
            }
        });
    }

    /**
     * Since the dialog is cancelable, the base handler cancels it on back, and dismiss then runs
     * as well.
     */
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
}
