/*
 * Shows a non-cancelable, title-less tutorial dialog whose three texts use the font from the
 * font_name asset. Its checkbox writes a SHOW_DIALOG flag into the private MY_PREF preferences,
 * and its done area dismisses it. Nothing in this class reads the flag back.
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
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrerex.pfsingleportrait.R;

public class DialogTutorial extends Dialog {

    private Context context;

    private TextView txtCheckBox;
    private TextView txtDialog;
    private TextView txtDone;
    private CheckBox cbxPreview;
    private RelativeLayout btnDone;

    private Typeface typeface;

    public DialogTutorial(Context context) {
        super(context);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tutorial);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back key and outside taps are ignored, so the done button is how the dialog closes
        // itself.
        setCancelable(false);

        typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_name));

        txtDialog = (TextView) findViewById(R.id.txtDialog);
        txtDialog.setTypeface(typeface);
        txtCheckBox = (TextView) findViewById(R.id.txtDialogCheckBox);
        txtCheckBox.setTypeface(typeface);
        txtDone = (TextView) findViewById(R.id.dialog_done_text);
        txtDone.setTypeface(typeface);

        cbxPreview = (CheckBox) findViewById(R.id.cbxDialog);
        cbxPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the inverse of the box, so ticking saves false and unticking saves true;
                // apply commits the change asynchronously so the click doesn't wait on disk.
                context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE)
                        .edit().putBoolean("SHOW_DIALOG", !cbxPreview.isChecked()).apply();
            }
        });

        btnDone = (RelativeLayout) findViewById(R.id.dialog_done_btn);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
