package com.im.outlet;

import android.os.Message;

import com.duowan.mobile.utils.Logger;
import com.im.module.ImLog;
import com.im.module.UidConverter;
import com.im.proto.base.BaseProtocol;
import com.im.channel.ChannelProtocols;
import com.im.proto.base.extension.ImExtensionMessage;
import com.im.proto.base.group.GroupProtocol;
import com.im.proto.base.peer.PeerProtocol;
import com.im.proto.resource.ResourceProtocol;
import com.im.proto.message.MessageProtocol;
import com.im.proto.system.SystemEvents;
import com.im.proto.types.ImTypes;
import com.im.protobase.ImMessage;
import com.im.protobase.ImWatcher;
import com.im.stats.StatsCollector;
import com.yy.mobile.YYHandler;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Bridges IM events to the registered YYHandler instances. onEvent maps each (category, type) pair
 * to a numeric message id and posts the event's fields as an Object[] to every handler that
 * accepts that id. Handlers depend on both the id and the position of each argument. Changing
 * either one breaks them silently, with no compile error.
 */
public class ImModule implements ImWatcher {

    /**
     * The single shared instance. It is created on the first getInstance call and is never
     * replaced or cleared.
     */
    private static ImModule obj = null;

    /**
     * A copy-on-write set. postMessage iterates a snapshot, so handlers added or removed during a
     * post do not disturb it and cause no ConcurrentModificationException. A handler that is
     * already present is not added again.
     */
    private CopyOnWriteArraySet<YYHandler> mHandlerSet;

    /**
     * Private, so getInstance is the only way to get an instance and all callers share one handler
     * set.
     */
    private ImModule() {
        mHandlerSet = new CopyOnWriteArraySet<YYHandler>();
    }

    /**
     * Creates the instance lazily on first use; every later call returns the same object.
     */
    protected static ImModule getInstance() {
        if (obj == null) {
            obj = new ImModule();
        }
        return obj;
    }

    /**
     * Adding a handler that is already in the set has no effect, so one handler never receives the
     * same post twice. The set accepts null, but postMessage calls a method on every element, so
     * only non-null handlers belong here.
     */
    protected void addHandler(YYHandler handler) {
        mHandlerSet.add(handler);
    }

    /**
     * Removing a handler that is not in the set does nothing. A post that has already taken its
     * snapshot may still deliver one more message to the removed handler.
     */
    protected void removeHandler(YYHandler handler) {
        mHandlerSet.remove(handler);
    }

    /**
     * The cast to Object[] makes argAny itself null, not a one-element array holding null.
     * Handlers therefore see m.obj == null for these ids, not an empty array.
     */
    public boolean postEmptyMessage(int messageId) {
        return postMessage(messageId, (Object[]) null);
    }

    /**
     * Sends messageId to each registered handler whose canHandleMessage accepts it. The arguments
     * are autoboxed into one Object[] placed in m.obj. Every handler that receives the message
     * gets the same array reference, so a handler that writes into it changes what the others
     * read. The method is synchronized on the instance, so posts from different threads never
     * interleave: all handlers receive one post before the next post begins. If no handler accepts
     * the id, the message is dropped, and the return value is true either way.
     */
    public synchronized boolean postMessage(int messageId, Object... argAny) {
        // The snapshot is taken when the loop starts, so a handler added during this loop does not
        // get this message.
        for (YYHandler handler : mHandlerSet) {
            if (handler.canHandleMessage(messageId)) {

                // Traces each delivered id, but only once ImModuleManager reports it is prepared.
                // Delivery itself does not depend on this check.
                if (ImModuleManager.isPrepared()) {
                    Logger.debugf("ImModuleTestLog", "message=%d", messageId);
                }

                // Each handler gets a fresh Message because an android.os.Message can be enqueued
                // only once. Reusing one Message across handlers would fail on the second send.
                final Message m = handler.obtainMessage();
                m.what = messageId;
                m.obj = argAny;
                handler.sendMessage(m);
            }
        }
        return true;
    }

