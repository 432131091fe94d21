// Stand-in for the host app's analytics core: each event goes to the host's log (the host's upload channel).
package com.garvato.core.statistic;

import com.garvato.core.AbstractBaseCore;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.util.log.Logger;

public class HiidoStatisticCoreImpl extends AbstractBaseCore implements IHiidoStatisticCore {

    @Override
    public void sendEventStatistic(long uid, String eventId, String label, Property property) {
        Logger.info("HiidoStatistic", uid + " " + eventId + (label == null ? "" : "/" + label) + (property == null ? "" : " " + property));
    }
}
