/*
 * Receives protocol events through the ImWatcher callback, chooses a branch from each event's
 * category and code, and reposts the event's fields to one registered Android handler as a Message
 * whose what is a fixed integer and whose obj is the argument array. getInstance creates one
 * shared instance on first use. setHandler attaches the handler and removeHandler detaches it;
 * until a handler is set, posts are only logged and dropped. Some fields go through
 * UidConverter.convert before posting, and a few events go to StatsReporter or the log instead.
 * Setting, removing and posting all lock the same instance, so they never run at the same time.
 */
package com.yy.im;

import android.os.Message;

import com.duowan.mobile.utils.Logger;
import com.im.module.ImLog;
import com.im.module.UidConverter;
import com.im.proto.debug.DebugEvents;
import com.im.proto.event.BaseProtocol;
import com.im.proto.event.chat.ChatEvents;
import com.im.proto.event.group.GroupEvents;
import com.im.proto.event.notify.NotifyEvents;
import com.im.proto.event.system.SystemEvents;
import com.im.proto.event.user.UserEvents;
import com.im.proto.extra.ExtraMessages;
import com.im.proto.model.ImModels;
import com.im.protobase.ImMessage;
import com.im.protobase.ImWatcher;
import com.im.stats.StatsReporter;
import com.yy.mobile.YYHandler;

import java.util.Map;

/**
 * Implementing ImWatcher lets the protocol layer deliver events to onProtoEvent. The only mutable
 * state of an instance is the handler reference, so each delivered event is either forwarded at
 * once or dropped; nothing is queued here while no handler is registered.
 */
public class ImEventDispatcher implements ImWatcher {
    /**
     * Tag shared by every Logger call in this class, including the debug line written on each post
     * and the line written when a post is dropped.
     */
    private static final String LOG_TAG = "YYImHandlerMgr";
    /**
     * Assigned on the first getInstance call and never reset by this class, so a handler
     * registered on it stays in effect for every later caller that obtains the instance.
     */
    private static ImEventDispatcher instance = null;

    /**
     * Private so that other classes can only reach the shared object through getInstance; the
     * handler starts as null, so nothing is delivered until setHandler accepts one.
     */
    private ImEventDispatcher() {
    }

    /**
     * Static synchronized, so it locks the class object: two threads that call it together get the
     * same instance instead of each building one. Because it is protected, only classes in this
     * package or subclasses can call it.
     */
    protected static synchronized ImEventDispatcher getInstance() {
        if (instance == null) {
            instance = new ImEventDispatcher();
        }
        return instance;
    }

    /**
     * The one destination for posted messages. Null means there is no destination and makes
     * postEventWithArgs return false. It is read and written only inside methods synchronized on
     * this instance.
     */
    private YYHandler handler = null;
    /**
     * Accepts only a YYIMHandler or a subclass of it; any other YYHandler is ignored without a log
     * line, and the previous handler stays in place. instanceof is false for null, so
     * setHandler(null) also leaves the current handler unchanged; clearing it needs removeHandler.
     * A second accepted handler replaces the first without notice.
     */
    protected synchronized void setHandler(YYHandler handler) {
        if (handler instanceof YYIMHandler) {
            this.handler = handler;
        }
    }
    /**
     * Clears the field only when the argument is the very object that is registered, compared by
     * reference. A late removeHandler from an earlier owner, made after a newer setHandler,
     * therefore leaves the newer handler in place. Passing null while a handler is set does
     * nothing.
     */
    protected synchronized void removeHandler(YYHandler handler) {
        if (this.handler == handler) {
            this.handler = null;
        }
    }

    /**
     * Posts a message that carries no arguments. The (Object[]) cast passes null as the varargs
     * array itself, so msg.obj is null rather than an array. Receivers of no-argument messages
     * must check for null before they index into obj.
     */
    public boolean postEvent(int message) {
        return postEventWithArgs(message, (Object[]) null);
    }

    /**
     * Returns true whenever a handler is registered, whatever sendMessage returns, and false only
     * when none is, in which case the message is dropped with a debug log. The whole method holds
     * the instance lock, so a concurrent removeHandler cannot clear the field between the null
     * check and the send.
     */
    public synchronized boolean postEventWithArgs(int message, Object... args) {
        boolean result = false;
        if (this.handler != null) {
            result = true;
            Logger.debugf(LOG_TAG, "message=%d", message);
            // obtainMessage takes a Message from Android's shared pool with this handler already
            // set as its target, so sendMessage delivers it back to the same handler.
            Message msg = this.handler.obtainMessage();
            msg.what = message;
            // The varargs array itself becomes msg.obj, so the receiver reads arguments by
            // position. For postEventWithArgs(42001, a, b), obj is {a, b} and obj[0] is a.
            // Primitive fields are autoboxed on the way in, so an int field arrives as an Integer.
            msg.obj = args;
            // sendMessage only queues the message for the handler's looper thread. Handling
            // happens later on that thread, not inside this call, so onProtoEvent can return
            // before any receiver runs.
            this.handler.sendMessage(msg);
        } else {
            Logger.debugf(LOG_TAG, "YYIMHandler NULL,message=%d", message);
        }
        return result;
    }

