// Stand-in for the host app's config module codes (com.garvato.core.config).
package com.garvato.core.config;

public class BssCode {

    public interface MaxEnum {
    }

    public enum Max implements MaxEnum {
        social
    }
}
