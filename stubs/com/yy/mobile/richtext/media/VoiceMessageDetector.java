// Stand-in for the host's voice message text: "[dyvoice]<seconds>|<path or url>|<local file>|<extra>[/dyvoice]".
package com.yy.mobile.richtext.media;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoiceMessageDetector {
    public static final Pattern VOICE = Pattern.compile("\\[dyvoice\\](-?\\d+)\\|([^|]*)\\|([^|]*)\\|([^|]*?)\\[/dyvoice\\]");

    public static class VoiceMsgPayload implements Serializable {
        /** Length in seconds. */
        public int duration;
        /** Where the voice is: a local file before upload, its url after. */
        public String path;
        /** A local copy of an uploaded voice, if any. */
        public String filePath;
        public String extra;

        public VoiceMsgPayload(int duration, String path, String filePath, String extra) {
            this.duration = duration;
            this.path = path;
            this.filePath = filePath;
            this.extra = extra;
        }

        public boolean isUrlPath() {
            return isUrl(path);
        }
    }

    public static String format(VoiceMsgPayload payload) {
        return "[dyvoice]" + payload.duration + "|" + nonNull(payload.path) + "|" + nonNull(payload.filePath) + "|"
                + nonNull(payload.extra) + "[/dyvoice]";
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** The payload of a voice message, or null when the text is none. */
    public static VoiceMsgPayload parse(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = VOICE.matcher(text);
        if (!m.find()) {
            return null;
        }
        return new VoiceMsgPayload(Integer.parseInt(m.group(1)), m.group(2), m.group(3), m.group(4));
    }

    public static VoiceMsgPayload parsePayload(String text) {
        return parse(text);
    }

    public static boolean isVoiceMessage(String text) {
        return text != null && VOICE.matcher(text).find();
    }

    public static boolean isVoiceMsg(String text) {
        return isVoiceMessage(text);
    }

    public static boolean isVoiceText(String text) {
        return isVoiceMessage(text);
    }

    /** An http(s) url, or a voice message whose voice is at one. */
    public static boolean isUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (text.startsWith("http://") || text.startsWith("https://")) {
            return true;
        }
        VoiceMsgPayload payload = parse(text);
        return payload != null && payload.path != null && (payload.path.startsWith("http://") || payload.path.startsWith("https://"));
    }

    public static boolean isVoiceUploaded(String text) {
        VoiceMsgPayload payload = parse(text);
        return payload != null && payload.isUrlPath();
    }
}
