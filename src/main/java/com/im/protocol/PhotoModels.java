/*
 * Describes a photo as an int id followed by a UTF-8 url string, read after super.readFrom and
 * written in the same order by toBytes.
 */
package com.im.protocol;

import com.im.protobase.Marshallable;

import java.nio.ByteBuffer;

public class PhotoModels {
    public static class PhotoInfo extends Marshallable {
        public int photoId;
        public String url;

        @Override
        public void readFrom(ByteBuffer buf) {
            super.readFrom(buf);
            photoId = readInt();
            url = readString("utf-8");
        }

        @Override
        public byte[] toBytes() {
            writeInt(photoId);
            writeString(url);
            return super.toBytes();
        }
    }
}
