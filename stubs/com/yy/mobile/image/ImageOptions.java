// Stand-in for the host's image display options (the default set is the only one used).
package com.yy.mobile.image;

public class ImageOptions {
    private static final ImageOptions DEFAULT = new ImageOptions();

    public static ImageOptions defaultOptions() {
        return DEFAULT;
    }

    public static ImageOptions getDefaultOptions() {
        return DEFAULT;
    }
}
