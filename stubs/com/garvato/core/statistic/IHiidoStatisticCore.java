// Stand-in for the host app's analytics core interface (com.garvato.core.statistic): every spelling the plug-in uses records one event.
package com.garvato.core.statistic;

import com.garvato.core.IBaseCore;
import com.yy.hiidostatis.defs.obj.Property;

public interface IHiidoStatisticCore extends IBaseCore {

    void sendEventStatistic(long uid, String eventId, String label, Property property);

    default void sendEventStatistic(long uid, String eventId) {
        sendEventStatistic(uid, eventId, null, null);
    }

    default void sendEventStatistic(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label, null);
    }

    default void sendEventStatisticWithProperty(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void reportEvent(long uid, String eventId) {
        sendEventStatistic(uid, eventId, null, null);
    }

    default void reportEvent(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label, null);
    }

    default void reportEvent(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void reportEventWithCode(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label, null);
    }

    default void reportEventWithProperty(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void statisticEvent(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }
}
