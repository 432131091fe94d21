/*
 * Turns URLs in chat text into clickable, coloured spans, each followed by a safety icon.
 * applyUrlSpans runs buildUrlSpans, which finds plain URLs with URL_PATTERN, inserts a
 * three-character placeholder after each one and rebuilds the text. It then finds each URL
 * together with its placeholder using URL_PATTERN_SUFFIXED. For each match, the URL part gets a
 * UrlSafetyAction click span, an underline and a colour, and the placeholder's last character gets
 * an ImageSpan chosen from the IImCore URL safety map. The result is kept in the spannable field
 * and read back with getSpannable; the caller's Spannable is only read.
 */
package com.yy.mobile.plugin.im.ui.weburl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;

import com.yy.mobile.plugin.im.R;
import com.yy.mobile.ui.profile.anchor.RichTextFilter;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.im.IImCore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WapUrlSpanHelper extends RichTextFilter {


    public static final String URL_REGEX = "(http://|https://|ftp://|www\\.)[-A-Za-z0-9._\\/~%+&#?!=()@:$*',|]+";

    /**
     * The same URL followed by the exact placeholder that buildUrlSpans inserts, so each match
     * covers the URL plus three extra characters.
     */
    public static final String URL_REGEX_SUFFIXED = URL_REGEX + "  a";


    /**
     * Results are keyed by start offset in text, and each match is also passed to IImCore.checkUrl
     * when that core is available; safety is set to 1 for every entry.
     */
    public static Map<Integer, UrlMatch> findPlainUrls(String text) {
        String url = "";
        Map<Integer, UrlMatch> result = new HashMap<>();
        final Matcher matcher = URL_PATTERN.matcher(text);
        while (matcher.find()) {
            try {
                url = text.substring(matcher.start(), matcher.end());
                if( ICoreManagerBase.getCore(IImCore.class) != null )
                   ICoreManagerBase.getCore(IImCore.class).checkUrl(url);
                result.put(matcher.start(), new UrlMatch(matcher.start(), matcher.end(), url, 1));

            } catch (NumberFormatException ex) {
                Logger.e("zs---", "parse Brower id o error :%s", ex);
            }
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.d("", "url = %s", url);
            }

        }
        return result;
    }

    public static final Pattern URL_PATTERN = Pattern.compile(URL_REGEX);

    public static final Pattern URL_PATTERN_SUFFIXED = Pattern.compile(URL_REGEX_SUFFIXED);

    /**
     * Unlike findPlainUrls, this does not call checkUrl, and each url includes the trailing
     * placeholder.
     */
    public static Map<Integer, UrlMatch> findSuffixedUrls(String text) {
        String url = "";
        Map<Integer, UrlMatch> result = new HashMap<>();
        final Matcher matcher = URL_PATTERN_SUFFIXED.matcher(text);
        while (matcher.find()) {

            try {
                url = text.substring(matcher.start(), matcher.end());
                result.put(matcher.start(), new UrlMatch(matcher.start(), matcher.end(), url, 1));

            } catch (NumberFormatException ex) {
                Logger.e("zs---", "parse Brower id o error :%s", ex);
            }
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.d("", "url = %s", url);
            }

        }
        return result;
    }

    private void buildUrlSpans(Context context, Spannable span) {


        // These offsets refer to the original text and hold only until a placeholder is inserted.
        Map<Integer, UrlMatch> plainUrls = findPlainUrls(span.toString());

        String workingStr = span.toString();

        // Append a placeholder after each URL; its last character is later covered by the safety icon.
        for (Map.Entry<Integer, UrlMatch> e : new TreeMap<>(plainUrls).descendingMap().entrySet()) {

            // The placeholder goes at this entry's end offset, last URL first, so the offsets of
            // earlier entries stay valid.
            workingStr = workingStr.substring(0, e.getValue().end) + "  a" + workingStr.substring(e.getValue().end);
        }


        // Replaces the field with a new string; the span argument itself gets no spans.
        spannable = new SpannableString(workingStr);


        Map<Integer, UrlMatch> urls = findSuffixedUrls(spannable.toString());
        Set<Map.Entry<Integer, UrlMatch>> urlsSet = urls.entrySet();
        for (Map.Entry<Integer, UrlMatch> e : urlsSet) {

            UrlSafetyAction safetyAction = new UrlSafetyAction(e.getValue().url);

            if (!Logger.isLogLevelAboveDebug()) {
                Logger.d("ParseBrowerFilter...", "zs -- url = " + e.getValue().url);
            }

            // This is the default icon, used when the safety map has no entry for this URL or
            // holds a value other than 0, 1 or 2.
            Drawable indicator = context.getResources().getDrawable(R.drawable.im_wap_url_question);
            List<Object> spans = CollectionUtils.toList(
                    safetyAction,
                    new UnderlineSpan(),
                    new ForegroundColorSpan(Color.BLUE)
            );

            // end - 3 drops the placeholder, so in the example the click, underline and blue
            // colour cover 4..13.
            setSpans(spans, spannable, e.getValue().start, e.getValue().end - 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // The safety map is keyed by the bare URL, so the placeholder is cut off before the
            // lookup.
            String noSuffixUrl = e.getValue().url.substring(0, e.getValue().url.length() - 3);

            if (ICoreManagerBase.getCore(IImCore.class) != null && ICoreManagerBase.getCore(IImCore.class).getUrlSafetyMap().get(noSuffixUrl) != null) {
                // 0 selects the im_wap_url_safe icon, 1 im_wap_url_question and 2
                // im_wap_url_dangerous with reddish text; each branch sets the link spans again
                // with its own colour.
                if (ICoreManagerBase.getCore(IImCore.class).getUrlSafetyMap().get(noSuffixUrl).intValue() == 0) {

                    indicator = context.getResources().getDrawable(R.drawable.im_wap_url_safe);

                    spans = CollectionUtils.toList(
                            safetyAction,
                            new UnderlineSpan(),
                            new ForegroundColorSpan(Color.BLUE)
                    );

                    setSpans(spans, spannable, e.getValue().start, e.getValue().end - 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (ICoreManagerBase.getCore(IImCore.class).getUrlSafetyMap().get(noSuffixUrl).intValue() == 1) {
                    indicator = context.getResources().getDrawable(R.drawable.im_wap_url_question);

                    spans = CollectionUtils.toList(
                            safetyAction,
                            new UnderlineSpan(),
                            new ForegroundColorSpan(Color.BLUE)
                    );

                    setSpans(spans, spannable, e.getValue().start, e.getValue().end - 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (ICoreManagerBase.getCore(IImCore.class).getUrlSafetyMap().get(noSuffixUrl).intValue() == 2) {
                    indicator = context.getResources().getDrawable(R.drawable.im_wap_url_dangerous);

                    spans = CollectionUtils.toList(
                            safetyAction,
                            new UnderlineSpan(),
                            new ForegroundColorSpan(Color.parseColor("#F95B4F"))
                    );

                    setSpans(spans, spannable, e.getValue().start, e.getValue().end - 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }

            // ImageSpan needs bounds, and the intrinsic size draws the icon at its natural size.
            indicator.setBounds(0, 0, indicator.getIntrinsicWidth(), indicator.getIntrinsicHeight());
            spans = CollectionUtils.toList(new ImageSpan(indicator, ImageSpan.ALIGN_BOTTOM));
            // Covers only the placeholder's final 'a', 15..16 in the example, so the two spaces
            // stay as a gap between the link and the icon.
            setSpans(spans, spannable, e.getValue().end - 1, e.getValue().end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }


    /**
     * Holds the result of the last buildUrlSpans call; it is null before the first call.
     */
    Spannable spannable;


    public Spannable getSpannable() {
        return spannable;
    }


    public void applyUrlSpans(Context context, Spannable span, int flag) {
        applyUrlSpans(context, span, flag, null);

    }


    @Override
    public void applyUrlSpans(Context context, Spannable span, int flag, Object param) {

        buildUrlSpans(context, span);
    }


    /**
     * start and end are offsets in the expanded text; url keeps the placeholder when the match
     * comes from findSuffixedUrls.
     */
    public static class UrlMatch implements Parcelable {
        /**
         * start and end follow Matcher offsets, so end is exclusive.
         */
        public int start;
        public int end;
        public String url;

        public int safety;

        public UrlMatch(int start, int end, String id2, int safetyLevel) {
            this.start = start;
            this.end = end;
            url = id2;
            safety = safetyLevel;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "[start = " + start + "; end = " + end + "; id = " + url + ";safety = " + safety + "]";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeInt(start);
            dest.writeInt(end);
            dest.writeInt(safety);
        }
    }


    /**
     * Click span that carries the URL it was built for; in buildUrlSpans that string still
     * includes the placeholder.
     */
    public class UrlSafetyAction extends RichTextFilter.ClickSpan {
        String url;

        public UrlSafetyAction(String urlName) {
            url = urlName;
        }

        public String getUrl() {
            return url;
        }


    }


    /**
     * True when at least one plain URL occurs anywhere in text; it does no safety check and builds
     * no spans.
     */
    public static boolean containsUrl(CharSequence text) {

        Matcher m = URL_PATTERN.matcher(text);

        return m.find();
    }


}
