// Stand-in for the host's media filter: the picture a message carries (two are equal when they carry the same picture).
package com.yy.mobile.richtext.media;

import java.io.Serializable;
import java.util.Objects;

public class MediaFilter {

    public static class MediaInfo implements Serializable {
        /** A local path or an uploaded url. */
        public String content;
        /** Upload progress in percent; 100 when uploaded, -1 when the upload failed. */
        public int progress;
        /** What the caller attaches (e.g. its message); not kept when serialized. */
        public transient Object tag;

        public MediaInfo(String content, int progress) {
            this.content = content;
            this.progress = progress;
        }

        /** Equal when they carry the same picture. */
        @Override
        public boolean equals(Object o) {
            return o instanceof MediaInfo && Objects.equals(content, ((MediaInfo) o).content);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(content);
        }
    }
}
