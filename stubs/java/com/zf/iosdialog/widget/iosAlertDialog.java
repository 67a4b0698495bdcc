// Stand-in for the iOS-style alert dialog library (com.zf.iosdialog): a plain android.app.Dialog
// with a title, a message and up to two buttons, its views built in code.
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class iosAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private LinearLayout buttons;

    public iosAlertDialog(Context context) {
        this.context = context;
    }

    public iosAlertDialog builder() {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        txtTitle = new TextView(context);
        txtTitle.setId(android.R.id.title);
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTextSize(18);
        txtMsg = new TextView(context);
        txtMsg.setId(android.R.id.message);
        txtMsg.setGravity(Gravity.CENTER);
        txtMsg.setPadding(0, pad, 0, pad);
        buttons = new LinearLayout(context);
        layout.addView(txtTitle);
        layout.addView(txtMsg);
        layout.addView(buttons);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return this;
    }

    public iosAlertDialog setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    public iosAlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        return this;
    }

    public iosAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public TextView getTextView() {
        return txtMsg;
    }

    // The negative button sits on the left, the positive one on the right.
    public iosAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        addButton(android.R.id.button1, text, listener, buttons.getChildCount());
        return this;
    }

    public iosAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        addButton(android.R.id.button2, text, listener, 0);
        return this;
    }

    private void addButton(int id, String text, final View.OnClickListener listener, int index) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 24, 0, 24);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);
                dialog.dismiss();
            }
        });
        buttons.addView(button, index, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
