/*
 * Holds a shareable card's title, numeric type, link, icon link, subtitle and body text as an
 * immutable State. Values are gathered in ShareCardBuilder, starting empty or from an existing
 * card, and then frozen by create or build, which return the same kind of object.
 */
package com.yy.mobile.plugin.im.core.friend.model;

import android.support.annotation.NonNull;

import com.yy.mobile.model.store.State;

public final class ShareCard extends State {

    private final String title;
    private final int type;
    private final String url;
    private final String iconUrl;
    private final String subtitle;
    private final String content;

    private ShareCard(ShareCardBuilder builder) {
        // Copies the six builder fields once; fields never set stay null, and type stays 0.
        super(builder);
        title = builder.title;
        type = builder.type;
        url = builder.url;
        iconUrl = builder.iconUrl;
        subtitle = builder.subtitle;
        content = builder.content;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }

    public final static class ShareCardBuilder extends State.Builder<ShareCard> {

        private String title;
        private int type;
        private String url;
        private String iconUrl;
        private String subtitle;
        private String content;

        public ShareCardBuilder() {

        }

        public ShareCardBuilder(ShareCard shareCard) {
            // Copies an existing card so a few setters can change it; the card must be non-null
            // because its fields are read directly, and it is also handed to the base builder.
            super(shareCard);
            type = shareCard.type;
            title = shareCard.title;
            url = shareCard.url;
            iconUrl = shareCard.iconUrl;
            subtitle = shareCard.subtitle;
            content = shareCard.content;
        }

        public ShareCardBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareCardBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public ShareCardBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ShareCardBuilder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public ShareCardBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public ShareCardBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        @NonNull
        public ShareCard create() {
            return new ShareCard(this);
        }

        @NonNull
        @Override
        public State build() {
            // Delegates to create; the only difference is the declared return type State.
            return create();
        }
    }
}
