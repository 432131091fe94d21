// Stand-in for the host's emoticon panel: fills the given container with the emoticon codes (a tap types one into the input) and a send button; shows and hides with the container.
package com.yy.mobile.ui.widget.emoticons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yy.mobile.richtext.EmoticonParser;

public class EmoticonPanel {

    public interface Listener {
        void onSendClick(String text);
    }

    public interface OnSendListener {
        void onSend(String text);
    }

    private final View container;

    public EmoticonPanel(Context context, View container, final OnSendListener listener, EditText input) {
        this(context, container, new Listener() {
            @Override
            public void onSendClick(String text) {
                listener.onSend(text);
            }
        }, input);
    }

    public EmoticonPanel(Context context, View container, final Listener listener, final EditText input) {
        this.container = container;
        if (!(container instanceof ViewGroup)) {
            return;
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (final String code : EmoticonParser.CODES) {
            Button button = new Button(context);
            button.setText(code);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int at = Math.max(0, input.getSelectionStart());
                    input.getText().insert(at, code);
                }
            });
            row.addView(button);
        }
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSendClick(input.getText().toString());
            }
        });
        row.addView(send);
        ((ViewGroup) container).addView(row);
    }

    public int getVisibility() {
        return container == null ? View.GONE : container.getVisibility();
    }

    public void setVisibility(int visibility) {
        if (container != null) {
            container.setVisibility(visibility);
        }
    }
}
