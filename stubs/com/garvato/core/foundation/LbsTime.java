// Stand-in for the host app's user distance/last-seen record (com.garvato.core.foundation).
package com.garvato.core.foundation;

public class LbsTime {

    public String distance;
    public String lastLoginTime;
    public String province;
    public String city;
}
