// Stand-in for the host app's page addresses (com.garvato.core).
package com.garvato.core;

public class UriProvider {

    public static final String OFFICIAL_STAFF_GUIDE_URL = "https://host.example/official/staff_guide.html";
}
