// Stand-in for the host app's core error (host framework).
package com.garvato.core;

public class CoreError {
    public enum Domain {
        Im, Db
    }

    public Domain domain;
    public int code;
    public String message;
    public Throwable cause;

    public CoreError(Domain domain, int code) {
        this(domain, code, null);
    }

    public CoreError(Domain domain, int code, String message) {
        this.domain = domain;
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "CoreError{domain=" + domain + ", code=" + code + ", message=" + message + "}";
    }
}
