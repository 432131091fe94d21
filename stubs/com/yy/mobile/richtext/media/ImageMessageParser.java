// Stand-in for the host's image message text: "[dyimg]<url>[/dyimg]" once uploaded, "[dyimg]<local path>|<progress>[/dyimg]" before.
package com.yy.mobile.richtext.media;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageMessageParser {
    public static final Pattern IMAGE = Pattern.compile("\\[dyimg\\](.*?)(?:\\|(-?\\d+))?\\[/dyimg\\]");

    public static String buildImageMsg(String url) {
        return "[dyimg]" + url + "[/dyimg]";
    }

    public static String buildLocalImageMsg(String path, int progress) {
        return "[dyimg]" + path + "|" + progress + "[/dyimg]";
    }

    /** The text of the message that shows this content (local path or url). */
    public static String buildMessageText(String content) {
        return buildImageMsg(content);
    }

    public static String extractMessageText(String content) {
        return buildMessageText(content);
    }

    public static boolean isImageMessage(String text) {
        return text != null && IMAGE.matcher(text).find();
    }

    public static String replaceImageMessage(String text, String replacement) {
        return text == null ? null : IMAGE.matcher(text).replaceAll(Matcher.quoteReplacement(replacement));
    }

    /** Every picture in the text, in order. */
    public static List<MediaFilter.MediaInfo> parse(String text) {
        List<MediaFilter.MediaInfo> medias = new ArrayList<>();
        if (text != null) {
            Matcher m = IMAGE.matcher(text);
            while (m.find()) {
                int progress = m.group(2) == null ? 100 : Integer.parseInt(m.group(2));
                medias.add(new MediaFilter.MediaInfo(m.group(1), progress));
            }
        }
        return medias;
    }

    public static List<MediaFilter.MediaInfo> parseMediaInfo(String text) {
        return parse(text);
    }

    public static boolean isLocalMedia(String path) {
        return !TextUtils.isEmpty(path) && (path.startsWith("/") || path.startsWith("file://"));
    }

    public static boolean isRemoteUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isUploaded(String content) {
        return isRemoteUrl(content);
    }

    /** A remote url of a picture file. */
    public static boolean isImageUrl(String url) {
        if (!isRemoteUrl(url)) {
            return false;
        }
        String path = url.toLowerCase(Locale.US);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif")
                || path.endsWith(".webp") || path.endsWith(".bmp");
    }
}
