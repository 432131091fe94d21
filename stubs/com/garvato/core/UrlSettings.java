// Stand-in for the host app's server addresses (com.garvato.core).
package com.garvato.core;

public class UrlSettings {

    public static final String OFFICIAL_ACCOUNT_URL = "https://host.example/im/official_accounts";

    public static final String REPORT_URL = "https://host.example/report/upload";
}