    // Translates protocol events into handler messages, keyed by category and event code.
    @Override
    public void onProtoEvent(ImMessage protoEvent) {
        // A null event is only logged as a warning, so the ImWatcher caller gets no exception for
        // it and nothing is posted.
        if (protoEvent == null) {
            Logger.warn(LOG_TAG, "onEvent ProtoEvent = null");
        } else if (protoEvent.getCategory() == 0) {
            // Codes that have no case in this category, such as 4 through 7 or 10, leave the
            // switch without posting anything and without a log line.
            switch (protoEvent.getCode()) {
                case 1:
                    // Each case casts the event to the subclass tied to its code. If the event's
                    // runtime class does not match, the cast throws ClassCastException out of
                    // onProtoEvent and nothing is posted for that event. The pattern holds for
                    // every case below.
                    this.postEventWithArgs(30001, ((ExtraMessages.ValueEvent) protoEvent).value);
                    break;
                case 2:
                    // No fields are read for this code, so the message goes out through postEvent
                    // with a null obj.
                    this.postEvent(30004);
                    break;
                case 3: {
                    ExtraMessages.PairEvent pairEvent = (ExtraMessages.PairEvent) protoEvent;
                    new String(pairEvent.first);
                    new String(pairEvent.second);
                    break;
                }
                case 8:
                    // The mapping from code to message number does not follow numeric order: code
                    // 8 posts 30002 while code 2 posts 30004. Receivers must therefore match on
                    // the posted number, never on the code.
                    this.postEventWithArgs(30002, ((ExtraMessages.IdEvent) protoEvent).id);
                    break;
                case 9: {
                    ExtraMessages.PairValueEvent pairValueEvent = (ExtraMessages.PairValueEvent) protoEvent;
                    // The two fields are posted in field order, so the receiver gets obj {first,
                    // second}.
                    this.postEventWithArgs(30005, pairValueEvent.first, pairValueEvent.second);
                    break;
                }
                case 11: {
                    ExtraMessages.OctetEvent octetEvent = (ExtraMessages.OctetEvent) protoEvent;
                    // All eight fields are posted in field order, giving an eight-element obj
                    // array; this is the longest argument list in category 0.
                    this.postEventWithArgs(30007, octetEvent.first, octetEvent.second, octetEvent.third, octetEvent.fourth,
                            octetEvent.fifth, octetEvent.sixth, octetEvent.seventh, octetEvent.eighth);
                    break;
                }
                case 12:
                    // The stats payload goes to StatsReporter instead of the handler. It is
                    // reported even when no handler is registered, and it never produces a
                    // message.
                    StatsReporter.report(((ExtraMessages.StatsEvent) protoEvent).payload);
                    break;
                case 100:
                    // The token is passed through UidConverter.convert, and only the result is
                    // posted; the raw token never reaches the handler.
                    this.postEventWithArgs(30003, UidConverter.convert(((ExtraMessages.TokenEvent) protoEvent).token));
                    break;
                case 101:
                    this.postEvent(30006);
                    break;
            }
        } else if (protoEvent.getCategory() == 100) {
            switch (protoEvent.getCode()) {
                case 0: {
                    // Codes 0 and 1 take BaseProtocol event classes. The later cases take classes
                    // from ChatEvents, UserEvents, GroupEvents, NotifyEvents and SystemEvents, and
                    // the class family does not always match the message group; code 77, for
                    // example, takes a UserEvents class and posts 42031.
                    BaseProtocol.Event41001 event = (BaseProtocol.Event41001) protoEvent;
                    this.postEventWithArgs(41001, event.first, event.second);
                    break;
                }
                case 1: {
                    BaseProtocol.Event41002 event = (BaseProtocol.Event41002) protoEvent;
                    this.postEventWithArgs(41002, event.first, event.second);
                    break;
                }
                case 3: {
                    ChatEvents.Event42001 event = (ChatEvents.Event42001) protoEvent;
                    this.postEventWithArgs(42001, event.first, event.second);
                    break;
                }
                case 4: {
                    ChatEvents.Event42003 event = (ChatEvents.Event42003) protoEvent;
                    this.postEventWithArgs(42003, event.first, event.second, event.third);
                    break;
                }
                case 5: {
                    ChatEvents.Event42007 event = (ChatEvents.Event42007) protoEvent;
                    // Which fields pass through UidConverter.convert differs per event, so the
                    // receiver must know for each message which slots hold converted values. Here
                    // obj[0] holds the converted first field and obj[1] to obj[3] hold second to
                    // fourth unchanged.
                    this.postEventWithArgs(42007, UidConverter.convert(event.first), event.second, event.third,
                            event.fourth);
                    break;
                }
                case 7: {
                    ChatEvents.Event42005 event = (ChatEvents.Event42005) protoEvent;
                    // Here the converted value sits in the second slot: obj is {first,
                    // convert(second), third, fourth}. Code 5 above converts the first slot
                    // instead, although both post four arguments.
                    this.postEventWithArgs(42005, event.first, UidConverter.convert(event.second), event.third,
                            event.fourth);
                    break;
                }
                case 8: {
                    // Three arguments with only the first converted. The posted number is 42009
                    // while code 5 posts 42007, so adjacent codes do not yield adjacent message
                    // numbers.
                    ChatEvents.Event42009 event = (ChatEvents.Event42009) protoEvent;
                    this.postEventWithArgs(42009, UidConverter.convert(event.first), event.second, event.third);
                    break;
                }
                case 9: {
                    // Six arguments, with only slot 0 converted and slots 1 to 5 holding second to
                    // sixth unchanged.
                    ChatEvents.Event42011 event = (ChatEvents.Event42011) protoEvent;
                    this.postEventWithArgs(42011, UidConverter.convert(event.first), event.second, event.third,
                            event.fourth, event.fifth, event.sixth);
                    break;
                }
                case 10: {
                    ChatEvents.Event42027 event = (ChatEvents.Event42027) protoEvent;
                    // Seven arguments: slot 1 holds the converted second field, and the other six
                    // fields pass through in field order.
                    this.postEventWithArgs(42027, event.first, UidConverter.convert(event.second), event.third,
                            event.fourth, event.fifth, event.sixth, event.seventh);
                    break;
                }
                case 11: {
                    ChatEvents.Event42016 event = (ChatEvents.Event42016) protoEvent;
                    // Code 11 posts 42016 with the second field converted, giving six arguments;
                    // code 13 just below posts 42008 with the first field converted instead.
                    this.postEventWithArgs(42016, event.first, UidConverter.convert(event.second), event.third,
                            event.fourth, event.fifth, event.sixth);
                    break;
                }
                case 13: {
                    ChatEvents.Event42008 event = (ChatEvents.Event42008) protoEvent;
                    this.postEventWithArgs(42008, UidConverter.convert(event.first), event.second, event.third,
                            event.fourth);
                    break;
                }
                case 14: {
                    ChatEvents.Event42030 event = (ChatEvents.Event42030) protoEvent;
                    this.postEventWithArgs(42030, UidConverter.convert(event.first), event.second, event.third);
                    break;
                }
                case 15: {
                    ChatEvents.Event42012 event = (ChatEvents.Event42012) protoEvent;
                    this.postEventWithArgs(42012, UidConverter.convert(event.first), event.second);
                    break;
                }
                case 16: {
                    ChatEvents.Event42029 event = (ChatEvents.Event42029) protoEvent;
                    this.postEventWithArgs(42029, UidConverter.convert(event.first), event.second, event.third,
                            event.fourth, event.fifth);
                    break;
                }
                case 17: {
                    ChatEvents.Event42006 event = (ChatEvents.Event42006) protoEvent;
                    // Four fields posted as they are, with no conversion, in field order.
                    this.postEventWithArgs(42006, event.first, event.second, event.third, event.fourth);
                    break;
                }
                case 18: {
                    ChatEvents.Event42013 event = (ChatEvents.Event42013) protoEvent;
                    this.postEventWithArgs(42013, UidConverter.convert(event.first), event.second, event.third);
                    break;
                }
                case 19: {
                    ChatEvents.Event42014 event = (ChatEvents.Event42014) protoEvent;
                    this.postEventWithArgs(42014, event.first, UidConverter.convert(event.second), event.third,
                            event.fourth);
                    break;
                }
                case 20: {
                    ChatEvents.Event42015 event = (ChatEvents.Event42015) protoEvent;
                    this.postEventWithArgs(42015, UidConverter.convert(event.first), event.second, event.third);
                    break;
                }
                case 21: {
                    ChatEvents.Event42017 event = (ChatEvents.Event42017) protoEvent;
                    this.postEventWithArgs(42017, UidConverter.convert(event.first), event.second);
                    break;
                }
                case 22: {
                    ChatEvents.Event42028 event = (ChatEvents.Event42028) protoEvent;
                    this.postEventWithArgs(42028, UidConverter.convert(event.first), event.second, event.third,
                            event.fourth, event.fifth);
                    break;
                }
                case 23: {
                    UserEvents.Event41018 event = (UserEvents.Event41018) protoEvent;
                    // Both of the first two fields are converted and the third passes unchanged,
                    // so obj is {convert(first), convert(second), third}.
                    this.postEventWithArgs(41018, UidConverter.convert(event.first), UidConverter.convert(event.second),
                            event.third);
                    break;
                }
                case 24: {
                    UserEvents.Event41020 event = (UserEvents.Event41020) protoEvent;
                    // All four fields go through UidConverter.convert, so every slot of the
                    // four-element obj holds a converted value.
                    this.postEventWithArgs(41020, UidConverter.convert(event.first), UidConverter.convert(event.second),
                            UidConverter.convert(event.third), UidConverter.convert(event.fourth));
                    break;
                }
                case 28:
                    // Codes 28 and 29 post 42021 and 42020, the reverse of their code order. A
                    // single value normally becomes a one-element obj; by Java's varargs rules, a
                    // value whose static type is itself an object array would become obj directly.
                    this.postEventWithArgs(42021, ((ChatEvents.Event42021) protoEvent).value);
                    break;
                case 29:
                    this.postEventWithArgs(42020, ((ChatEvents.Event42020) protoEvent).value);
                    break;
                case 30: {
                    ChatEvents.Event42022 event = (ChatEvents.Event42022) protoEvent;
                    this.postEventWithArgs(42022, event.first, event.second, event.third);
                    break;
                }
                case 31: {
                    ChatEvents.Event42023 event = (ChatEvents.Event42023) protoEvent;
                    this.postEventWithArgs(42023, event.first, event.second);
                    break;
                }
                case 33: {
                    ChatEvents.Event42024 event = (ChatEvents.Event42024) protoEvent;
                    // Three arguments with the middle one converted: obj is {first,
                    // convert(second), third}.
                    this.postEventWithArgs(42024, event.first, UidConverter.convert(event.second), event.third);
                    break;
                }
                case 34: {
                    ChatEvents.Event42010 event = (ChatEvents.Event42010) protoEvent;
                    this.postEventWithArgs(42010, UidConverter.convert(event.first), event.second);
                    break;
                }
                case 35: {
                    ChatEvents.Event42018 event = (ChatEvents.Event42018) protoEvent;
                    // Five fields posted in field order with no conversion.
                    this.postEventWithArgs(42018, event.first, event.second, event.third, event.fourth, event.fifth);
                    break;
                }
                case 36:
                    this.postEventWithArgs(42025, ((ChatEvents.Event42025) protoEvent).value);
                    break;
                case 38:
                    this.postEventWithArgs(42019, ((ChatEvents.Event42019) protoEvent).value);
                    break;
                case 44: {
                    ChatEvents.Event42036 event = (ChatEvents.Event42036) protoEvent;
                    this.postEventWithArgs(42036, UidConverter.convert(event.first), event.second);
                    break;
                }
                case 45:
                    // Code 45 posts 41015 and code 47 below posts 41014, so again the order of
                    // message numbers runs against the order of codes.
                    this.postEventWithArgs(41015, ((UserEvents.Event41015) protoEvent).value);
                    break;
                case 46: {
                    GroupEvents.Event43008 event = (GroupEvents.Event43008) protoEvent;
                    // Six arguments, with only the fourth field converted; its GroupEvents class
                    // puts it in the 43000 message group.
                    this.postEventWithArgs(43008, event.first, event.second, event.third,
                            UidConverter.convert(event.fourth), event.fifth, event.sixth);
                    break;
                }
                case 47:
                    this.postEventWithArgs(41014, ((UserEvents.Event41014) protoEvent).value);
                    break;
                case 48: {
                    UserEvents.Event41011 event = (UserEvents.Event41011) protoEvent;
                    this.postEventWithArgs(41011, event.first, event.second, event.third, event.fourth, event.fifth);
                    break;
                }
                case 50: {
                    UserEvents.Event41004 event = (UserEvents.Event41004) protoEvent;
                    // Five arguments, with the converted value in slot 2 and the rest passed
                    // unchanged.
                    this.postEventWithArgs(41004, event.first, event.second, UidConverter.convert(event.third),
                            event.fourth, event.fifth);
                    break;
                }
                case 51: {
                    UserEvents.Event41003 event = (UserEvents.Event41003) protoEvent;
                    this.postEventWithArgs(41003, event.first, event.second, event.third, event.fourth, event.fifth);
                    break;
                }
                case 52: {
                    UserEvents.Event41012 event = (UserEvents.Event41012) protoEvent;
                    this.postEventWithArgs(41012, event.first, event.second, event.third, event.fourth);
                    break;
                }
                case 53: {
                    UserEvents.Event41006 event = (UserEvents.Event41006) protoEvent;
                    // The nested seventh field is flattened into three trailing arguments, making
                    // nine in total. A null seventh throws NullPointerException before anything is
                    // posted, and a receiver never sees the nested object itself.
                    this.postEventWithArgs(41006, UidConverter.convert(event.first), event.second, event.third,
                            event.fourth, event.fifth, event.sixth, event.seventh.first,
                            event.seventh.second, event.seventh.third);
                    break;
                }
                case 54: {
                    UserEvents.Event41005 event = (UserEvents.Event41005) protoEvent;
                    // Three arguments with the last one converted: obj is {first, second,
                    // convert(third)}.
                    this.postEventWithArgs(41005, event.first, event.second, UidConverter.convert(event.third));
                    break;
                }
                case 56: {
                    UserEvents.Event41013 event = (UserEvents.Event41013) protoEvent;
                    this.postEventWithArgs(41013, event.first, event.second, event.third, event.fourth);
                    break;
                }
                case 57: {
                    UserEvents.Event41016 event = (UserEvents.Event41016) protoEvent;
                    this.postEventWithArgs(41016, event.first, event.second, event.third, event.fourth);
                    break;
                }
                case 58: {
                    UserEvents.Event41017 event = (UserEvents.Event41017) protoEvent;
                    this.postEventWithArgs(41017, event.first, event.second, event.third);
                    break;
                }
                case 59:
                    // Codes 59 to 62 each forward one value, posting 43017, 43004, 43018 and 43019
                    // in that code order.
                    this.postEventWithArgs(43017, ((GroupEvents.Event43017) protoEvent).value);
                    break;
                case 60:
                    this.postEventWithArgs(43004, ((GroupEvents.Event43004) protoEvent).value);
                    break;
                case 61:
                    this.postEventWithArgs(43018, ((GroupEvents.Event43018) protoEvent).value);
                    break;
                case 62:
                    this.postEventWithArgs(43019, ((GroupEvents.Event43019) protoEvent).value);
                    break;
                case 63: {
                    GroupEvents.Event43003 event = (GroupEvents.Event43003) protoEvent;
                    // Four fields posted unchanged, in field order.
                    this.postEventWithArgs(43003, event.first, event.second, event.third, event.fourth);
                    break;
                }
                case 64:
                    this.postEventWithArgs(43006, ((GroupEvents.Event43006) protoEvent).value);
                    break;
                case 65: {
                    GroupEvents.Event43001 event = (GroupEvents.Event43001) protoEvent;
                    // A null map skips the logging, but the null is still posted as the single
                    // argument, so the receiver gets obj {null} and must handle that case.
                    if (event.groups != null) {
                        // The entries are raw Map.Entry, and each value is cast to
                        // ImModels.GroupInfo to read its name. A value of another class throws
                        // ClassCastException, and the post below never runs. The loop walks the
                        // whole map on each such event, so its cost grows with the number of
                        // entries.
                        for (Map.Entry entry : event.groups.entrySet()) {
                            ImLog.logDebugf("gid=%d, name=%s", entry.getKey(),
                                    ((ImModels.GroupInfo) entry.getValue()).name);
                        }
                    }
                    // The map reference itself becomes obj[0]; no per-entry conversion is applied
                    // before posting.
                    this.postEventWithArgs(43001, event.groups);
                    break;
                }
                case 66:
                    this.postEventWithArgs(43020, ((GroupEvents.Event43020) protoEvent).value);
                    break;
                case 67: {
                    GroupEvents.Event43007 event = (GroupEvents.Event43007) protoEvent;
                    this.postEventWithArgs(43007, event.first, event.second);
                    break;
                }
                case 68: {
                    GroupEvents.Event43005 event = (GroupEvents.Event43005) protoEvent;
                    this.postEventWithArgs(43005, event.first, event.second);
                    break;
                }
                case 69:
                    this.postEventWithArgs(43021, ((GroupEvents.Event43021) protoEvent).value);
                    break;
                case 70: {
                    GroupEvents.Event43022 event = (GroupEvents.Event43022) protoEvent;
                    this.postEventWithArgs(43022, event.first, event.second);
                    break;
                }
                case 71: {
                    GroupEvents.Event43002 event = (GroupEvents.Event43002) protoEvent;
                    // Six arguments, with slots 1 and 4 converted; the other four fields pass
                    // unchanged.
                    this.postEventWithArgs(43002, event.first, UidConverter.convert(event.second), event.third,
                            event.fourth, UidConverter.convert(event.fifth), event.sixth);
                    break;
                }
                case 72: {
                    GroupEvents.Event43014 event = (GroupEvents.Event43014) protoEvent;
                    this.postEventWithArgs(43014, event.first, event.second, event.third, event.fourth,
                            event.fifth, event.sixth);
                    break;
                }
                case 73: {
                    UserEvents.Event41007 event = (UserEvents.Event41007) protoEvent;
                    // Seven arguments: slots 0, 1, 5 and 6 are converted, and slots 2 to 4 hold
                    // third to fifth unchanged.
                    this.postEventWithArgs(41007, UidConverter.convert(event.first), UidConverter.convert(event.second),
                            event.third, event.fourth, event.fifth,
                            UidConverter.convert(event.sixth), UidConverter.convert(event.seventh));
                    break;
                }
                case 74: {
                    UserEvents.Event41008 event = (UserEvents.Event41008) protoEvent;
                    // Both fields are converted, giving the two-element obj {convert(first),
                    // convert(second)}.
                    this.postEventWithArgs(41008, UidConverter.convert(event.first), UidConverter.convert(event.second));
                    break;
                }
                case 75: {
                    UserEvents.Event41009 event = (UserEvents.Event41009) protoEvent;
                    this.postEventWithArgs(41009, UidConverter.convert(event.first), UidConverter.convert(event.second),
                            event.third);
                    break;
                }
                case 76: {
                    UserEvents.Event41010 event = (UserEvents.Event41010) protoEvent;
                    this.postEventWithArgs(41010, UidConverter.convert(event.first), UidConverter.convert(event.second),
                            event.third, event.fourth);
                    break;
                }
                case 77: {
                    UserEvents.Event42031 event = (UserEvents.Event42031) protoEvent;
                    this.postEventWithArgs(42031, UidConverter.convert(event.first), UidConverter.convert(event.second));
                    break;
                }
                case 79: {
                    ChatEvents.Event42049 event = (ChatEvents.Event42049) protoEvent;
                    this.postEventWithArgs(42049, UidConverter.convert(event.first), event.second);
                    break;
                }
                case 80: {
                    GroupEvents.Event43009 event = (GroupEvents.Event43009) protoEvent;
                    // Nine arguments with only the fourth field converted; the rest keep field
                    // order.
                    this.postEventWithArgs(43009, event.first, event.second, event.third,
                            UidConverter.convert(event.fourth), event.fifth, event.sixth,
                            event.seventh, event.eighth, event.ninth);
                    break;
                }
                case 81: {
                    GroupEvents.Event43010 event = (GroupEvents.Event43010) protoEvent;
                    this.postEventWithArgs(43010, event.first, event.second, UidConverter.convert(event.third),
                            event.fourth, event.fifth);
                    break;
                }
                case 82: {
                    GroupEvents.Event43011 event = (GroupEvents.Event43011) protoEvent;
                    // Six arguments, with the third and fourth fields converted.
                    this.postEventWithArgs(43011, event.first, event.second, UidConverter.convert(event.third),
                            UidConverter.convert(event.fourth), event.fifth, event.sixth);
                    break;
                }
                case 83: {
                    GroupEvents.Event43012 event = (GroupEvents.Event43012) protoEvent;
                    this.postEventWithArgs(43012, event.first, event.second, event.third,
                            UidConverter.convert(event.fourth), event.fifth);
                    break;
                }
                case 84: {
                    GroupEvents.Event43013 event = (GroupEvents.Event43013) protoEvent;
                    this.postEventWithArgs(43013, event.first, event.second, event.third,
                            UidConverter.convert(event.fourth), event.fifth);
                    break;
                }
                case 85: {
                    GroupEvents.Event43015 event = (GroupEvents.Event43015) protoEvent;
                    this.postEventWithArgs(43015, UidConverter.convert(event.first), event.second, event.third,
                            event.fourth, event.fifth);
                    break;
                }
                case 86: {
                    GroupEvents.Event43016 event = (GroupEvents.Event43016) protoEvent;
                    this.postEventWithArgs(43016, UidConverter.convert(event.first), event.second, event.third);
                    break;
                }
                case 87: {
                    GroupEvents.Event43023 event = (GroupEvents.Event43023) protoEvent;
                    this.postEventWithArgs(43023, event.first, event.second, event.third,
                            UidConverter.convert(event.fourth));
                    break;
                }
                case 88: {
                    GroupEvents.Event43024 event = (GroupEvents.Event43024) protoEvent;
                    this.postEventWithArgs(43024, event.first, event.second, event.third,
                            UidConverter.convert(event.fourth));
                    break;
                }
                case 89: {
                    GroupEvents.Event43025 event = (GroupEvents.Event43025) protoEvent;
                    this.postEventWithArgs(43025, event.first, event.second);
                    break;
                }
                case 90: {
                    GroupEvents.Event43026 event = (GroupEvents.Event43026) protoEvent;
                    // Eight arguments, with slots 2 and 3 converted and the remaining six passed
                    // unchanged.
                    this.postEventWithArgs(43026, event.first, event.second, UidConverter.convert(event.third),
                            UidConverter.convert(event.fourth), event.fifth, event.sixth,
                            event.seventh, event.eighth);
                    break;
                }
                case 91: {
                    GroupEvents.Event43027 event = (GroupEvents.Event43027) protoEvent;
                    // Seven arguments, with the fourth and fifth fields converted.
                    this.postEventWithArgs(43027, event.first, event.second, event.third,
                            UidConverter.convert(event.fourth), UidConverter.convert(event.fifth), event.sixth,
                            event.seventh);
                    break;
                }
                case 92: {
                    UserEvents.Event41019 event = (UserEvents.Event41019) protoEvent;
                    this.postEventWithArgs(41019, event.first, event.second);
                    break;
                }
                case 93: {
                    GroupEvents.Event43028 event = (GroupEvents.Event43028) protoEvent;
                    // Seven arguments, with the fifth and sixth fields converted.
                    this.postEventWithArgs(43028, event.first, event.second, event.third, event.fourth,
                            UidConverter.convert(event.fifth), UidConverter.convert(event.sixth), event.seventh);
                    break;
                }
                case 94: {
                    GroupEvents.Event43029 event = (GroupEvents.Event43029) protoEvent;
                    this.postEventWithArgs(43029, event.first, event.second);
                    break;
                }
                case 95: {
                    GroupEvents.Event43030 event = (GroupEvents.Event43030) protoEvent;
                    this.postEventWithArgs(43030, event.first, UidConverter.convert(event.second), event.third);
                    break;
                }
                case 96: {
                    GroupEvents.Event43031 event = (GroupEvents.Event43031) protoEvent;
                    this.postEventWithArgs(43031, event.first, event.second, UidConverter.convert(event.third),
                            event.fourth);
                    break;
                }
                case 97: {
                    GroupEvents.Event43032 event = (GroupEvents.Event43032) protoEvent;
                    // Six arguments, with the second and third fields converted.
                    this.postEventWithArgs(43032, event.first, UidConverter.convert(event.second),
                            UidConverter.convert(event.third), event.fourth, event.fifth,
                            event.sixth);
                    break;
                }
                case 98: {
                    GroupEvents.Event43033 event = (GroupEvents.Event43033) protoEvent;
                    this.postEventWithArgs(43033, event.first, event.second, UidConverter.convert(event.third),
                            UidConverter.convert(event.fourth));
                    break;
                }
                case 99: {
                    GroupEvents.Event43034 event = (GroupEvents.Event43034) protoEvent;
                    this.postEventWithArgs(43034, event.first, event.second, event.third);
                    break;
                }
                case 100: {
                    GroupEvents.Event43035 event = (GroupEvents.Event43035) protoEvent;
                    this.postEventWithArgs(43035, event.first, event.second, event.third);
                    break;
                }
                case 101: {
                    GroupEvents.Event43036 event = (GroupEvents.Event43036) protoEvent;
                    this.postEventWithArgs(43036, event.first, UidConverter.convert(event.second), event.third);
                    break;
                }
                case 103: {
                    GroupEvents.Event43037 event = (GroupEvents.Event43037) protoEvent;
                    // Ten arguments, the longest list in this method, with only the third field
                    // converted.
                    this.postEventWithArgs(43037, event.first, event.second, UidConverter.convert(event.third),
                            event.fourth, event.fifth, event.sixth, event.seventh,
                            event.eighth, event.ninth, event.tenth);
                    break;
                }
                case 104: {
                    GroupEvents.Event43038 event = (GroupEvents.Event43038) protoEvent;
                    // Nine arguments, with only the second field converted.
                    this.postEventWithArgs(43038, event.first, UidConverter.convert(event.second), event.third,
                            event.fourth, event.fifth, event.sixth, event.seventh,
                            event.eighth, event.ninth);
                    break;
                }
                case 105: {
                    GroupEvents.Event43039 event = (GroupEvents.Event43039) protoEvent;
                    this.postEventWithArgs(43039, event.first, event.second);
                    break;
                }
                case 106: {
                    GroupEvents.Event43040 event = (GroupEvents.Event43040) protoEvent;
                    this.postEventWithArgs(43040, event.first, event.second, event.third, event.fourth);
                    break;
                }
                case 107: {
                    GroupEvents.Event43041 event = (GroupEvents.Event43041) protoEvent;
                    this.postEventWithArgs(43041, event.first, event.second, event.third, event.fourth);
                    break;
                }
                case 108: {
                    GroupEvents.Event43042 event = (GroupEvents.Event43042) protoEvent;
                    this.postEventWithArgs(43042, event.first, event.second, UidConverter.convert(event.third));
                    break;
                }
                case 109: {
                    GroupEvents.Event43043 event = (GroupEvents.Event43043) protoEvent;
                    // Codes 109 to 112 post the fourth field first, then first, second, converted
                    // third and converted fifth. For fields 1, 2, 3, 4, 5, obj starts {4, 1, 2,
                    // ...}, so a slot index does not equal the field number.
                    this.postEventWithArgs(43043, event.fourth, event.first, event.second,
                            UidConverter.convert(event.third), UidConverter.convert(event.fifth));
                    break;
                }
                case 110: {
                    GroupEvents.Event43044 event = (GroupEvents.Event43044) protoEvent;
                    this.postEventWithArgs(43044, event.fourth, event.first, event.second,
                            UidConverter.convert(event.third), UidConverter.convert(event.fifth));
                    break;
                }
                case 111: {
                    GroupEvents.Event43045 event = (GroupEvents.Event43045) protoEvent;
                    this.postEventWithArgs(43045, event.fourth, event.first, event.second,
                            UidConverter.convert(event.third), UidConverter.convert(event.fifth));
                    break;
                }
                case 112: {
                    GroupEvents.Event43046 event = (GroupEvents.Event43046) protoEvent;
                    this.postEventWithArgs(43046, event.fourth, event.first, event.second,
                            UidConverter.convert(event.third), UidConverter.convert(event.fifth));
                    break;
                }
                case 113: {
                    GroupEvents.Event43047 event = (GroupEvents.Event43047) protoEvent;
                    this.postEventWithArgs(43047, event.first, event.second, event.third);
                    break;
                }
                case 114: {
                    GroupEvents.Event43048 event = (GroupEvents.Event43048) protoEvent;
                    // The posted order is fourth, first, second, third, eighth, ninth, fifth,
                    // sixth, seventh, so obj[4] holds eighth and obj[6] holds fifth. No field is
                    // converted.
                    this.postEventWithArgs(43048, event.fourth, event.first, event.second, event.third,
                            event.eighth, event.ninth, event.fifth, event.sixth,
                            event.seventh);
                    break;
                }
                case 115: {
                    GroupEvents.Event43049 event = (GroupEvents.Event43049) protoEvent;
                    this.postEventWithArgs(43049, event.first, event.second, event.third,
                            UidConverter.convert(event.fourth));
                    break;
                }
                case 116:
                    // One value forwarded as message 43050.
                    this.postEventWithArgs(43050, ((GroupEvents.Event43050) protoEvent).value);
                    break;
                case 117: {
                    GroupEvents.Event43051 event = (GroupEvents.Event43051) protoEvent;
                    this.postEventWithArgs(43051, event.first, event.second, event.third, event.fourth);
                    break;
                }
                case 118: {
                    GroupEvents.Event43052 event = (GroupEvents.Event43052) protoEvent;
                    this.postEventWithArgs(43052, event.first, event.second, event.third, event.fourth);
                    break;
                }
                case 119: {
                    GroupEvents.Event43053 event = (GroupEvents.Event43053) protoEvent;
                    this.postEventWithArgs(43053, event.first, event.second);
                    break;
                }
                case 120: {
                    GroupEvents.Event43054 event = (GroupEvents.Event43054) protoEvent;
                    // Codes 120 and 121 post the same shape, seven arguments with the fourth field
                    // converted, as 43054 and 43055.
                    this.postEventWithArgs(43054, event.first, event.second, event.third,
                            UidConverter.convert(event.fourth), event.fifth, event.sixth,
                            event.seventh);
                    break;
                }
                case 121: {
                    GroupEvents.Event43055 event = (GroupEvents.Event43055) protoEvent;
                    this.postEventWithArgs(43055, event.first, event.second, event.third,
                            UidConverter.convert(event.fourth), event.fifth, event.sixth,
                            event.seventh);
                    break;
                }
                case 122: {
                    GroupEvents.Event43056 event = (GroupEvents.Event43056) protoEvent;
                    this.postEventWithArgs(43056, event.first, event.second, event.third, event.fourth,
                            event.fifth);
                    break;
                }
                case 123: {
                    GroupEvents.Event43057 event = (GroupEvents.Event43057) protoEvent;
                    // Four arguments, with the last two converted.
                    this.postEventWithArgs(43057, event.first, event.second, UidConverter.convert(event.third),
                            UidConverter.convert(event.fourth));
                    break;
                }
                case 130: {
                    GroupEvents.Event43058 event = (GroupEvents.Event43058) protoEvent;
                    // There are no cases for codes 124 to 129, so those codes post nothing. This
                    // case posts four arguments with the fourth field converted.
                    this.postEventWithArgs(43058, event.first, event.second, event.third,
                            UidConverter.convert(event.fourth));
                    break;
                }
                case 131: {
                    GroupEvents.Event43059 event = (GroupEvents.Event43059) protoEvent;
                    this.postEventWithArgs(43059, event.first, UidConverter.convert(event.second), event.third);
                    break;
                }
                case 132: {
                    GroupEvents.Event43060 event = (GroupEvents.Event43060) protoEvent;
                    this.postEventWithArgs(43060, event.first, UidConverter.convert(event.second), event.third,
                            event.fourth, UidConverter.convert(event.fifth), event.sixth);
                    break;
                }
                case 133: {
                    GroupEvents.Event43061 event = (GroupEvents.Event43061) protoEvent;
                    // Seven arguments, with the fifth and sixth fields converted.
                    this.postEventWithArgs(43061, event.first, event.second, event.third, event.fourth,
                            UidConverter.convert(event.fifth), UidConverter.convert(event.sixth), event.seventh);
                    break;
                }
                case 134: {
                    GroupEvents.Event43062 event = (GroupEvents.Event43062) protoEvent;
                    this.postEventWithArgs(43062, event.first, event.second, UidConverter.convert(event.third),
                            UidConverter.convert(event.fourth));
                    break;
                }
                case 135: {
                    GroupEvents.Event43063 event = (GroupEvents.Event43063) protoEvent;
                    this.postEventWithArgs(43063, event.first, event.second, UidConverter.convert(event.third),
                            UidConverter.convert(event.fourth), event.fifth, event.sixth);
                    break;
                }
                case 136: {
                    GroupEvents.Event43064 event = (GroupEvents.Event43064) protoEvent;
                    this.postEventWithArgs(43064, event.first, event.second, event.third,
                            UidConverter.convert(event.fourth), UidConverter.convert(event.fifth), event.sixth,
                            event.seventh);
                    break;
                }
                case 137: {
                    GroupEvents.Event43065 event = (GroupEvents.Event43065) protoEvent;
                    this.postEventWithArgs(43065, event.first, event.second, UidConverter.convert(event.third),
                            UidConverter.convert(event.fourth));
                    break;
                }
                case 138: {
                    GroupEvents.Event43066 event = (GroupEvents.Event43066) protoEvent;
                    // Uses the same order as code 114: fourth, first, second, third, eighth,
                    // ninth, fifth, sixth, seventh. Any receiver of 43066 reads slots in that
                    // order.
                    this.postEventWithArgs(43066, event.fourth, event.first, event.second, event.third,
                            event.eighth, event.ninth, event.fifth, event.sixth,
                            event.seventh);
                    break;
                }
                case 139: {
                    GroupEvents.Event43067 event = (GroupEvents.Event43067) protoEvent;
                    // Unlike code 138, all nine fields go out in plain field order with no
                    // conversion, even though both events have nine fields.
                    this.postEventWithArgs(43067, event.first, event.second, event.third, event.fourth,
                            event.fifth, event.sixth, event.seventh, event.eighth,
                            event.ninth);
                    break;
                }
                case 140: {
                    GroupEvents.Event43068 event = (GroupEvents.Event43068) protoEvent;
                    this.postEventWithArgs(43068, event.first, event.second, event.third, event.fourth,
                            event.fifth);
                    break;
                }
                case 141: {
                    GroupEvents.Event43069 event = (GroupEvents.Event43069) protoEvent;
                    this.postEventWithArgs(43069, event.first, event.second, UidConverter.convert(event.third),
                            UidConverter.convert(event.fourth), event.fifth, event.sixth,
                            event.seventh, event.eighth);
                    break;
                }
                case 142: {
                    GroupEvents.Event43070 event = (GroupEvents.Event43070) protoEvent;
                    // Six arguments, with the second and third fields converted.
                    this.postEventWithArgs(43070, event.first, UidConverter.convert(event.second),
                            UidConverter.convert(event.third), event.fourth, event.fifth,
                            event.sixth);
                    break;
                }
                case 143: {
                    GroupEvents.Event43071 event = (GroupEvents.Event43071) protoEvent;
                    this.postEventWithArgs(43071, event.first, event.second, event.third,
                            UidConverter.convert(event.fourth), event.fifth);
                    break;
                }
                case 144: {
                    GroupEvents.Event43072 event = (GroupEvents.Event43072) protoEvent;
                    this.postEventWithArgs(43072, event.first, event.second, UidConverter.convert(event.third),
                            UidConverter.convert(event.fourth), event.fifth);
                    break;
                }
                case 145: {
                    GroupEvents.Event43073 event = (GroupEvents.Event43073) protoEvent;
                    this.postEventWithArgs(43073, event.first, event.second, UidConverter.convert(event.third),
                            UidConverter.convert(event.fourth), event.fifth);
                    break;
                }
                case 146: {
                    // Five arguments, with the fourth field converted. Messages 43074 to 43076 and
                    // 43085 come from codes 180 to 183 further down, not from this run of codes.
                    GroupEvents.Event43077 event = (GroupEvents.Event43077) protoEvent;
                    this.postEventWithArgs(43077, event.first, event.second, event.third,
                            UidConverter.convert(event.fourth), event.fifth);
                    break;
                }
                case 147: {
                    GroupEvents.Event43078 event = (GroupEvents.Event43078) protoEvent;
                    // Codes 147 to 150 use the same reordering as 109 to 112: fourth, first,
                    // second, converted third, converted fifth.
                    this.postEventWithArgs(43078, event.fourth, event.first, event.second,
                            UidConverter.convert(event.third), UidConverter.convert(event.fifth));
                    break;
                }
                case 148: {
                    GroupEvents.Event43079 event = (GroupEvents.Event43079) protoEvent;
                    this.postEventWithArgs(43079, event.fourth, event.first, event.second,
                            UidConverter.convert(event.third), UidConverter.convert(event.fifth));
                    break;
                }
                case 149: {
                    GroupEvents.Event43080 event = (GroupEvents.Event43080) protoEvent;
                    this.postEventWithArgs(43080, event.fourth, event.first, event.second,
                            UidConverter.convert(event.third), UidConverter.convert(event.fifth));
                    break;
                }
                case 150: {
                    GroupEvents.Event43081 event = (GroupEvents.Event43081) protoEvent;
                    this.postEventWithArgs(43081, event.fourth, event.first, event.second,
                            UidConverter.convert(event.third), UidConverter.convert(event.fifth));
                    break;
                }
                case 160: {
                    GroupEvents.Event43082 event = (GroupEvents.Event43082) protoEvent;
                    // There are no cases for codes 151 to 159. This case posts five fields
                    // unchanged.
                    this.postEventWithArgs(43082, event.first, event.second, event.third, event.fourth,
                            event.fifth);
                    break;
                }
                case 161: {
                    GroupEvents.Event43083 event = (GroupEvents.Event43083) protoEvent;
                    this.postEventWithArgs(43083, event.first, event.second, UidConverter.convert(event.third));
                    break;
                }
                case 162: {
                    GroupEvents.Event43084 event = (GroupEvents.Event43084) protoEvent;
                    this.postEventWithArgs(43084, event.first, event.second, event.third, event.fourth,
                            event.fifth, event.sixth);
                    break;
                }
                case 163: {
                    GroupEvents.Event43086 event = (GroupEvents.Event43086) protoEvent;
                    // The third field is posted first, followed by first, second, fourth and
                    // fifth, so obj[0] holds third.
                    this.postEventWithArgs(43086, event.third, event.first, event.second, event.fourth,
                            event.fifth);
                    break;
                }
                case 180:
                    // Codes 180 and 181 forward one value each, as 43074 and 43075.
                    this.postEventWithArgs(43074, ((GroupEvents.Event43074) protoEvent).value);
                    break;
                case 181:
                    this.postEventWithArgs(43075, ((GroupEvents.Event43075) protoEvent).value);
                    break;
                case 182: {
                    GroupEvents.Event43076 event = (GroupEvents.Event43076) protoEvent;
                    this.postEventWithArgs(43076, event.first, event.second, UidConverter.convert(event.third),
                            event.fourth, event.fifth);
                    break;
                }
                case 183:
                    // Code 183 posts 43085, which falls between 43084 (code 162) and 43086 (code
                    // 163) in message numbering.
                    this.postEventWithArgs(43085, ((GroupEvents.Event43085) protoEvent).value);
                    break;
                case 184: {
                    GroupEvents.Event43087 event = (GroupEvents.Event43087) protoEvent;
                    this.postEventWithArgs(43087, event.first, event.second, event.third);
                    break;
                }
                case 185: {
                    GroupEvents.Event43088 event = (GroupEvents.Event43088) protoEvent;
                    this.postEventWithArgs(43088, event.first, event.second, event.third, event.fourth,
                            event.fifth, event.sixth);
                    break;
                }
                case 186: {
                    GroupEvents.Event43089 event = (GroupEvents.Event43089) protoEvent;
                    // Codes 186 and 187 post the fourth field first, then first, second, third and
                    // fifth, with no conversion.
                    this.postEventWithArgs(43089, event.fourth, event.first, event.second, event.third,
                            event.fifth);
                    break;
                }
                case 187: {
                    GroupEvents.Event43090 event = (GroupEvents.Event43090) protoEvent;
                    this.postEventWithArgs(43090, event.fourth, event.first, event.second, event.third,
                            event.fifth);
                    break;
                }
                case 188: {
                    GroupEvents.Event43091 event = (GroupEvents.Event43091) protoEvent;
                    this.postEventWithArgs(43091, event.first, event.second, event.third, event.fourth,
                            event.fifth);
                    break;
                }
                case 189: {
                    GroupEvents.Event43092 event = (GroupEvents.Event43092) protoEvent;
                    // Codes 189 to 191 post eight, seven and eight fields in field order, without
                    // conversion.
                    this.postEventWithArgs(43092, event.first, event.second, event.third, event.fourth,
                            event.fifth, event.sixth, event.seventh, event.eighth);
                    break;
                }
                case 190: {
                    GroupEvents.Event43093 event = (GroupEvents.Event43093) protoEvent;
                    this.postEventWithArgs(43093, event.first, event.second, event.third, event.fourth,
                            event.fifth, event.sixth, event.seventh);
                    break;
                }
                case 191: {
                    GroupEvents.Event43094 event = (GroupEvents.Event43094) protoEvent;
                    this.postEventWithArgs(43094, event.first, event.second, event.third, event.fourth,
                            event.fifth, event.sixth, event.seventh, event.eighth);
                    break;
                }
                case 192: {
                    GroupEvents.Event43095 event = (GroupEvents.Event43095) protoEvent;
                    // Five arguments, with the third and fifth fields converted.
                    this.postEventWithArgs(43095, event.first, event.second, UidConverter.convert(event.third),
                            event.fourth, UidConverter.convert(event.fifth));
                    break;
                }
                case 193: {
                    GroupEvents.Event43096 event = (GroupEvents.Event43096) protoEvent;
                    this.postEventWithArgs(43096, event.first, event.second, event.third, event.fourth,
                            event.fifth, event.sixth, event.seventh);
                    break;
                }
                case 194: {
                    GroupEvents.Event43097 event = (GroupEvents.Event43097) protoEvent;
                    this.postEventWithArgs(43097, event.first, event.second, UidConverter.convert(event.third),
                            event.fourth);
                    break;
                }
                case 195: {
                    GroupEvents.Event43098 event = (GroupEvents.Event43098) protoEvent;
                    this.postEventWithArgs(43098, event.first, event.second, event.third,
                            UidConverter.convert(event.fourth), event.fifth);
                    break;
                }
                case 196: {
                    UserEvents.Event41022 event = (UserEvents.Event41022) protoEvent;
                    // Code 196 posts 41022 and code 197 posts 41021, both with the first two
                    // fields converted; they differ only in carrying four or three arguments.
                    this.postEventWithArgs(41022, UidConverter.convert(event.first), UidConverter.convert(event.second),
                            event.third, event.fourth);
                    break;
                }
                case 197: {
                    UserEvents.Event41021 event = (UserEvents.Event41021) protoEvent;
                    this.postEventWithArgs(41021, UidConverter.convert(event.first), UidConverter.convert(event.second),
                            event.third);
                    break;
                }
                case 202: {
                    ChatEvents.Event42032 event = (ChatEvents.Event42032) protoEvent;
                    // Codes 202 to 205 each post two unconverted fields, as 42032 to 42035 in
                    // order.
                    this.postEventWithArgs(42032, event.first, event.second);
                    break;
                }
                case 203: {
                    ChatEvents.Event42033 event = (ChatEvents.Event42033) protoEvent;
                    this.postEventWithArgs(42033, event.first, event.second);
                    break;
                }
                case 204: {
                    ChatEvents.Event42034 event = (ChatEvents.Event42034) protoEvent;
                    this.postEventWithArgs(42034, event.first, event.second);
                    break;
                }
                case 205: {
                    ChatEvents.Event42035 event = (ChatEvents.Event42035) protoEvent;
                    this.postEventWithArgs(42035, event.first, event.second);
                    break;
                }
                case 210: {
                    UserEvents.Event41023 event = (UserEvents.Event41023) protoEvent;
                    // Codes 210 and 211 share the shape of code 196: two converted fields followed
                    // by two unchanged ones.
                    this.postEventWithArgs(41023, UidConverter.convert(event.first), UidConverter.convert(event.second),
                            event.third, event.fourth);
                    break;
                }
                case 211: {
                    UserEvents.Event41024 event = (UserEvents.Event41024) protoEvent;
                    this.postEventWithArgs(41024, UidConverter.convert(event.first), UidConverter.convert(event.second),
                            event.third, event.fourth);
                    break;
                }
                case 212: {
                    UserEvents.Event41025 event = (UserEvents.Event41025) protoEvent;
                    this.postEventWithArgs(41025, event.first, event.second, event.third);
                    break;
                }
                case 250: {
                    ChatEvents.Event42046 event = (ChatEvents.Event42046) protoEvent;
                    // Codes 250 to 253 post 42046, 42047, 42048 and 42050; 42049 comes from code
                    // 79.
                    this.postEventWithArgs(42046, event.first, event.second);
                    break;
                }
                case 251: {
                    ChatEvents.Event42047 event = (ChatEvents.Event42047) protoEvent;
                    this.postEventWithArgs(42047, event.first, event.second, event.third);
                    break;
                }
                case 252: {
                    ChatEvents.Event42048 event = (ChatEvents.Event42048) protoEvent;
                    this.postEventWithArgs(42048, event.first, event.second);
                    break;
                }
                case 253: {
                    ChatEvents.Event42050 event = (ChatEvents.Event42050) protoEvent;
                    this.postEventWithArgs(42050, event.first, event.second, event.third, event.fourth);
                    break;
                }
                case 254:
                    // One value forwarded as message 42051.
                    this.postEventWithArgs(42051, ((ChatEvents.Event42051) protoEvent).value);
                    break;
                case 255: {
                    ChatEvents.Event42052 event = (ChatEvents.Event42052) protoEvent;
                    this.postEventWithArgs(42052, event.first, event.second, event.third, event.fourth);
                    break;
                }
                case 256: {
                    ChatEvents.Event42053 event = (ChatEvents.Event42053) protoEvent;
                    this.postEventWithArgs(42053, event.first, event.second);
                    break;
                }
                case 257: {
                    ChatEvents.Event42054 event = (ChatEvents.Event42054) protoEvent;
                    this.postEventWithArgs(42054, event.first, event.second, event.third);
                    break;
                }
                case 258: {
                    ChatEvents.Event42055 event = (ChatEvents.Event42055) protoEvent;
                    this.postEventWithArgs(42055, event.first, event.second);
                    break;
                }
                case 259: {
                    ChatEvents.Event42056 event = (ChatEvents.Event42056) protoEvent;
                    // The first two fields are swapped, so obj is {second, first, third, fourth};
                    // code 260 does the same with three fields.
                    this.postEventWithArgs(42056, event.second, event.first, event.third, event.fourth);
                    break;
                }
                case 260: {
                    ChatEvents.Event42057 event = (ChatEvents.Event42057) protoEvent;
                    this.postEventWithArgs(42057, event.second, event.first, event.third);
                    break;
                }
                case 261: {
                    UserEvents.Event41026 event = (UserEvents.Event41026) protoEvent;
                    // Two fields posted unchanged; codes 262 and 263 then forward single values as
                    // 41027 and 41028.
                    this.postEventWithArgs(41026, event.first, event.second);
                    break;
                }
                case 262:
                    this.postEventWithArgs(41027, ((UserEvents.Event41027) protoEvent).value);
                    break;
                case 263:
                    this.postEventWithArgs(41028, ((UserEvents.Event41028) protoEvent).value);
                    break;
                case 264: {
                    UserEvents.Event41029 event = (UserEvents.Event41029) protoEvent;
                    // Eight fields posted in field order, with no conversion.
                    this.postEventWithArgs(41029, event.first, event.second, event.third, event.fourth,
                            event.fifth, event.sixth, event.seventh, event.eighth);
                    break;
                }
                case 265: {
                    UserEvents.Event41030 event = (UserEvents.Event41030) protoEvent;
                    // Three arguments, with the first two converted.
                    this.postEventWithArgs(41030, UidConverter.convert(event.first), UidConverter.convert(event.second),
                            event.third);
                    break;
                }
                case 267: {
                    UserEvents.Event41031 event = (UserEvents.Event41031) protoEvent;
                    this.postEventWithArgs(41031, event.first, event.second, event.third);
                    break;
                }
                case 268: {
                    UserEvents.Event268 event = (UserEvents.Event268) protoEvent;
                    break;
                }
                case 269: {
                    ChatEvents.Event42058 event = (ChatEvents.Event42058) protoEvent;
                    // Three fields posted unchanged.
                    this.postEventWithArgs(42058, event.first, event.second, event.third);
                    break;
                }
                case 270: {
                    UserEvents.Event41033 event = (UserEvents.Event41033) protoEvent;
                    this.postEventWithArgs(41033, event.first, event.second, event.third);
                    break;
                }
                case 271: {
                    UserEvents.Event41034 event = (UserEvents.Event41034) protoEvent;
                    this.postEventWithArgs(41034, event.first, event.second, event.third, event.fourth);
                    break;
                }
                case 272: {
                    GroupEvents.Event43099 event = (GroupEvents.Event43099) protoEvent;
                    // Two fields posted unchanged as 43099.
                    this.postEventWithArgs(43099, event.first, event.second);
                    break;
                }
                case 300: {
                    ChatEvents.Event42037 event = (ChatEvents.Event42037) protoEvent;
                    // Four arguments, with only the first field converted.
                    this.postEventWithArgs(42037, UidConverter.convert(event.first), event.second, event.third,
                            event.fourth);
                    break;
                }
                case 301: {
                    ChatEvents.Event42038 event = (ChatEvents.Event42038) protoEvent;
                    this.postEventWithArgs(42038, event.first, event.second);
                    break;
                }
                case 302: {
                    ChatEvents.Event42039 event = (ChatEvents.Event42039) protoEvent;
                    // A second field equal to -1 is forwarded as the long -1 without passing
                    // through UidConverter.convert, and any other value is converted. For second
                    // equal to -1, obj[1] is -1; the other slots are handled as in other cases.
                    this.postEventWithArgs(42039, UidConverter.convert(event.first),
                            event.second == -1 ? -1L : UidConverter.convert(event.second), event.third,
                            event.fourth, event.fifth);
                    break;
                }
                case 303:
                    // One value forwarded as 42040; code 305 below does the same for 42042.
                    this.postEventWithArgs(42040, ((ChatEvents.Event42040) protoEvent).value);
                    break;
                case 304: {
                    ChatEvents.Event42041 event = (ChatEvents.Event42041) protoEvent;
                    // Four arguments, with only the second field converted.
                    this.postEventWithArgs(42041, event.first, UidConverter.convert(event.second), event.third,
                            event.fourth);
                    break;
                }
                case 305:
                    this.postEventWithArgs(42042, ((ChatEvents.Event42042) protoEvent).value);
                    break;
                case 306: {
                    ChatEvents.Event42043 event = (ChatEvents.Event42043) protoEvent;
                    // Codes 306 and 307 each post six fields unchanged, as 42043 and 42044.
                    this.postEventWithArgs(42043, event.first, event.second, event.third, event.fourth,
                            event.fifth, event.sixth);
                    break;
                }
                case 307: {
                    ChatEvents.Event42044 event = (ChatEvents.Event42044) protoEvent;
                    this.postEventWithArgs(42044, event.first, event.second, event.third, event.fourth,
                            event.fifth, event.sixth);
                    break;
                }
                case 401: {
                    // This is the only case that takes a NotifyEvents class; its five fields go
                    // out unchanged as 44001.
                    NotifyEvents.Event44001 event = (NotifyEvents.Event44001) protoEvent;
                    this.postEventWithArgs(44001, event.first, event.second, event.third, event.fourth,
                            event.fifth);
                    break;
                }
                case 501:
                    // This is the only SystemEvents case; it forwards one value as 45001.
                    this.postEventWithArgs(45001, ((SystemEvents.Event45001) protoEvent).value);
                    break;
                case 601:
                    // The single value is converted before posting, giving a one-element obj that
                    // holds the result.
                    this.postEventWithArgs(42045, UidConverter.convert(((ChatEvents.Event42045) protoEvent).value));
                    break;
            }
        } else if (protoEvent.getCategory() == 3) {
            switch (protoEvent.getCode()) {
                case 2:
                    Logger.info(LOG_TAG, ((DebugEvents.LogEvent) protoEvent).text);
                    break;
            }
        }
    }
}
