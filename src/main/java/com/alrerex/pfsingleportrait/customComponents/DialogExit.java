/*
 * Builds a title-less confirmation dialog with a text and two buttons, all set in the font loaded
 * from the asset named by the font_name string. Both buttons report to the listener with the type
 * given at construction, and type 2 swaps the text for a save prompt. The dialog never closes
 * itself on a click, so the listener must dismiss it.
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
import android.widget.Button;
import android.widget.TextView;

import com.alrerex.pfsingleportrait.R;
import com.alrerex.pfsingleportrait.interfaces.DialogClickListener;

public class DialogExit extends Dialog implements
        android.view.View.OnClickListener {
    private Context mContext;
    private DialogClickListener mDialogClickListener;
    private int type;

    /**
     * an exit dialog
     * @param type: passed back on click; 2 - shows the "Save current work?" prompt
     */
    public DialogExit(Context context,
                      DialogClickListener dialogClickListener,
                      int type) {
        super(context);
        this.mDialogClickListener = dialogClickListener;
        this.mContext = context;
        this.type = type;
    }

    private Button btnOk;

    private Button btnNo;

    private TextView mTextView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps do nothing, so the dialog waits for a button press that the
        // listener handles.
        setCancelable(false);

        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),
                mContext.getString(R.string.font_name));

        mTextView = (TextView) findViewById(R.id.dialog_exit_tittle);
        mTextView.setTypeface(typeface);

        btnNo = (Button) findViewById(R.id.btnNo);
        btnNo.setTypeface(typeface);
        btnNo.setOnClickListener(this);

        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setTypeface(typeface);
        btnOk.setOnClickListener(this);

        // Any other type keeps the text from the layout; for 2 only the title changes and the
        // buttons keep their labels.
        if (type == 2) {
            mTextView.setText("Save current work?");
        }
    }

    @Override
    public void onClick(View v) {
        // The listener tells Ok from No by the id of v.
        mDialogClickListener.onDialogButtonClick(v, type);
    }
}