    /**
     * Entry point for IM events. Dispatch is by category first, then by type. The same type number
     * means different events in different categories: type 100 is a ParamMessage in category 0 but
     * a Type100Event in category 100. Unknown categories and types are ignored. Each cast assumes
     * the concrete class matches the type number. A mismatch throws ClassCastException out of this
     * method, and nothing is posted for that event. Each post blocks while another thread holds
     * the postMessage lock.
     */
    @Override public void onEvent(ImMessage event) {
        // A null event is logged and dropped, and no handler is notified.
        if (event == null) {
            Logger.error("ImModule", "onEvent ProtoEvent = null");
            return;
        }

        final int category = event.getCategory();

        // Category 0 events post ids in the 30001 to 30008 range.
        if (category == 0) {
            final int type = event.getType();
            switch (type) {
                case 1: {
                    // code is autoboxed; handlers read it as ((Object[]) m.obj)[0].
                    postMessage(30001, ((SystemEvents.CodeMessage) event).code);
                    break;
                }
                case 2: {
                    // 30004, and 30006 below, carry no arguments, so m.obj is null for them.
                    postEmptyMessage(30004);
                    break;
                }
                case 3: {
                    SystemEvents.ConnMessage connMessage = (SystemEvents.ConnMessage) event;
                    new String(connMessage.account);
                    new String(connMessage.addr);
                    break;
                }
                case 8: {
                    postMessage(30002, ((SystemEvents.OffMessage) event).message);
                    break;
                }
                case 9: {
                    SystemEvents.PairMessage pairMessage = (SystemEvents.PairMessage) event;
                    postMessage(30005, pairMessage.aCode, pairMessage.bCode);
                    break;
                }
                case 11: {
                    SystemEvents.MultiMessage multiMessage = (SystemEvents.MultiMessage) event;
                    // The eight fields are posted in field order, so m.obj holds eight entries.
                    postMessage(30007,
                        multiMessage.number1,
                        multiMessage.number2,
                        multiMessage.number3,
                        multiMessage.number4,
                        multiMessage.number5,
                        multiMessage.number6,
                        multiMessage.number7,
                        multiMessage.number8);
                    break;
                }
                case 12:
                    // Log packs go only to StatsCollector; no handler message is posted for this
                    // type.
                    StatsCollector.report(((SystemEvents.LogPack) event).logStr);
                    break;
                case 100: {
                    // Handlers receive data after UidConverter.convert, not the raw field.
                    postMessage(30003, UidConverter.convert(((SystemEvents.ParamMessage) event).data));
                    break;
                }
                case 101: {
                    postEmptyMessage(30006);
                    break;
                }
                // Types 102 and 103 both post 30008 with one argument, so handlers cannot tell a
                // WaitMessage from a TextMessage by the id alone.
                case 102: {
                    postMessage(30008, ((SystemEvents.WaitMessage) event).message);
                    break;
                }
                case 103: {
                    postMessage(30008, ((SystemEvents.TextMessage) event).message);
                    break;
                }
                default:
                    break;
            }
        } else if (category == 100) {
            // Target ids mostly follow the source class: 41xxx for heartbeats and PeerProtocol,
            // 42xxx for ChannelProtocols, 43xxx for GroupProtocol, 44001 for the extension body
            // and 45001 for the resource table. Ids are not ordered by type number, and type 77 (a
            // PeerProtocol event) posts 42031. Look each id up in its case; it cannot be derived
            // from the type.
            final int type = event.getType();
            switch (type) {
                case 0: {
                    BaseProtocol.HeartbeatRequest heartbeatRequest = (BaseProtocol.HeartbeatRequest) event;
                    // The heartbeat request and response post the same two fields in the same
                    // order, under the separate ids 41001 and 41002.
                    postMessage(41001, heartbeatRequest.timeA, heartbeatRequest.timeB);
                    break;
                }
                case 1: {
                    BaseProtocol.HeartbeatResponse heartbeatResponse = (BaseProtocol.HeartbeatResponse) event;
                    postMessage(41002, heartbeatResponse.timeA, heartbeatResponse.timeB);
                    break;
                }
                case 3: {
                    ChannelProtocols.Type3Event type3Event = (ChannelProtocols.Type3Event) event;
                    postMessage(42001, type3Event.first, type3Event.second);
                    break;
                }
                case 4: {
                    ChannelProtocols.Type4Event type4Event = (ChannelProtocols.Type4Event) event;
                    postMessage(42003, type4Event.first, type4Event.second, type4Event.third);
                    break;
                }
                case 5: {
                    ChannelProtocols.Type5Event type5Event = (ChannelProtocols.Type5Event) event;
                    // Only the fields wrapped in UidConverter.convert reach handlers converted.
                    // Here first is converted, and second to fourth are posted as stored on the
                    // event.
                    postMessage(42007, UidConverter.convert(type5Event.first), type5Event.second, type5Event.third,
                        type5Event.fourth);
                    break;
                }
                case 7: {
                    ChannelProtocols.Type7Event type7Event = (ChannelProtocols.Type7Event) event;
                    postMessage(42005, type7Event.first, UidConverter.convert(type7Event.second), type7Event.third,
                        type7Event.fourth);
                    break;
                }
                case 8: {
                    ChannelProtocols.Type8Event type8Event = (ChannelProtocols.Type8Event) event;
                    postMessage(42009, UidConverter.convert(type8Event.first), type8Event.second, type8Event.third);
                    break;
                }
                case 9: {
                    ChannelProtocols.Type9Event type9Event = (ChannelProtocols.Type9Event) event;
                    postMessage(42011, UidConverter.convert(type9Event.first), type9Event.second, type9Event.third,
                        type9Event.fourth, type9Event.fifth, type9Event.sixth);
                    break;
                }
                case 10: {
                    ChannelProtocols.Type10Event type10Event = (ChannelProtocols.Type10Event) event;
                    postMessage(42027, type10Event.first, UidConverter.convert(type10Event.second), type10Event.third,
                        type10Event.fourth, type10Event.fifth, type10Event.sixth, type10Event.seventh);
                    break;
                }
                case 11: {
                    ChannelProtocols.Type11Event type11Event = (ChannelProtocols.Type11Event) event;
                    postMessage(42016, type11Event.first, UidConverter.convert(type11Event.second), type11Event.third,
                        type11Event.fourth, type11Event.fifth, type11Event.sixth);
                    break;
                }
                case 13: {
                    ChannelProtocols.Type13Event type13Event = (ChannelProtocols.Type13Event) event;
                    postMessage(42008, UidConverter.convert(type13Event.first), type13Event.second, type13Event.third,
                        type13Event.fourth);
                    break;
                }
                case 14: {
                    ChannelProtocols.Type14Event type14Event = (ChannelProtocols.Type14Event) event;
                    postMessage(42030, UidConverter.convert(type14Event.first), type14Event.second, type14Event.third);
                    break;
                }
                case 15: {
                    ChannelProtocols.Type15Event type15Event = (ChannelProtocols.Type15Event) event;
                    postMessage(42012, UidConverter.convert(type15Event.first), type15Event.second);
                    break;
                }
                case 16: {
                    ChannelProtocols.Type16Event type16Event = (ChannelProtocols.Type16Event) event;
                    postMessage(42029, UidConverter.convert(type16Event.first), type16Event.second, type16Event.third,
                        type16Event.fourth, type16Event.fifth);
                    break;
                }
                case 17: {
                    ChannelProtocols.Type17Event type17Event = (ChannelProtocols.Type17Event) event;
                    postMessage(42006, type17Event.first, type17Event.second, type17Event.third, type17Event.fourth);
                    break;
                }
                case 18: {
                    ChannelProtocols.Type18Event type18Event = (ChannelProtocols.Type18Event) event;
                    postMessage(42013, UidConverter.convert(type18Event.first), type18Event.second, type18Event.third);
                    break;
                }
                case 19: {
                    ChannelProtocols.Type19Event type19Event = (ChannelProtocols.Type19Event) event;
                    postMessage(42014, type19Event.first, UidConverter.convert(type19Event.second), type19Event.third,
                        type19Event.fourth);
                    break;
                }
                case 20: {
                    ChannelProtocols.Type20Event type20Event = (ChannelProtocols.Type20Event) event;
                    postMessage(42015, UidConverter.convert(type20Event.first), type20Event.second, type20Event.third);
                    break;
                }
                case 21: {
                    ChannelProtocols.Type21Event type21Event = (ChannelProtocols.Type21Event) event;
                    postMessage(42017, UidConverter.convert(type21Event.first), type21Event.second);
                    break;
                }
                case 22: {
                    ChannelProtocols.Type22Event type22Event = (ChannelProtocols.Type22Event) event;
                    postMessage(42028, UidConverter.convert(type22Event.first), type22Event.second, type22Event.third,
                        type22Event.fourth, type22Event.fifth);
                    break;
                }
                case 23: {
                    PeerProtocol.Type23Event type23Event = (PeerProtocol.Type23Event) event;
                    postMessage(41018, UidConverter.convert(type23Event.first), UidConverter.convert(type23Event.second),
                        type23Event.third);
                    break;
                }
                case 24: {
                    PeerProtocol.Type24Event type24Event = (PeerProtocol.Type24Event) event;
                    postMessage(41020, UidConverter.convert(type24Event.first), UidConverter.convert(type24Event.second),
                        UidConverter.convert(type24Event.third), UidConverter.convert(type24Event.fourth));
                    break;
                }
                case 28: {
                    // A single field still arrives wrapped: m.obj is a one-element Object[], never
                    // the bare value.
                    postMessage(42021, ((ChannelProtocols.Type28Event) event).first);
                    break;
                }
                case 29: {
                    postMessage(42020, ((ChannelProtocols.Type29Event) event).first);
                    break;
                }
                case 30: {
                    ChannelProtocols.Type30Event type30Event = (ChannelProtocols.Type30Event) event;
                    postMessage(42022, type30Event.first, type30Event.second, type30Event.third);
                    break;
                }
                case 31: {
                    ChannelProtocols.Type31Event type31Event = (ChannelProtocols.Type31Event) event;
                    postMessage(42023, type31Event.first, type31Event.second);
                    break;
                }
                case 33: {
                    ChannelProtocols.Type33Event type33Event = (ChannelProtocols.Type33Event) event;
                    postMessage(42024, type33Event.first, UidConverter.convert(type33Event.second), type33Event.third);
                    break;
                }
                case 34: {
                    ChannelProtocols.Type34Event type34Event = (ChannelProtocols.Type34Event) event;
                    postMessage(42010, UidConverter.convert(type34Event.first), type34Event.second);
                    break;
                }
                case 35: {
                    ChannelProtocols.Type35Event type35Event = (ChannelProtocols.Type35Event) event;
                    postMessage(42018, type35Event.first, type35Event.second, type35Event.third, type35Event.fourth,
                        type35Event.fifth);
                    break;
                }
                case 36: {
                    postMessage(42025, ((ChannelProtocols.Type36Event) event).first);
                    break;
                }
                case 38: {
                    postMessage(42019, ((ChannelProtocols.Type38Event) event).first);
                    break;
                }
                case 44: {
                    ChannelProtocols.Type44Event type44Event = (ChannelProtocols.Type44Event) event;
                    postMessage(42036, UidConverter.convert(type44Event.first), type44Event.second);
                    break;
                }
                case 45: {
                    postMessage(41015, ((PeerProtocol.Type45Event) event).first);
                    break;
                }
                case 46: {
                    GroupProtocol.Type46Event type46Event = (GroupProtocol.Type46Event) event;
                    postMessage(43008, type46Event.first, type46Event.second, type46Event.third,
                        UidConverter.convert(type46Event.fourth), type46Event.fifth, type46Event.sixth);
                    break;
                }
                case 47: {
                    postMessage(41014, ((PeerProtocol.Type47Event) event).first);
                    break;
                }
                case 48: {
                    PeerProtocol.Type48Event type48Event = (PeerProtocol.Type48Event) event;
                    postMessage(41011, type48Event.first, type48Event.second, type48Event.third, type48Event.fourth,
                        type48Event.fifth);
                    break;
                }
                case 49: {
                    PeerProtocol.Type49Event type49Event = (PeerProtocol.Type49Event) event;
                    postMessage(41035, type49Event.first, type49Event.second, type49Event.third, type49Event.fourth,
                        type49Event.fifth);
                    break;
                }
                case 50: {
                    PeerProtocol.Type50Event type50Event = (PeerProtocol.Type50Event) event;
                    postMessage(41004, type50Event.first, type50Event.second, UidConverter.convert(type50Event.third),
                        type50Event.fourth, type50Event.fifth);
                    break;
                }
                case 51: {
                    PeerProtocol.Type51Event type51Event = (PeerProtocol.Type51Event) event;
                    // Type 51 posts twice. 41003 leaves out third and carries {first, second,
                    // fourth, fifth, sixth}. 41038 carries all six fields in field order. For this
                    // event, every handler is sent 41003 before any handler is sent 41038.
                    postMessage(41003, type51Event.first, type51Event.second, type51Event.fourth, type51Event.fifth,
                        type51Event.sixth);
                    postMessage(41038, type51Event.first, type51Event.second, type51Event.third, type51Event.fourth,
                        type51Event.fifth, type51Event.sixth);
                    break;
                }
                case 52: {
                    PeerProtocol.Type52Event type52Event = (PeerProtocol.Type52Event) event;
                    postMessage(41012, type52Event.first, type52Event.second, type52Event.third, type52Event.fourth);
                    break;
                }
                case 53: {
                    PeerProtocol.Type53Event type53Event = (PeerProtocol.Type53Event) event;
                    // Like type 51, this type posts two ids. The nested seventh is flattened into
                    // separate arguments. 41006 takes its first three fields, nine arguments in
                    // all, and 41039 adds seventh.fourth for ten. seventh is dereferenced while
                    // the first argument list is built, so a null seventh throws before either id
                    // is sent.
                    postMessage(41006, UidConverter.convert(type53Event.first), type53Event.second, type53Event.third,
                        type53Event.fourth, type53Event.fifth, type53Event.sixth, type53Event.seventh.first,
                        type53Event.seventh.second, type53Event.seventh.third);
                    postMessage(41039, UidConverter.convert(type53Event.first), type53Event.second, type53Event.third,
                        type53Event.fourth, type53Event.fifth, type53Event.sixth, type53Event.seventh.first,
                        type53Event.seventh.second, type53Event.seventh.third, type53Event.seventh.fourth);
                    break;
                }
                case 54: {
                    PeerProtocol.Type54Event type54Event = (PeerProtocol.Type54Event) event;
                    postMessage(41005, type54Event.first, type54Event.second, UidConverter.convert(type54Event.third));
                    break;
                }
                case 56: {
                    PeerProtocol.Type56Event type56Event = (PeerProtocol.Type56Event) event;
                    postMessage(41013, type56Event.first, type56Event.second, type56Event.third, type56Event.fourth);
                    break;
                }
                case 57: {
                    PeerProtocol.Type57Event type57Event = (PeerProtocol.Type57Event) event;
                    postMessage(41016, type57Event.first, type57Event.second, type57Event.third, type57Event.fourth);
                    break;
                }
                case 58: {
                    PeerProtocol.Type58Event type58Event = (PeerProtocol.Type58Event) event;
                    postMessage(41017, type58Event.first, type58Event.second, type58Event.third);
                    break;
                }
                case 59: {
                    postMessage(43017, ((GroupProtocol.Type59Event) event).first);
                    break;
                }
                case 60: {
                    postMessage(43004, ((GroupProtocol.Type60Event) event).first);
                    break;
                }
                case 61: {
                    postMessage(43018, ((GroupProtocol.Type61Event) event).first);
                    break;
                }
                case 62: {
                    postMessage(43019, ((GroupProtocol.Type62Event) event).first);
                    break;
                }
                case 63: {
                    GroupProtocol.Type63Event type63Event = (GroupProtocol.Type63Event) event;
                    postMessage(43003, type63Event.first, type63Event.second, type63Event.third, type63Event.fourth);
                    break;
                }
                case 64: {
                    postMessage(43006, ((GroupProtocol.Type64Event) event).first);
                    break;
                }
                case 65: {
                    GroupProtocol.Type65Event type65Event = (GroupProtocol.Type65Event) event;
                    // The null check guards only the logging loop. 43001 is still posted with
                    // first as it is, so handlers can receive null in slot 0. Each map value is
                    // cast to ImTypes.GroupInfo to read its name, and any other value type throws
                    // ClassCastException before 43001 is posted.
                    if (type65Event.first != null) {
                        for (Map.Entry entry : type65Event.first.entrySet()) {
                            ImLog.info("gid=%d, name=%s", entry.getKey(),
                                ((ImTypes.GroupInfo) entry.getValue()).name);
                        }
                    }
                    postMessage(43001, type65Event.first);
                    break;
                }
                case 66: {
                    postMessage(43020, ((GroupProtocol.Type66Event) event).first);
                    break;
                }
                case 67: {
                    GroupProtocol.Type67Event type67Event = (GroupProtocol.Type67Event) event;
                    postMessage(43007, type67Event.first, type67Event.second);
                    break;
                }
                case 68: {
                    GroupProtocol.Type68Event type68Event = (GroupProtocol.Type68Event) event;
                    postMessage(43005, type68Event.first, type68Event.second);
                    break;
                }
                case 69: {
                    postMessage(43021, ((GroupProtocol.Type69Event) event).first);
                    break;
                }
                case 70: {
                    GroupProtocol.Type70Event type70Event = (GroupProtocol.Type70Event) event;
                    postMessage(43022, type70Event.first, type70Event.second);
                    break;
                }
                case 71: {
                    GroupProtocol.Type71Event type71Event = (GroupProtocol.Type71Event) event;
                    postMessage(43002, type71Event.first, UidConverter.convert(type71Event.second), type71Event.third,
                        type71Event.fourth, UidConverter.convert(type71Event.fifth), type71Event.sixth);
                    break;
                }
                case 72: {
                    GroupProtocol.Type72Event type72Event = (GroupProtocol.Type72Event) event;
                    postMessage(43014, type72Event.first, type72Event.second, type72Event.third, type72Event.fourth,
                        type72Event.fifth, type72Event.sixth);
                    break;
                }
                case 73: {
                    PeerProtocol.Type73Event type73Event = (PeerProtocol.Type73Event) event;
                    postMessage(41007, UidConverter.convert(type73Event.first), UidConverter.convert(type73Event.second),
                        type73Event.third, type73Event.fourth, type73Event.fifth,
                        UidConverter.convert(type73Event.sixth), UidConverter.convert(type73Event.seventh));
                    break;
                }
                case 74: {
                    PeerProtocol.Type74Event type74Event = (PeerProtocol.Type74Event) event;
                    postMessage(41008, UidConverter.convert(type74Event.first), UidConverter.convert(type74Event.second));
                    break;
                }
                case 75: {
                    PeerProtocol.Type75Event type75Event = (PeerProtocol.Type75Event) event;
                    postMessage(41009, UidConverter.convert(type75Event.first), UidConverter.convert(type75Event.second),
                        type75Event.third);
                    break;
                }
                case 76: {
                    PeerProtocol.Type76Event type76Event = (PeerProtocol.Type76Event) event;
                    postMessage(41010, UidConverter.convert(type76Event.first), UidConverter.convert(type76Event.second),
                        type76Event.third, type76Event.fourth);
                    break;
                }
                case 77: {
                    PeerProtocol.Type77Event type77Event = (PeerProtocol.Type77Event) event;
                    postMessage(42031, UidConverter.convert(type77Event.first), UidConverter.convert(type77Event.second));
                    break;
                }
                case 79: {
                    ChannelProtocols.Type79Event type79Event = (ChannelProtocols.Type79Event) event;
                    postMessage(42049, UidConverter.convert(type79Event.first), type79Event.second);
                    break;
                }
                case 80: {
                    GroupProtocol.Type80Event type80Event = (GroupProtocol.Type80Event) event;
                    postMessage(43009, type80Event.first, type80Event.second, type80Event.third,
                        UidConverter.convert(type80Event.fourth), type80Event.fifth, type80Event.sixth,
                        type80Event.seventh, type80Event.eighth, type80Event.ninth);
                    break;
                }
                case 81: {
                    GroupProtocol.Type81Event type81Event = (GroupProtocol.Type81Event) event;
                    postMessage(43010, type81Event.first, type81Event.second, UidConverter.convert(type81Event.third),
                        type81Event.fourth, type81Event.fifth);
                    break;
                }
                case 82: {
                    GroupProtocol.Type82Event type82Event = (GroupProtocol.Type82Event) event;
                    postMessage(43011, type82Event.first, type82Event.second, UidConverter.convert(type82Event.third),
                        UidConverter.convert(type82Event.fourth), type82Event.fifth, type82Event.sixth);
                    break;
                }
                case 83: {
                    GroupProtocol.Type83Event type83Event = (GroupProtocol.Type83Event) event;
                    postMessage(43012, type83Event.first, type83Event.second, type83Event.third,
                        UidConverter.convert(type83Event.fourth), type83Event.fifth);
                    break;
                }
                case 84: {
                    GroupProtocol.Type84Event type84Event = (GroupProtocol.Type84Event) event;
                    postMessage(43013, type84Event.first, type84Event.second, type84Event.third,
                        UidConverter.convert(type84Event.fourth), type84Event.fifth);
                    break;
                }
                case 85: {
                    GroupProtocol.Type85Event type85Event = (GroupProtocol.Type85Event) event;
                    postMessage(43015, UidConverter.convert(type85Event.first), type85Event.second, type85Event.third,
                        type85Event.fourth, type85Event.fifth);
                    break;
                }
                case 86: {
                    GroupProtocol.Type86Event type86Event = (GroupProtocol.Type86Event) event;
                    postMessage(43016, UidConverter.convert(type86Event.first), type86Event.second, type86Event.third);
                    break;
                }
                case 87: {
                    GroupProtocol.Type87Event type87Event = (GroupProtocol.Type87Event) event;
                    postMessage(43023, type87Event.first, type87Event.second, type87Event.third,
                        UidConverter.convert(type87Event.fourth));
                    break;
                }
                case 88: {
                    GroupProtocol.Type88Event type88Event = (GroupProtocol.Type88Event) event;
                    postMessage(43024, type88Event.first, type88Event.second, type88Event.third,
                        UidConverter.convert(type88Event.fourth));
                    break;
                }
                case 89: {
                    GroupProtocol.Type89Event type89Event = (GroupProtocol.Type89Event) event;
                    postMessage(43025, type89Event.first, type89Event.second);
                    break;
                }
                case 90: {
                    GroupProtocol.Type90Event type90Event = (GroupProtocol.Type90Event) event;
                    postMessage(43026, type90Event.first, type90Event.second, UidConverter.convert(type90Event.third),
                        UidConverter.convert(type90Event.fourth), type90Event.fifth, type90Event.sixth,
                        type90Event.seventh, type90Event.eighth);
                    break;
                }
                case 91: {
                    GroupProtocol.Type91Event type91Event = (GroupProtocol.Type91Event) event;
                    postMessage(43027, type91Event.first, type91Event.second, type91Event.third,
                        UidConverter.convert(type91Event.fourth), UidConverter.convert(type91Event.fifth),
                        type91Event.sixth, type91Event.seventh);
                    break;
                }
                case 92: {
                    PeerProtocol.Type92Event type92Event = (PeerProtocol.Type92Event) event;
                    postMessage(41019, type92Event.first, type92Event.second);
                    break;
                }
                case 93: {
                    GroupProtocol.Type93Event type93Event = (GroupProtocol.Type93Event) event;
                    postMessage(43028, type93Event.first, type93Event.second, type93Event.third, type93Event.fourth,
                        UidConverter.convert(type93Event.fifth), UidConverter.convert(type93Event.sixth),
                        type93Event.seventh);
                    break;
                }
                case 94: {
                    GroupProtocol.Type94Event type94Event = (GroupProtocol.Type94Event) event;
                    postMessage(43029, type94Event.first, type94Event.second);
                    break;
                }
                case 95: {
                    GroupProtocol.Type95Event type95Event = (GroupProtocol.Type95Event) event;
                    postMessage(43030, type95Event.first, UidConverter.convert(type95Event.second), type95Event.third);
                    break;
                }
                case 96: {
                    GroupProtocol.Type96Event type96Event = (GroupProtocol.Type96Event) event;
                    postMessage(43031, type96Event.first, type96Event.second, UidConverter.convert(type96Event.third),
                        type96Event.fourth);
                    break;
                }
                case 97: {
                    GroupProtocol.Type97Event type97Event = (GroupProtocol.Type97Event) event;
                    postMessage(43032, type97Event.first, UidConverter.convert(type97Event.second),
                        UidConverter.convert(type97Event.third), type97Event.fourth, type97Event.fifth,
                        type97Event.sixth);
                    break;
                }
                case 98: {
                    GroupProtocol.Type98Event type98Event = (GroupProtocol.Type98Event) event;
                    postMessage(43033, type98Event.first, type98Event.second, UidConverter.convert(type98Event.third),
                        UidConverter.convert(type98Event.fourth));
                    break;
                }
                case 99: {
                    GroupProtocol.Type99Event type99Event = (GroupProtocol.Type99Event) event;
                    postMessage(43034, type99Event.first, type99Event.second, type99Event.third);
                    break;
                }
                case 100: {
                    GroupProtocol.Type100Event type100Event = (GroupProtocol.Type100Event) event;
                    postMessage(43035, type100Event.first, type100Event.second, type100Event.third);
                    break;
                }
                case 101: {
                    GroupProtocol.Type101Event type101Event = (GroupProtocol.Type101Event) event;
                    postMessage(43036, type101Event.first, UidConverter.convert(type101Event.second), type101Event.third);
                    break;
                }
                case 103: {
                    GroupProtocol.Type103Event type103Event = (GroupProtocol.Type103Event) event;
                    postMessage(43037, type103Event.first, type103Event.second, UidConverter.convert(type103Event.third),
                        type103Event.fourth, type103Event.fifth, type103Event.sixth, type103Event.seventh,
                        type103Event.eighth, type103Event.ninth, type103Event.tenth);
                    break;
                }
                case 104: {
                    GroupProtocol.Type104Event type104Event = (GroupProtocol.Type104Event) event;
                    postMessage(43038, type104Event.first, UidConverter.convert(type104Event.second), type104Event.third,
                        type104Event.fourth, type104Event.fifth, type104Event.sixth, type104Event.seventh,
                        type104Event.eighth, type104Event.ninth);
                    break;
                }
                case 105: {
                    GroupProtocol.Type105Event type105Event = (GroupProtocol.Type105Event) event;
                    postMessage(43039, type105Event.first, type105Event.second);
                    break;
                }
                case 106: {
                    GroupProtocol.Type106Event type106Event = (GroupProtocol.Type106Event) event;
                    postMessage(43040, type106Event.first, type106Event.second, type106Event.third, type106Event.fourth);
                    break;
                }
                case 107: {
                    GroupProtocol.Type107Event type107Event = (GroupProtocol.Type107Event) event;
                    postMessage(43041, type107Event.first, type107Event.second, type107Event.third, type107Event.fourth);
                    break;
                }
                case 108: {
                    GroupProtocol.Type108Event type108Event = (GroupProtocol.Type108Event) event;
                    postMessage(43042, type108Event.first, type108Event.second, UidConverter.convert(type108Event.third));
                    break;
                }
                case 109: {
                    GroupProtocol.Type109Event type109Event = (GroupProtocol.Type109Event) event;
                    // The argument order differs from the field order: fourth comes first, then
                    // first, second, converted third and converted fifth. With fields a, b, c, d,
                    // e the array is {d, a, b, convert(c), convert(e)}. Handlers read by position,
                    // so this order must be kept. Types 110 to 112 and 147 to 150 use the same
                    // layout.
                    postMessage(43043, type109Event.fourth, type109Event.first, type109Event.second,
                        UidConverter.convert(type109Event.third), UidConverter.convert(type109Event.fifth));
                    break;
                }
                case 110: {
                    GroupProtocol.Type110Event type110Event = (GroupProtocol.Type110Event) event;
                    postMessage(43044, type110Event.fourth, type110Event.first, type110Event.second,
                        UidConverter.convert(type110Event.third), UidConverter.convert(type110Event.fifth));
                    break;
                }
                case 111: {
                    GroupProtocol.Type111Event type111Event = (GroupProtocol.Type111Event) event;
                    postMessage(43045, type111Event.fourth, type111Event.first, type111Event.second,
                        UidConverter.convert(type111Event.third), UidConverter.convert(type111Event.fifth));
                    break;
                }
                case 112: {
                    GroupProtocol.Type112Event type112Event = (GroupProtocol.Type112Event) event;
                    postMessage(43046, type112Event.fourth, type112Event.first, type112Event.second,
                        UidConverter.convert(type112Event.third), UidConverter.convert(type112Event.fifth));
                    break;
                }
                case 113: {
                    GroupProtocol.Type113Event type113Event = (GroupProtocol.Type113Event) event;
                    postMessage(43047, type113Event.first, type113Event.second, type113Event.third);
                    break;
                }
                case 114: {
                    GroupProtocol.Type114Event type114Event = (GroupProtocol.Type114Event) event;
                    // Fourth leads and fifth is not posted at all. The array is {fourth, first,
                    // second, third, ninth, tenth, sixth, seventh, eighth}: nine entries taken
                    // from ten fields. Type 138 (43066) uses the same layout.
                    postMessage(43048, type114Event.fourth, type114Event.first, type114Event.second, type114Event.third,
                        type114Event.ninth, type114Event.tenth, type114Event.sixth, type114Event.seventh,
                        type114Event.eighth);
                    break;
                }
                case 115: {
                    GroupProtocol.Type115Event type115Event = (GroupProtocol.Type115Event) event;
                    postMessage(43049, type115Event.first, type115Event.second, type115Event.third,
                        UidConverter.convert(type115Event.fourth));
                    break;
                }
                case 116: {
                    postMessage(43050, ((GroupProtocol.Type116Event) event).first);
                    break;
                }
                case 117: {
                    GroupProtocol.Type117Event type117Event = (GroupProtocol.Type117Event) event;
                    postMessage(43051, type117Event.first, type117Event.second, type117Event.third, type117Event.fourth);
                    break;
                }
                case 118: {
                    GroupProtocol.Type118Event type118Event = (GroupProtocol.Type118Event) event;
                    postMessage(43052, type118Event.first, type118Event.second, type118Event.third, type118Event.fourth);
                    break;
                }
                case 119: {
                    GroupProtocol.Type119Event type119Event = (GroupProtocol.Type119Event) event;
                    // second is not posted, so handlers of 43053 get two entries: first and third.
                    postMessage(43053, type119Event.first, type119Event.third);
                    break;
                }
                case 120: {
                    GroupProtocol.Type120Event type120Event = (GroupProtocol.Type120Event) event;
                    postMessage(43054, type120Event.first, type120Event.second, type120Event.third,
                        UidConverter.convert(type120Event.fourth), type120Event.fifth, type120Event.sixth,
                        type120Event.seventh);
                    break;
                }
                case 121: {
                    GroupProtocol.Type121Event type121Event = (GroupProtocol.Type121Event) event;
                    postMessage(43055, type121Event.first, type121Event.second, type121Event.third,
                        UidConverter.convert(type121Event.fourth), type121Event.fifth, type121Event.sixth,
                        type121Event.seventh);
                    break;
                }
                case 122: {
                    GroupProtocol.Type122Event type122Event = (GroupProtocol.Type122Event) event;
                    postMessage(43056, type122Event.first, type122Event.second, type122Event.third, type122Event.fourth,
                        type122Event.fifth);
                    break;
                }
                case 123: {
                    GroupProtocol.Type123Event type123Event = (GroupProtocol.Type123Event) event;
                    postMessage(43057, type123Event.first, type123Event.second, UidConverter.convert(type123Event.third),
                        UidConverter.convert(type123Event.fourth));
                    break;
                }
                case 130: {
                    GroupProtocol.Type130Event type130Event = (GroupProtocol.Type130Event) event;
                    postMessage(43058, type130Event.first, type130Event.second, type130Event.third,
                        UidConverter.convert(type130Event.fourth));
                    break;
                }
                case 131: {
                    GroupProtocol.Type131Event type131Event = (GroupProtocol.Type131Event) event;
                    postMessage(43059, type131Event.first, UidConverter.convert(type131Event.second), type131Event.third);
                    break;
                }
                case 132: {
                    GroupProtocol.Type132Event type132Event = (GroupProtocol.Type132Event) event;
                    postMessage(43060, type132Event.first, UidConverter.convert(type132Event.second), type132Event.third,
                        type132Event.fourth, UidConverter.convert(type132Event.fifth), type132Event.sixth);
                    break;
                }
                case 133: {
                    GroupProtocol.Type133Event type133Event = (GroupProtocol.Type133Event) event;
                    postMessage(43061, type133Event.first, type133Event.second, type133Event.third, type133Event.fourth,
                        UidConverter.convert(type133Event.fifth), UidConverter.convert(type133Event.sixth),
                        type133Event.seventh);
                    break;
                }
                case 134: {
                    GroupProtocol.Type134Event type134Event = (GroupProtocol.Type134Event) event;
                    postMessage(43062, type134Event.first, type134Event.second, UidConverter.convert(type134Event.third),
                        UidConverter.convert(type134Event.fourth));
                    break;
                }
                case 135: {
                    GroupProtocol.Type135Event type135Event = (GroupProtocol.Type135Event) event;
                    postMessage(43063, type135Event.first, type135Event.second, UidConverter.convert(type135Event.third),
                        UidConverter.convert(type135Event.fourth), type135Event.fifth, type135Event.sixth);
                    break;
                }
                case 136: {
                    GroupProtocol.Type136Event type136Event = (GroupProtocol.Type136Event) event;
                    postMessage(43064, type136Event.first, type136Event.second, type136Event.third,
                        UidConverter.convert(type136Event.fourth), UidConverter.convert(type136Event.fifth),
                        type136Event.sixth, type136Event.seventh);
                    break;
                }
                case 137: {
                    GroupProtocol.Type137Event type137Event = (GroupProtocol.Type137Event) event;
                    postMessage(43065, type137Event.first, type137Event.second, UidConverter.convert(type137Event.third),
                        UidConverter.convert(type137Event.fourth));
                    break;
                }
                case 138: {
                    GroupProtocol.Type138Event type138Event = (GroupProtocol.Type138Event) event;
                    postMessage(43066, type138Event.fourth, type138Event.first, type138Event.second, type138Event.third,
                        type138Event.ninth, type138Event.tenth, type138Event.sixth, type138Event.seventh,
                        type138Event.eighth);
                    break;
                }
                case 139: {
                    GroupProtocol.Type139Event type139Event = (GroupProtocol.Type139Event) event;
                    postMessage(43067, type139Event.first, type139Event.second, type139Event.third, type139Event.fourth,
                        type139Event.fifth, type139Event.sixth, type139Event.seventh, type139Event.eighth,
                        type139Event.ninth);
                    break;
                }
                case 140: {
                    GroupProtocol.Type140Event type140Event = (GroupProtocol.Type140Event) event;
                    postMessage(43068, type140Event.first, type140Event.second, type140Event.third, type140Event.fourth,
                        type140Event.fifth);
                    break;
                }
                case 141: {
                    GroupProtocol.Type141Event type141Event = (GroupProtocol.Type141Event) event;
                    postMessage(43069, type141Event.first, type141Event.second, UidConverter.convert(type141Event.third),
                        UidConverter.convert(type141Event.fourth), type141Event.fifth, type141Event.sixth,
                        type141Event.seventh, type141Event.eighth);
                    break;
                }
                case 142: {
                    GroupProtocol.Type142Event type142Event = (GroupProtocol.Type142Event) event;
                    postMessage(43070, type142Event.first, UidConverter.convert(type142Event.second),
                        UidConverter.convert(type142Event.third), type142Event.fourth, type142Event.fifth,
                        type142Event.sixth);
                    break;
                }
                case 143: {
                    GroupProtocol.Type143Event type143Event = (GroupProtocol.Type143Event) event;
                    postMessage(43071, type143Event.first, type143Event.second, type143Event.third,
                        UidConverter.convert(type143Event.fourth), type143Event.fifth);
                    break;
                }
                case 144: {
                    GroupProtocol.Type144Event type144Event = (GroupProtocol.Type144Event) event;
                    postMessage(43072, type144Event.first, type144Event.second, UidConverter.convert(type144Event.third),
                        UidConverter.convert(type144Event.fourth), type144Event.fifth);
                    break;
                }
                case 145: {
                    GroupProtocol.Type145Event type145Event = (GroupProtocol.Type145Event) event;
                    postMessage(43073, type145Event.first, type145Event.second, UidConverter.convert(type145Event.third),
                        UidConverter.convert(type145Event.fourth), type145Event.fifth);
                    break;
                }
                case 146: {
                    GroupProtocol.Type146Event type146Event = (GroupProtocol.Type146Event) event;
                    postMessage(43077, type146Event.first, type146Event.second, type146Event.third,
                        UidConverter.convert(type146Event.fourth), type146Event.fifth);
                    break;
                }
                case 147: {
                    GroupProtocol.Type147Event type147Event = (GroupProtocol.Type147Event) event;
                    postMessage(43078, type147Event.fourth, type147Event.first, type147Event.second,
                        UidConverter.convert(type147Event.third), UidConverter.convert(type147Event.fifth));
                    break;
                }
                case 148: {
                    GroupProtocol.Type148Event type148Event = (GroupProtocol.Type148Event) event;
                    postMessage(43079, type148Event.fourth, type148Event.first, type148Event.second,
                        UidConverter.convert(type148Event.third), UidConverter.convert(type148Event.fifth));
                    break;
                }
                case 149: {
                    GroupProtocol.Type149Event type149Event = (GroupProtocol.Type149Event) event;
                    postMessage(43080, type149Event.fourth, type149Event.first, type149Event.second,
                        UidConverter.convert(type149Event.third), UidConverter.convert(type149Event.fifth));
                    break;
                }
                case 150: {
                    GroupProtocol.Type150Event type150Event = (GroupProtocol.Type150Event) event;
                    postMessage(43081, type150Event.fourth, type150Event.first, type150Event.second,
                        UidConverter.convert(type150Event.third), UidConverter.convert(type150Event.fifth));
                    break;
                }
                case 151: {
                    GroupProtocol.Type151Event type151Event = (GroupProtocol.Type151Event) event;
                    postMessage(43100, type151Event.first, type151Event.second, type151Event.third);
                    break;
                }
                case 160: {
                    GroupProtocol.Type160Event type160Event = (GroupProtocol.Type160Event) event;
                    postMessage(43082, type160Event.first, type160Event.second, type160Event.third, type160Event.fourth,
                        type160Event.fifth);
                    break;
                }
                case 161: {
                    GroupProtocol.Type161Event type161Event = (GroupProtocol.Type161Event) event;
                    postMessage(43083, type161Event.first, type161Event.second, UidConverter.convert(type161Event.third));
                    break;
                }
                case 162: {
                    GroupProtocol.Type162Event type162Event = (GroupProtocol.Type162Event) event;
                    postMessage(43084, type162Event.first, type162Event.second, type162Event.third, type162Event.fourth,
                        type162Event.fifth, type162Event.sixth);
                    break;
                }
                case 163: {
                    GroupProtocol.Type163Event type163Event = (GroupProtocol.Type163Event) event;
                    // third is placed first, giving {third, first, second, fourth, fifth}.
                    postMessage(43086, type163Event.third, type163Event.first, type163Event.second, type163Event.fourth,
                        type163Event.fifth);
                    break;
                }
                case 180: {
                    postMessage(43074, ((GroupProtocol.Type180Event) event).first);
                    break;
                }
                case 181: {
                    postMessage(43075, ((GroupProtocol.Type181Event) event).first);
                    break;
                }
                case 182: {
                    GroupProtocol.Type182Event type182Event = (GroupProtocol.Type182Event) event;
                    postMessage(43076, type182Event.first, type182Event.second, UidConverter.convert(type182Event.third),
                        type182Event.fourth, type182Event.fifth);
                    break;
                }
                case 183: {
                    postMessage(43085, ((GroupProtocol.Type183Event) event).first);
                    break;
                }
                case 184: {
                    GroupProtocol.Type184Event type184Event = (GroupProtocol.Type184Event) event;
                    postMessage(43087, type184Event.first, type184Event.second, type184Event.third);
                    break;
                }
                case 185: {
                    GroupProtocol.Type185Event type185Event = (GroupProtocol.Type185Event) event;
                    postMessage(43088, type185Event.first, type185Event.second, type185Event.third, type185Event.fourth,
                        type185Event.fifth, type185Event.sixth);
                    break;
                }
                case 186: {
                    GroupProtocol.Type186Event type186Event = (GroupProtocol.Type186Event) event;
                    // fourth leads, giving {fourth, first, second, third, fifth}. Type 187 (43090)
                    // uses the same layout.
                    postMessage(43089, type186Event.fourth, type186Event.first, type186Event.second, type186Event.third,
                        type186Event.fifth);
                    break;
                }
                case 187: {
                    GroupProtocol.Type187Event type187Event = (GroupProtocol.Type187Event) event;
                    postMessage(43090, type187Event.fourth, type187Event.first, type187Event.second, type187Event.third,
                        type187Event.fifth);
                    break;
                }
                case 188: {
                    GroupProtocol.Type188Event type188Event = (GroupProtocol.Type188Event) event;
                    postMessage(43091, type188Event.first, type188Event.second, type188Event.third, type188Event.fourth,
                        type188Event.fifth);
                    break;
                }
                case 189: {
                    GroupProtocol.Type189Event type189Event = (GroupProtocol.Type189Event) event;
                    postMessage(43092, type189Event.first, type189Event.second, type189Event.third, type189Event.fourth,
                        type189Event.fifth, type189Event.sixth, type189Event.seventh, type189Event.eighth);
                    break;
                }
                case 190: {
                    GroupProtocol.Type190Event type190Event = (GroupProtocol.Type190Event) event;
                    postMessage(43093, type190Event.first, type190Event.second, type190Event.third, type190Event.fourth,
                        type190Event.fifth, type190Event.sixth, type190Event.seventh);
                    break;
                }
                case 191: {
                    GroupProtocol.Type191Event type191Event = (GroupProtocol.Type191Event) event;
                    postMessage(43094, type191Event.first, type191Event.second, type191Event.third, type191Event.fourth,
                        type191Event.fifth, type191Event.sixth, type191Event.seventh, type191Event.eighth);
                    break;
                }
                case 192: {
                    GroupProtocol.Type192Event type192Event = (GroupProtocol.Type192Event) event;
                    postMessage(43095, type192Event.first, type192Event.second, UidConverter.convert(type192Event.third),
                        type192Event.fourth, UidConverter.convert(type192Event.fifth));
                    break;
                }
                case 193: {
                    GroupProtocol.Type193Event type193Event = (GroupProtocol.Type193Event) event;
                    postMessage(43096, type193Event.first, type193Event.second, type193Event.third, type193Event.fourth,
                        type193Event.fifth, type193Event.sixth, type193Event.seventh);
                    break;
                }
                case 194: {
                    GroupProtocol.Type194Event type194Event = (GroupProtocol.Type194Event) event;
                    postMessage(43097, type194Event.first, type194Event.second, UidConverter.convert(type194Event.third),
                        type194Event.fourth);
                    break;
                }
                case 195: {
                    GroupProtocol.Type195Event type195Event = (GroupProtocol.Type195Event) event;
                    postMessage(43098, type195Event.first, type195Event.second, type195Event.third,
                        UidConverter.convert(type195Event.fourth), type195Event.fifth);
                    break;
                }
                case 196: {
                    PeerProtocol.Type196Event type196Event = (PeerProtocol.Type196Event) event;
                    postMessage(41022, UidConverter.convert(type196Event.first), UidConverter.convert(type196Event.second),
                        type196Event.third, type196Event.fourth);
                    break;
                }
                case 197: {
                    PeerProtocol.Type197Event type197Event = (PeerProtocol.Type197Event) event;
                    postMessage(41021, UidConverter.convert(type197Event.first), UidConverter.convert(type197Event.second),
                        type197Event.third);
                    break;
                }
                case 202: {
                    ChannelProtocols.Type202Event type202Event = (ChannelProtocols.Type202Event) event;
                    postMessage(42032, type202Event.first, type202Event.second);
                    break;
                }
                case 203: {
                    ChannelProtocols.Type203Event type203Event = (ChannelProtocols.Type203Event) event;
                    postMessage(42033, type203Event.first, type203Event.second);
                    break;
                }
                case 204: {
                    ChannelProtocols.Type204Event type204Event = (ChannelProtocols.Type204Event) event;
                    postMessage(42034, type204Event.first, type204Event.second);
                    break;
                }
                case 205: {
                    ChannelProtocols.Type205Event type205Event = (ChannelProtocols.Type205Event) event;
                    // second is not posted, so 42035 carries only first and third.
                    postMessage(42035, type205Event.first, type205Event.third);
                    break;
                }
                case 210: {
                    PeerProtocol.Type210Event type210Event = (PeerProtocol.Type210Event) event;
                    postMessage(41023, UidConverter.convert(type210Event.first), UidConverter.convert(type210Event.second),
                        type210Event.third, type210Event.fourth);
                    break;
                }
                case 211: {
                    PeerProtocol.Type211Event type211Event = (PeerProtocol.Type211Event) event;
                    postMessage(41024, UidConverter.convert(type211Event.first), UidConverter.convert(type211Event.second),
                        type211Event.third, type211Event.fourth);
                    break;
                }
                case 212: {
                    PeerProtocol.Type212Event type212Event = (PeerProtocol.Type212Event) event;
                    postMessage(41025, type212Event.first, type212Event.second, type212Event.third);
                    break;
                }
                case 250: {
                    ChannelProtocols.Type250Event type250Event = (ChannelProtocols.Type250Event) event;
                    postMessage(42046, type250Event.first, type250Event.second);
                    break;
                }
                case 251: {
                    ChannelProtocols.Type251Event type251Event = (ChannelProtocols.Type251Event) event;
                    postMessage(42047, type251Event.first, type251Event.second, type251Event.third);
                    break;
                }
                case 252: {
                    ChannelProtocols.Type252Event type252Event = (ChannelProtocols.Type252Event) event;
                    postMessage(42048, type252Event.first, type252Event.second);
                    break;
                }
                case 253: {
                    ChannelProtocols.Type253Event type253Event = (ChannelProtocols.Type253Event) event;
                    postMessage(42050, type253Event.first, type253Event.second, type253Event.third, type253Event.fourth);
                    break;
                }
                case 254: {
                    postMessage(42051, ((ChannelProtocols.Type254Event) event).first);
                    break;
                }
                case 255: {
                    ChannelProtocols.Type255Event type255Event = (ChannelProtocols.Type255Event) event;
                    postMessage(42052, type255Event.first, type255Event.second, type255Event.third, type255Event.fourth);
                    break;
                }
                case 256: {
                    ChannelProtocols.Type256Event type256Event = (ChannelProtocols.Type256Event) event;
                    postMessage(42053, type256Event.first, type256Event.second);
                    break;
                }
                case 257: {
                    ChannelProtocols.Type257Event type257Event = (ChannelProtocols.Type257Event) event;
                    postMessage(42054, type257Event.first, type257Event.second, type257Event.third);
                    break;
                }
                case 258: {
                    ChannelProtocols.Type258Event type258Event = (ChannelProtocols.Type258Event) event;
                    postMessage(42055, type258Event.first, type258Event.second);
                    break;
                }
                case 259: {
                    ChannelProtocols.Type259Event type259Event = (ChannelProtocols.Type259Event) event;
                    // first and second are swapped in the array. Type 260 (42057) does the same
                    // with three entries.
                    postMessage(42056, type259Event.second, type259Event.first, type259Event.third, type259Event.fourth);
                    break;
                }
                case 260: {
                    ChannelProtocols.Type260Event type260Event = (ChannelProtocols.Type260Event) event;
                    postMessage(42057, type260Event.second, type260Event.first, type260Event.third);
                    break;
                }
                case 261: {
                    PeerProtocol.Type261Event type261Event = (PeerProtocol.Type261Event) event;
                    postMessage(41026, type261Event.first, type261Event.second);
                    break;
                }
                case 262: {
                    postMessage(41027, ((PeerProtocol.Type262Event) event).first);
                    break;
                }
                case 263: {
                    postMessage(41028, ((PeerProtocol.Type263Event) event).first);
                    break;
                }
                case 264: {
                    PeerProtocol.Type264Event type264Event = (PeerProtocol.Type264Event) event;
                    postMessage(41029, type264Event.first, type264Event.second, type264Event.third, type264Event.fourth,
                        type264Event.fifth, type264Event.sixth, type264Event.seventh, type264Event.eighth);
                    break;
                }
                case 265: {
                    PeerProtocol.Type265Event type265Event = (PeerProtocol.Type265Event) event;
                    postMessage(41030, UidConverter.convert(type265Event.first), UidConverter.convert(type265Event.second),
                        type265Event.third);
                    break;
                }
                case 267: {
                    PeerProtocol.Type267Event type267Event = (PeerProtocol.Type267Event) event;
                    postMessage(41031, type267Event.first, type267Event.second, type267Event.third);
                    break;
                }
                case 268: {
                    PeerProtocol.Type268Event type268Event = (PeerProtocol.Type268Event) event;
                    break;
                }
                case 269: {
                    ChannelProtocols.Type269Event type269Event = (ChannelProtocols.Type269Event) event;
                    postMessage(42058, type269Event.first, type269Event.second, type269Event.third);
                    break;
                }
                case 270: {
                    PeerProtocol.Type270Event type270Event = (PeerProtocol.Type270Event) event;
                    postMessage(41033, type270Event.first, type270Event.second, type270Event.third);
                    break;
                }
                case 271: {
                    PeerProtocol.Type271Event type271Event = (PeerProtocol.Type271Event) event;
                    postMessage(41034, type271Event.first, type271Event.second, type271Event.third, type271Event.fourth);
                    break;
                }
                case 272: {
                    GroupProtocol.Type272Event type272Event = (GroupProtocol.Type272Event) event;
                    postMessage(43099, type272Event.first, type272Event.second);
                    break;
                }
                case 273: {
                    PeerProtocol.Type273Event type273Event = (PeerProtocol.Type273Event) event;
                    postMessage(41036, type273Event.first, type273Event.second, type273Event.third, type273Event.fourth);
                    break;
                }
                case 274: {
                    PeerProtocol.Type274Event type274Event = (PeerProtocol.Type274Event) event;
                    postMessage(41037, type274Event.first, type274Event.second, type274Event.third, type274Event.fourth,
                        type274Event.fifth);
                    break;
                }
                case 275: {
                    PeerProtocol.Type275Event type275Event = (PeerProtocol.Type275Event) event;
                    postMessage(41040, type275Event.first, type275Event.second, type275Event.third, type275Event.fourth);
                    break;
                }
                case 276: {
                    PeerProtocol.Type276Event type276Event = (PeerProtocol.Type276Event) event;
                    postMessage(41041, type276Event.first, type276Event.second, type276Event.third, type276Event.fourth,
                        type276Event.fifth);
                    break;
                }
                case 300: {
                    ChannelProtocols.Type300Event type300Event = (ChannelProtocols.Type300Event) event;
                    postMessage(42037, UidConverter.convert(type300Event.first), type300Event.second, type300Event.third,
                        type300Event.fourth);
                    break;
                }
                case 301: {
                    ChannelProtocols.Type301Event type301Event = (ChannelProtocols.Type301Event) event;
                    postMessage(42038, type301Event.first, type301Event.second);
                    break;
                }
                case 302: {
                    ChannelProtocols.Type302Event type302Event = (ChannelProtocols.Type302Event) event;
                    // A second of -1 is passed through unconverted as -1L, so handlers can test
                    // slot 1 against -1. Any other value goes through UidConverter.convert first.
                    postMessage(42039, UidConverter.convert(type302Event.first),
                        type302Event.second == -1 ? -1L : UidConverter.convert(type302Event.second), type302Event.third,
                        type302Event.fourth, type302Event.fifth);
                    break;
                }
                case 303: {
                    postMessage(42040, ((ChannelProtocols.Type303Event) event).first);
                    break;
                }
                case 304: {
                    ChannelProtocols.Type304Event type304Event = (ChannelProtocols.Type304Event) event;
                    postMessage(42041, type304Event.first, UidConverter.convert(type304Event.second), type304Event.third,
                        type304Event.fourth);
                    break;
                }
                case 305: {
                    postMessage(42042, ((ChannelProtocols.Type305Event) event).first);
                    break;
                }
                case 306: {
                    ChannelProtocols.Type306Event type306Event = (ChannelProtocols.Type306Event) event;
                    postMessage(42043, type306Event.first, type306Event.second, type306Event.third, type306Event.fourth,
                        type306Event.fifth, type306Event.sixth);
                    break;
                }
                case 307: {
                    ChannelProtocols.Type307Event type307Event = (ChannelProtocols.Type307Event) event;
                    postMessage(42044, type307Event.first, type307Event.second, type307Event.third, type307Event.fourth,
                        type307Event.fifth, type307Event.sixth);
                    break;
                }
                case 401: {
                    // Extension bodies post 44001 with their five fields in field order.
                    ImExtensionMessage.Body body = (ImExtensionMessage.Body) event;
                    postMessage(44001, body.first, body.second, body.third, body.fourth, body.fifth);
                    break;
                }
                case 501: {
                    // The entriesById object itself is posted, so handlers share that object with
                    // the event.
                    postMessage(45001, ((ResourceProtocol.ResourceTable) event).entriesById);
                    break;
                }
                case 601: {
                    postMessage(42045, UidConverter.convert(((ChannelProtocols.Type601Event) event).first));
                    break;
                }
                default:
                    break;
            }
        } else if (category == 3) {
            // In category 3, only type 2 text messages are handled, and they are only logged.
            // Nothing from this category is posted to handlers.
            final int type = event.getType();
            switch (type) {
                case 2:
                    Logger.info("ImModule", ((MessageProtocol.TextMessage) event).text);
                    break;
                default:
                    break;
            }
        }
    }

}
