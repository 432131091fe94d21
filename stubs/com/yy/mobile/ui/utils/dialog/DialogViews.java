// Stand-in for the host's dialog layouts: a title, a message and a column of buttons, built in code.
package com.yy.mobile.ui.utils.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class DialogViews {
    final Dialog dialog;
    final LinearLayout root;

    DialogViews(Dialog dialog, String title, String message) {
        this.dialog = dialog;
        root = new LinearLayout(dialog.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        addText(title, 18);
        addText(message, 15);
    }

    private void addText(String text, int sp) {
        if (!TextUtils.isEmpty(text)) {
            TextView view = new TextView(dialog.getContext());
            view.setText(text);
            view.setTextSize(sp);
            view.setTextColor(Color.BLACK);
            view.setPadding(32, 24, 32, 24);
            root.addView(view);
        }
    }

    /** A button that dismisses the dialog, then runs the action. Style 1 = cancel (grey), 2 = warning (red). */
    Button addButton(String text, int style, final Runnable action) {
        Button button = new Button(dialog.getContext());
        button.setText(text);
        button.setTextColor(style == 2 ? Color.RED : style == 1 ? Color.GRAY : Color.BLACK);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (action != null) {
                    action.run();
                }
            }
        });
        root.addView(button);
        return button;
    }

    void show() {
        dialog.setContentView(root);
    }
}
