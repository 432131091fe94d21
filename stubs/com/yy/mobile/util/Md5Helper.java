// Stand-in for the host app's MD5 helper (com.yy.mobile.util): lower-case hex digest of the UTF-8 text.
package com.yy.mobile.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Helper {

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
