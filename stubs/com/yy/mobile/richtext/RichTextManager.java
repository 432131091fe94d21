// Stand-in for the host's rich-text engine: turns emoticon codes, channel tickets, group links, image and voice messages in a text into spans (an image message shows its picture through the image loader); a click on a span goes to the listeners registered for its feature.
package com.yy.mobile.richtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.mobile.imageloader.ImageLoader;

import com.yy.mobile.richtext.media.ImageMessageParser;
import com.yy.mobile.richtext.media.MediaFilter;
import com.yy.mobile.richtext.media.VoiceMessageDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public class RichTextManager {
    private static final RichTextManager INSTANCE = new RichTextManager();
    /** One colour an emoticon code (placeholder pictures). */
    private static final int[] EMOTICON_COLORS = {0xFFFFC107, 0xFFFF9800, 0xFF2196F3, 0xFFF44336, 0xFFE91E63};

    public enum Feature {
        EMOTICON, CHANNELAIRTICKET, GROUPTICKET, IMAGE, VOICE
    }

    private final Map<Feature, RichTextCallbacks.Callback> callbacks = new EnumMap<>(Feature.class);
    private final Map<Feature, RichTextFilter.OnSpanClickListener> spanListeners = new EnumMap<>(Feature.class);
    private final Set<Feature> disabled = EnumSet.noneOf(Feature.class);

    public static RichTextManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerFeatureClickListener(Feature feature, RichTextCallbacks.Callback callback) {
        callbacks.put(feature, callback);
    }

    public synchronized void unregisterFeatureClickListener(Feature feature) {
        callbacks.remove(feature);
    }

    public synchronized void setOnSpanClickListener(Feature feature, RichTextFilter.OnSpanClickListener listener) {
        spanListeners.put(feature, listener);
    }

    public synchronized void removeOnSpanClickListener(Feature feature) {
        spanListeners.remove(feature);
    }

    /** From now on the feature is left out of every text. */
    public synchronized void disable(Feature feature) {
        disabled.add(feature);
    }

    /** The text with the spans of the given features; a Spannable text gets them in place. */
    public Spannable toRichText(Context context, CharSequence text, List<Feature> features) {
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text == null ? "" : text);
        for (Object old : spannable.getSpans(0, spannable.length(), FeatureSpan.class)) {
            spannable.removeSpan(old);
        }
        for (Object old : spannable.getSpans(0, spannable.length(), EmoticonSpan.class)) {
            spannable.removeSpan(old);
        }
        for (Object old : spannable.getSpans(0, spannable.length(), PictureSpan.class)) {
            spannable.removeSpan(old);
        }
        if (features == null) {
            return spannable;
        }
        for (Feature feature : features) {
            synchronized (this) {
                if (disabled.contains(feature)) {
                    continue;
                }
            }
            switch (feature) {
                case EMOTICON:
                    applyEmoticons(context, spannable);
                    break;
                case CHANNELAIRTICKET:
                    setFeatureSpans(spannable, feature, TicketTextParser.find(spannable));
                    break;
                case GROUPTICKET:
                    setFeatureSpans(spannable, feature, ChannelLinkParser.find(spannable));
                    break;
                case IMAGE:
                    List<Object[]> images = findImages(spannable);
                    setFeatureSpans(spannable, feature, images);
                    for (Object[] each : images) {
                        spannable.setSpan(new PictureSpan(context, ((MediaFilter.MediaInfo) each[2]).content),
                                (Integer) each[0], (Integer) each[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                case VOICE:
                    setFeatureSpans(spannable, feature, findVoices(spannable));
                    break;
                default:
                    break;
            }
        }
        return spannable;
    }

    public Spannable applyFeatures(Context context, CharSequence text, List<Feature> features) {
        return toRichText(context, text, features);
    }

    private static List<Object[]> findImages(CharSequence text) {
        List<Object[]> found = new ArrayList<>();
        Matcher m = ImageMessageParser.IMAGE.matcher(text);
        while (m.find()) {
            MediaFilter.MediaInfo media = ImageMessageParser.parse(m.group()).get(0);
            found.add(new Object[]{m.start(), m.end(), media});
        }
        return found;
    }

    private static List<Object[]> findVoices(CharSequence text) {
        List<Object[]> found = new ArrayList<>();
        Matcher m = VoiceMessageDetector.VOICE.matcher(text);
        while (m.find()) {
            found.add(new Object[]{m.start(), m.end(), VoiceMessageDetector.parse(m.group())});
        }
        return found;
    }

    private void setFeatureSpans(Spannable spannable, Feature feature, List<Object[]> found) {
        for (Object[] each : found) {
            spannable.setSpan(new FeatureSpan(feature, each[2]), (Integer) each[0], (Integer) each[1],
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void applyEmoticons(Context context, Spannable spannable) {
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        Matcher m = EmoticonParser.EMOTICON.matcher(spannable);
        while (m.find()) {
            ShapeDrawable face = new ShapeDrawable(new OvalShape());
            face.getPaint().setColor(EMOTICON_COLORS[Arrays.asList(EmoticonParser.CODES).indexOf(m.group()) % EMOTICON_COLORS.length]);
            face.setBounds(0, 0, size, size);
            spannable.setSpan(new EmoticonSpan(face), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void onSpanClicked(Feature feature, View view, Object data) {
        RichTextCallbacks.Callback callback;
        RichTextFilter.OnSpanClickListener listener;
        synchronized (this) {
            callback = callbacks.get(feature);
            listener = spanListeners.get(feature);
        }
        if (callback != null) {
            callback.onClick(view, data);
        }
        if (listener != null) {
            listener.onSpanClick(view, data);
        }
    }

    private static class EmoticonSpan extends ImageSpan {
        EmoticonSpan(ShapeDrawable drawable) {
            super(drawable, ImageSpan.ALIGN_BOTTOM);
        }
    }

    /** A [dyimg] picture in place of its markup: what the image loader loads for it, a grey box until then. */
    public static class PictureSpan extends ReplacementSpan {
        private final int size;
        private final ImageView picture;
        private TextView shownIn;

        PictureSpan(Context context, String url) {
            size = (int) (120 * context.getResources().getDisplayMetrics().density);
            picture = new ImageView(context) {
                @Override
                public void setImageDrawable(Drawable drawable) {
                    super.setImageDrawable(drawable);
                    // The picture arrived: the text view still showing it lays it out again.
                    if (shownIn != null && shownIn.getText() instanceof Spanned
                            && ((Spanned) shownIn.getText()).getSpanStart(PictureSpan.this) >= 0) {
                        shownIn.setText(shownIn.getText());
                    }
                }
            };
            ImageLoader.loadImage(picture, url);
        }

        public void showIn(TextView view) {
            shownIn = view;
        }

        /** The picture, at most size on its longer side. */
        public Drawable getDrawable() {
            Drawable drawable = picture.getDrawable();
            if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                drawable = new ColorDrawable(Color.LTGRAY);
                drawable.setBounds(0, 0, size, size);
                return drawable;
            }
            float scale = Math.min(1f, (float) size / Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scale), (int) (drawable.getIntrinsicHeight() * scale));
            return drawable;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable drawable = getDrawable();
            if (fm != null) {
                fm.ascent = fm.top = -drawable.getBounds().height();
                fm.descent = fm.bottom = 0;
            }
            return drawable.getBounds().width();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();
            canvas.translate(x, bottom - drawable.getBounds().height());
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    private class FeatureSpan extends ClickableSpan {
        private final Feature feature;
        private final Object data;

        FeatureSpan(Feature feature, Object data) {
            this.feature = feature;
            this.data = data;
        }

        @Override
        public void onClick(View widget) {
            onSpanClicked(feature, widget, data);
        }

        @Override
        public void updateDrawState(android.text.TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.BLUE);
        }
    }
}
