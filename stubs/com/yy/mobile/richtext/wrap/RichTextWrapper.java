// Stand-in for the host's chat bubble text: plain or rich text (its pictures laid out again as they arrive), or a voice message drawn as its length, in a TextView.
package com.yy.mobile.richtext.wrap;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.yy.mobile.richtext.RichTextManager;
import com.yy.mobile.richtext.media.VoiceMessageDetector;

import java.util.Arrays;

public class RichTextWrapper {
    private final TextView textView;

    public RichTextWrapper(TextView textView) {
        this.textView = textView;
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public TextView getTextView() {
        return textView;
    }

    public void setMaxWidth(int maxWidth) {
        textView.setMaxWidth(maxWidth);
    }

    public void setLayoutVisibility(int visibility) {
        textView.setVisibility(visibility);
    }

    public void setVoiceMessage(String text) {
        VoiceMessageDetector.VoiceMsgPayload payload = VoiceMessageDetector.parse(text);
        textView.setText(payload == null ? "" : payload.duration + "\"");
    }

    /** msg: the message shown (kept by the host for its click handling). */
    public void setRichMessage(Spannable spannable, Object msg, boolean selectable) {
        textView.setTextIsSelectable(selectable);
        textView.setText(spannable);
    }

    /** The text with every enabled rich-text feature. */
    public void setTextMessage(String text, Object msg) {
        Spannable rich = RichTextManager.getInstance().toRichText(textView.getContext(), text,
                Arrays.asList(RichTextManager.Feature.values()));
        for (RichTextManager.PictureSpan picture : rich.getSpans(0, rich.length(), RichTextManager.PictureSpan.class)) {
            picture.showIn(textView);
        }
        textView.setText(rich);
    }
}
