/*
 * Relays decoded protocol events to registered YYHandler objects as Android Message posts. onEvent
 * reads an ImMessage's category and then its type, casts the event to the concrete class for that
 * pair, and hands chosen fields, some first passed through UidConverter.convert, to postMessage
 * under a numeric message id. postMessage wraps those arguments in one Object array stored as
 * Message.obj and sends a separate Message to each registered handler whose canHandleMessage
 * accepts that id. The handler set is the only shared state, and a handler receives only events
 * that arrive after addHandler has put it on the instance returned by getInstance.
 */
package com.im.outlet;

import android.os.Message;

import com.duowan.mobile.utils.Logger;
import com.im.module.ImLog;
import com.im.module.UidConverter;
import com.im.proto.message.BaseProtocol;
import com.im.channel.ChannelProtocols;
import com.im.proto.packet.extension.ImExtensionMessage;
import com.im.protocol.core.message.ProtocolMessages;
import com.im.proto.response.ResponseProtocol;
import com.im.proto.resource.ResourceProtocol;
import com.im.proto.msg.Messages;
import com.im.protocol.message.ImMessages;
import com.im.protocol.ImGroupPackets;
import com.im.protobase.ImMessage;
import com.im.protobase.ImWatcher;
import com.im.stats.StatsCollector;
import com.yy.mobile.YYHandler;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Implements ImWatcher so the event source can call onEvent; unless a cast fails, each incoming
 * event ends up posted to handlers, written to a log, passed to StatsCollector.report, or dropped.
 */
public class ImModule implements ImWatcher {

    /**
     * Created on the first getInstance call and never reset afterwards, so every later call
     * returns the same object and the same handler set.
     */
    private static ImModule instance = null;

    /**
     * A CopyOnWriteArraySet lets postMessage iterate over a snapshot while addHandler or
     * removeHandler run at the same time; a change made during a post takes effect from the next
     * post. Set semantics mean that adding a handler already present, by equals, keeps a single
     * entry, so it still receives each message once.
     */
    private CopyOnWriteArraySet<YYHandler> mHandlerSet;

    /**
     * Private, so getInstance is the only way to obtain an instance; the set is created here and
     * never replaced, so every registered handler lives in this one collection.
     */
    private ImModule() {
        mHandlerSet = new CopyOnWriteArraySet<YYHandler>();
    }

    /**
     * Creates the instance on the first call and returns the stored one afterwards. It is
     * protected and static, so classes in this package can call it, and the private constructor
     * leaves no way to subclass it from outside this class.
     */
    protected static ImModule getInstance() {
        if (instance == null) {
            instance = new ImModule();
        }
        return instance;
    }

    /**
     * Only handlers in the set are reached by postMessage, and messages posted before registration
     * are not replayed, so a handler must be added before the events it cares about arrive.
     */
    protected void addHandler(YYHandler handler) {
        mHandlerSet.add(handler);
    }

    /**
     * Removes by equals; removing a handler that was never added leaves the set unchanged. A post
     * already iterating its snapshot may still deliver to the removed handler.
     */
    protected void removeHandler(YYHandler handler) {
        mHandlerSet.remove(handler);
    }

    /**
     * The cast to Object[] makes the varargs array itself null instead of a one-element array
     * holding null, so handlers of these ids find Message.obj null and must not index into it.
     * onEvent uses this for 30004 and 30006.
     */
    public boolean postEmptyMessage(int messageId) {
        return postMessage(messageId, (Object[]) null);
    }

    /**
     * Always returns true, whether no handler, one or several matched, so the result cannot show
     * that anything was delivered. The method is synchronized on this instance, so posts from
     * different threads do not interleave their sends; when onEvent posts twice for one event, the
     * lock is released between the two calls and another thread's post can fall in between.
     */
    public synchronized boolean postMessage(int messageId, Object... argAny) {
        // Iterates the snapshot taken when the loop starts, in the order the handlers were added.
        for (YYHandler handler : mHandlerSet) {
            // The id alone decides delivery; a handler accepting several ids tells them apart
            // later through Message.what, which is set below.
            if (handler.canHandleMessage(messageId)) {

                // The debug log depends only on ImModuleManager.isPrepared(); the message is built
                // and sent below whether or not this line logs.
                if (ImModuleManager.isPrepared()) {
                    Logger.debugf("ImModuleTestLog", "message=%d", messageId);
                }

                // A new Message is obtained for each handler because a single Android Message that
                // is already queued cannot be sent a second time.
                final Message m = handler.obtainMessage();
                m.what = messageId;
                // Every handler gets the same argAny reference, so a handler that writes into the
                // array changes what later handlers read. Slot i holds the i-th argument with
                // primitives boxed; for example postMessage(30005, 4, 7) gives obj = {4, 7}, and a
                // handler reads the second code from index 1.
                m.obj = argAny;
                handler.sendMessage(m);
            }
        }
        return true;
    }

    /**
     * Dispatch is two-level, category first and then type, so the same type number means different
     * things under different categories: type 100 posts 30003 under category 0 but 43035 under
     * category 100. Categories other than 0, 100 and 3, and types with no case, are dropped
     * without logging. Each case casts event to one concrete class, so an event whose class does
     * not match its reported category and type throws ClassCastException out of this method before
     * anything is posted for it.
     */
    @Override public void onEvent(ImMessage event) {
        // A null event is logged and dropped here, before getCategory is called on it.
        if (event == null) {
            Logger.error("ImModule", "onEvent ProtoEvent = null");
            return;
        }

        // Read once and compared against 0, 100 and 3 in that order, so a category matches at most
        // one branch.
        final int category = event.getCategory();

        // Category 0 posts ids between 30001 and 30008; type 12 is the exception, sending its log
        // string to StatsCollector instead.
        if (category == 0) {
            final int type = event.getType();
            switch (type) {
                case 1: {
                    // The code field is the only slot, read by 30001 handlers as obj[0].
                    postMessage(30001, ((ImMessages.IndexOneMessage) event).code);
                    break;
                }
                case 2: {
                    // 30004 carries no payload; see postEmptyMessage for why handlers get a null
                    // obj rather than an empty array.
                    postEmptyMessage(30004);
                    break;
                }
                case 3: {
                    ImMessages.IndexThreeMessage connMessage = (ImMessages.IndexThreeMessage) event;
                    new String(connMessage.account);
                    new String(connMessage.addr);
                    break;
                }
                case 8: {
                    // 30002 handlers receive the event's message field unchanged in obj[0].
                    postMessage(30002, ((ImMessages.IndexEightMessage) event).message);
                    break;
                }
                case 9: {
                    ImMessages.IndexNineMessage pairMessage = (ImMessages.IndexNineMessage) event;
                    // aCode lands in obj[0] and bCode in obj[1]; reversing the arguments would
                    // silently swap what 30005 handlers read, since the array carries no field
                    // names.
                    postMessage(30005, pairMessage.aCode, pairMessage.bCode);
                    break;
                }
                case 11: {
                    ImMessages.IndexElevenMessage multiMessage = (ImMessages.IndexElevenMessage) event;
                    // All eight values keep field order, number1 at obj[0] through number8 at
                    // obj[7], so 30007 handlers read an array of length eight.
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
                    // The only case in this branch that bypasses the handlers: logStr is handed to
                    // StatsCollector.report and no message id is posted.
                    StatsCollector.report(((ImMessages.IndexTwelveMessage) event).logStr);
                    break;
                case 100: {
                    // data passes through UidConverter.convert first, so 30003 handlers see the
                    // converted value rather than the raw field.
                    postMessage(30003, UidConverter.convert(((ImMessages.IndexHundredMessage) event).data));
                    break;
                }
                case 101: {
                    // Like 30004, 30006 is posted with a null obj.
                    postEmptyMessage(30006);
                    break;
                }
                case 102: {
                    // Types 102 and 103 both post 30008 with their message field in obj[0], so a
                    // 30008 handler cannot tell from Message.what which of the two event classes
                    // produced it.
                    postMessage(30008, ((ImMessages.IndexHundredTwoMessage) event).message);
                    break;
                }
                case 103: {
                    postMessage(30008, ((ImMessages.IndexHundredThreeMessage) event).message);
                    break;
                }
                default:
                    break;
            }
        } else if (category == 100) {
            // Category 100 holds most of the mapping. Ids posted for ChannelProtocols events lie
            // in 42001 to 42058, for ProtocolMessages events in 43001 to 43100, and for
            // ResponseProtocol and BaseProtocol events in 41001 to 41041 apart from 42031, which
            // type 77 posts; type 401 posts 44001 and type 501 posts 45001.
            final int type = event.getType();
            switch (type) {
                case 0: {
                    BaseProtocol.HeartbeatRequest heartbeatRequest = (BaseProtocol.HeartbeatRequest) event;
                    // Heartbeat request and response carry the same two slots, timeA then timeB,
                    // and differ only in id, 41001 versus 41002.
                    postMessage(41001, heartbeatRequest.timeA, heartbeatRequest.timeB);
                    break;
                }
                case 1: {
                    BaseProtocol.HeartbeatResponse heartbeatResponse = (BaseProtocol.HeartbeatResponse) event;
                    postMessage(41002, heartbeatResponse.timeA, heartbeatResponse.timeB);
                    break;
                }
                case 3: {
                    ChannelProtocols.ChannelSessionInfo type3Event = (ChannelProtocols.ChannelSessionInfo) event;
                    // channelId goes through raw here, while many later channel cases convert it
                    // first; a handler must know from its id whether obj[0] holds the raw or the
                    // converted channel id.
                    postMessage(42001, type3Event.channelId, type3Event.session);
                    break;
                }
                case 4: {
                    ChannelProtocols.ChannelUserMap type4Event = (ChannelProtocols.ChannelUserMap) event;
                    // The users and names collections are passed by reference in obj[1] and
                    // obj[2], so handlers see the very objects the event holds.
                    postMessage(42003, type4Event.channelId, type4Event.users, type4Event.names);
                    break;
                }
                case 5: {
                    ChannelProtocols.ChannelSimpleInfo type5Event = (ChannelProtocols.ChannelSimpleInfo) event;
                    // Four slots: the converted channelId, then name, desc and url unchanged.
                    postMessage(42007, UidConverter.convert(type5Event.channelId), type5Event.name, type5Event.desc,
                        type5Event.url);
                    break;
                }
                case 7: {
                    ChannelProtocols.ChannelCounterFlags type7Event = (ChannelProtocols.ChannelCounterFlags) event;
                    // Here the conversion applies to total at obj[1], not to channelId, which
                    // stays raw in obj[0].
                    postMessage(42005, type7Event.channelId, UidConverter.convert(type7Event.total), type7Event.online,
                        type7Event.flag);
                    break;
                }
                case 8: {
                    ChannelProtocols.ChannelMark type8Event = (ChannelProtocols.ChannelMark) event;
                    postMessage(42009, UidConverter.convert(type8Event.channelId), type8Event.mark, type8Event.text);
                    break;
                }
                case 9: {
                    ChannelProtocols.ChannelDetail type9Event = (ChannelProtocols.ChannelDetail) event;
                    // Example: a ChannelDetail arriving as category 100, type 9 posts 42011 with
                    // obj = {convert(channelId), type, ownerId, name, desc, url}, six slots that a
                    // 42011 handler reads by index, url at obj[5].
                    postMessage(42011, UidConverter.convert(type9Event.channelId), type9Event.type, type9Event.ownerId,
                        type9Event.name, type9Event.desc, type9Event.url);
                    break;
                }
                case 10: {
                    ChannelProtocols.ChannelCreateDetail type10Event = (ChannelProtocols.ChannelCreateDetail) event;
                    // Seven slots with only type converted, at obj[1]; reserved is the last slot,
                    // obj[6].
                    postMessage(42027, type10Event.channelId, UidConverter.convert(type10Event.type), type10Event.ownerType,
                        type10Event.name, type10Event.desc, type10Event.icon, type10Event.reserved);
                    break;
                }
                case 11: {
                    ChannelProtocols.ChannelBulletin type11Event = (ChannelProtocols.ChannelBulletin) event;
                    // seq is converted at obj[1] while channelId stays raw at obj[0]; compare type
                    // 30, which posts seq raw.
                    postMessage(42016, type11Event.channelId, UidConverter.convert(type11Event.seq), type11Event.type,
                        type11Event.title, type11Event.content, type11Event.level);
                    break;
                }
                case 13: {
                    ChannelProtocols.ChannelTagInfo type13Event = (ChannelProtocols.ChannelTagInfo) event;
                    // Converted channelId, then session, sessionType and tag, four slots in all.
                    postMessage(42008, UidConverter.convert(type13Event.channelId), type13Event.session, type13Event.sessionType,
                        type13Event.tag);
                    break;
                }
                case 14: {
                    ChannelProtocols.ChannelFlag type14Event = (ChannelProtocols.ChannelFlag) event;
                    // Types 14 to 22, except 17 and 19, all put a converted channelId in obj[0]
                    // ahead of their remaining fields.
                    postMessage(42030, UidConverter.convert(type14Event.channelId), type14Event.active, type14Event.mode);
                    break;
                }
                case 15: {
                    ChannelProtocols.ChannelEnabled type15Event = (ChannelProtocols.ChannelEnabled) event;
                    postMessage(42012, UidConverter.convert(type15Event.channelId), type15Event.enabled);
                    break;
                }
                case 16: {
                    ChannelProtocols.ChannelOptions type16Event = (ChannelProtocols.ChannelOptions) event;
                    // Five slots: converted channelId, enabled, version, title, desc.
                    postMessage(42029, UidConverter.convert(type16Event.channelId), type16Event.enabled, type16Event.version,
                        type16Event.title, type16Event.desc);
                    break;
                }
                case 17: {
                    ChannelProtocols.ChannelMemberBundle type17Event = (ChannelProtocols.ChannelMemberBundle) event;
                    // No channel id here; the four collections fill obj[0] through obj[3] in the
                    // order adminUids, muteUids, memberMap, nameMap.
                    postMessage(42006, type17Event.adminUids, type17Event.muteUids, type17Event.memberMap, type17Event.nameMap);
                    break;
                }
                case 18: {
                    ChannelProtocols.ChannelStatus type18Event = (ChannelProtocols.ChannelStatus) event;
                    postMessage(42013, UidConverter.convert(type18Event.channelId), type18Event.online, type18Event.level);
                    break;
                }
                case 19: {
                    ChannelProtocols.ChannelProfile type19Event = (ChannelProtocols.ChannelProfile) event;
                    // version is converted at obj[1] and channelId stays raw at obj[0], the
                    // reverse of the layouts for types 14, 15, 16 and 18.
                    postMessage(42014, type19Event.channelId, UidConverter.convert(type19Event.version), type19Event.name,
                        type19Event.avatar);
                    break;
                }
                case 20: {
                    ChannelProtocols.ChannelVisibility type20Event = (ChannelProtocols.ChannelVisibility) event;
                    postMessage(42015, UidConverter.convert(type20Event.channelId), type20Event.visible, type20Event.rank);
                    break;
                }
                case 21: {
                    ChannelProtocols.ChannelMute type21Event = (ChannelProtocols.ChannelMute) event;
                    postMessage(42017, UidConverter.convert(type21Event.channelId), type21Event.muted);
                    break;
                }
                case 22: {
                    ChannelProtocols.ChannelAnnounce type22Event = (ChannelProtocols.ChannelAnnounce) event;
                    postMessage(42028, UidConverter.convert(type22Event.channelId), type22Event.pinned, type22Event.level,
                        type22Event.title, type22Event.body);
                    break;
                }
                case 23: {
                    ResponseProtocol.IntLongRecord type23Event = (ResponseProtocol.IntLongRecord) event;
                    // Both counts are converted; timeA stays raw in obj[2].
                    postMessage(41018, UidConverter.convert(type23Event.countA), UidConverter.convert(type23Event.countB),
                        type23Event.timeA);
                    break;
                }
                case 24: {
                    ResponseProtocol.QuadIntRecord type24Event = (ResponseProtocol.QuadIntRecord) event;
                    // All four counts are converted, so 41020 handlers never see the raw values.
                    postMessage(41020, UidConverter.convert(type24Event.countA), UidConverter.convert(type24Event.countB),
                        UidConverter.convert(type24Event.countC), UidConverter.convert(type24Event.countD));
                    break;
                }
                case 28: {
                    // Type 28 posts 42021 and type 29 posts 42020, each with a single collection
                    // in obj[0]; the ids run opposite to the type numbers.
                    postMessage(42021, ((ChannelProtocols.ChannelTagList) event).tags);
                    break;
                }
                case 29: {
                    postMessage(42020, ((ChannelProtocols.ChannelNoticeList) event).notices);
                    break;
                }
                case 30: {
                    ChannelProtocols.ChannelMessage type30Event = (ChannelProtocols.ChannelMessage) event;
                    // channelId, seq and text all pass unconverted, unlike type 11, which converts
                    // seq.
                    postMessage(42022, type30Event.channelId, type30Event.seq, type30Event.text);
                    break;
                }
                case 31: {
                    ChannelProtocols.ChannelLimit type31Event = (ChannelProtocols.ChannelLimit) event;
                    postMessage(42023, type31Event.maxMembers, type31Event.maxAdmins);
                    break;
                }
                case 33: {
                    ChannelProtocols.ChannelCounter type33Event = (ChannelProtocols.ChannelCounter) event;
                    // online is converted at obj[1] while total stays raw at obj[0]; type 7
                    // converts total instead.
                    postMessage(42024, type33Event.total, UidConverter.convert(type33Event.online), type33Event.guests);
                    break;
                }
                case 34: {
                    ChannelProtocols.ChannelByteFlag type34Event = (ChannelProtocols.ChannelByteFlag) event;
                    postMessage(42010, UidConverter.convert(type34Event.channelId), type34Event.flag);
                    break;
                }
                case 35: {
                    ChannelProtocols.ChannelMemberDetail type35Event = (ChannelProtocols.ChannelMemberDetail) event;
                    postMessage(42018, type35Event.user, type35Event.role, type35Event.joinTime, type35Event.level,
                        type35Event.nickname);
                    break;
                }
                case 36: {
                    postMessage(42025, ((ChannelProtocols.ChannelGroupInfo) event).group);
                    break;
                }
                case 38: {
                    // From the ChannelUserDetailList only adminUids is posted, alone in obj[0].
                    postMessage(42019, ((ChannelProtocols.ChannelUserDetailList) event).adminUids);
                    break;
                }
                case 44: {
                    ChannelProtocols.ChannelPage type44Event = (ChannelProtocols.ChannelPage) event;
                    // pageNo is converted at obj[0]; pageSize stays raw at obj[1].
                    postMessage(42036, UidConverter.convert(type44Event.pageNo), type44Event.pageSize);
                    break;
                }
                case 45: {
                    // entriesById alone goes under 41015; types 47 and 263 likewise post a single
                    // countA, under 41014 and 41028.
                    postMessage(41015, ((ResponseProtocol.IntMapRecord) event).entriesById);
                    break;
                }
                case 46: {
                    ProtocolMessages.RoundMessage type46Event = (ProtocolMessages.RoundMessage) event;
                    // Six slots; round is the fourth, obj[3], and the only one converted.
                    postMessage(43008, type46Event.generation, type46Event.epoch, type46Event.tick,
                        UidConverter.convert(type46Event.round), type46Event.phase, type46Event.tag);
                    break;
                }
                case 47: {
                    postMessage(41014, ((ResponseProtocol.SingleIntRecordB) event).countA);
                    break;
                }
                case 48: {
                    ResponseProtocol.QuintIntRecord type48Event = (ResponseProtocol.QuintIntRecord) event;
                    postMessage(41011, type48Event.countA, type48Event.countB, type48Event.countC, type48Event.countD,
                        type48Event.countE);
                    break;
                }
                case 49: {
                    ResponseProtocol.QuadIntListRecord type49Event = (ResponseProtocol.QuadIntListRecord) event;
                    postMessage(41035, type49Event.countA, type49Event.countB, type49Event.countC, type49Event.countD,
                        type49Event.items);
                    break;
                }
                case 50: {
                    ResponseProtocol.IntLongRecordB type50Event = (ResponseProtocol.IntLongRecordB) event;
                    // countC is converted at obj[2]; the other four slots, including timeA at
                    // obj[4], pass raw.
                    postMessage(41004, type50Event.countA, type50Event.countB, UidConverter.convert(type50Event.countC),
                        type50Event.countD, type50Event.timeA);
                    break;
                }
                case 51: {
                    ResponseProtocol.ObjectLongRecord type51Event = (ResponseProtocol.ObjectLongRecord) event;
                    // Two posts for one event: 41003 omits countC and has five slots, while 41038
                    // includes it and has six, so the same field sits at different indices, for
                    // example timeA at obj[3] for 41003 but obj[4] for 41038. A handler accepting
                    // both ids receives both messages.
                    postMessage(41003, type51Event.countA, type51Event.countB, type51Event.countD, type51Event.timeA,
                        type51Event.item);
                    postMessage(41038, type51Event.countA, type51Event.countB, type51Event.countC, type51Event.countD,
                        type51Event.timeA, type51Event.item);
                    break;
                }
                case 52: {
                    ResponseProtocol.TripleIntListRecord type52Event = (ResponseProtocol.TripleIntListRecord) event;
                    postMessage(41012, type52Event.countA, type52Event.countB, type52Event.countC, type52Event.items);
                    break;
                }
                case 53: {
                    ResponseProtocol.ObjectRecord type53Event = (ResponseProtocol.ObjectRecord) event;
                    // Two posts again: 41006 carries nine slots ending with item.msgId, and 41039
                    // repeats them and adds item.extendMsg at obj[9]. The item fields are read
                    // while building the first call's arguments, so a null item throws
                    // NullPointerException and neither id is posted; countA is converted once for
                    // each call.
                    postMessage(41006, UidConverter.convert(type53Event.countA), type53Event.countB, type53Event.countC,
                        type53Event.countD, type53Event.countE, type53Event.timeA, type53Event.item.text,
                        type53Event.item.serData, type53Event.item.msgId);
                    postMessage(41039, UidConverter.convert(type53Event.countA), type53Event.countB, type53Event.countC,
                        type53Event.countD, type53Event.countE, type53Event.timeA, type53Event.item.text,
                        type53Event.item.serData, type53Event.item.msgId, type53Event.item.extendMsg);
                    break;
                }
                case 54: {
                    ResponseProtocol.TripleIntRecordC type54Event = (ResponseProtocol.TripleIntRecordC) event;
                    // Three slots with only countC converted, at obj[2].
                    postMessage(41005, type54Event.countA, type54Event.countB, UidConverter.convert(type54Event.countC));
                    break;
                }
                case 56: {
                    ResponseProtocol.QuadIntRecordC type56Event = (ResponseProtocol.QuadIntRecordC) event;
                    // QuadIntRecordC here and QuadIntRecordB under type 57 give the same four raw
                    // slots under different ids, 41013 and 41016.
                    postMessage(41013, type56Event.countA, type56Event.countB, type56Event.countC, type56Event.countD);
                    break;
                }
                case 57: {
                    ResponseProtocol.QuadIntRecordB type57Event = (ResponseProtocol.QuadIntRecordB) event;
                    postMessage(41016, type57Event.countA, type57Event.countB, type57Event.countC, type57Event.countD);
                    break;
                }
                case 58: {
                    ResponseProtocol.TripleIntRecordB type58Event = (ResponseProtocol.TripleIntRecordB) event;
                    postMessage(41017, type58Event.countA, type58Event.countB, type58Event.countC);
                    break;
                }
                case 59: {
                    // Types 59 to 62 each put one field in obj[0]: value for 43017, details for
                    // 43004, status for 43018, labels for 43019.
                    postMessage(43017, ((ProtocolMessages.ValueMessage) event).value);
                    break;
                }
                case 60: {
                    postMessage(43004, ((ProtocolMessages.DetailsMapMessage) event).details);
                    break;
                }
                case 61: {
                    postMessage(43018, ((ProtocolMessages.StatusMessage) event).status);
                    break;
                }
                case 62: {
                    postMessage(43019, ((ProtocolMessages.LabelMapMessage) event).labels);
                    break;
                }
                case 63: {
                    ProtocolMessages.QuadValueMessage type63Event = (ProtocolMessages.QuadValueMessage) event;
                    // Four raw slots in field order, first to fourth.
                    postMessage(43003, type63Event.first, type63Event.second, type63Event.third, type63Event.fourth);
                    break;
                }
                case 64: {
                    postMessage(43006, ((ProtocolMessages.RecordMapMessage) event).records);
                    break;
                }
                case 65: {
                    ProtocolMessages.TopicMapMessage type65Event = (ProtocolMessages.TopicMapMessage) event;
                    // The null check guards only the logging loop. 43001 is still posted with
                    // first as it is, so handlers can receive null in slot 0. Each map value is
                    // cast to ImGroupPackets.TopicPacket to read its title, and any other value type throws
                    // ClassCastException before 43001 is posted.
                    if (type65Event.topics != null) {
                        for (Map.Entry entry : type65Event.topics.entrySet()) {
                            ImLog.logInfof("gid=%d, name=%s", entry.getKey(),
                                ((ImGroupPackets.TopicPacket) entry.getValue()).title);
                        }
                    }
                    postMessage(43001, type65Event.topics);
                    break;
                }
                case 66: {
                    postMessage(43020, ((ProtocolMessages.StringMapMessage) event).names);
                    break;
                }
                case 67: {
                    ProtocolMessages.NamedIntMapMessage type67Event = (ProtocolMessages.NamedIntMapMessage) event;
                    // Types 67 and 68 share a two-slot layout, count in obj[0] and entries in
                    // obj[1], under ids 43007 and 43005.
                    postMessage(43007, type67Event.count, type67Event.entries);
                    break;
                }
                case 68: {
                    ProtocolMessages.EntryMapMessage type68Event = (ProtocolMessages.EntryMapMessage) event;
                    postMessage(43005, type68Event.count, type68Event.entries);
                    break;
                }
                case 69: {
                    postMessage(43021, ((ProtocolMessages.SingleWrapperMessage) event).payload);
                    break;
                }
                case 70: {
                    ProtocolMessages.ItemWrapperMessage type70Event = (ProtocolMessages.ItemWrapperMessage) event;
                    // count at obj[0] and item at obj[1], both unconverted.
                    postMessage(43022, type70Event.count, type70Event.item);
                    break;
                }
                case 71: {
                    ProtocolMessages.FiveIntFlagMessage type71Event = (ProtocolMessages.FiveIntFlagMessage) event;
                    // second and fifth are converted at obj[1] and obj[4]; flag is last at obj[5].
                    postMessage(43002, type71Event.first, UidConverter.convert(type71Event.second), type71Event.third,
                        type71Event.fourth, UidConverter.convert(type71Event.fifth), type71Event.flag);
                    break;
                }
                case 72: {
                    ProtocolMessages.TimeRangeMessage type72Event = (ProtocolMessages.TimeRangeMessage) event;
                    // Six raw slots; start and end sit at obj[3] and obj[4], label at obj[5].
                    postMessage(43014, type72Event.first, type72Event.second, type72Event.third, type72Event.start,
                        type72Event.end, type72Event.label);
                    break;
                }
                case 73: {
                    ResponseProtocol.MixedRecord type73Event = (ResponseProtocol.MixedRecord) event;
                    // Seven slots with four converted, countA, countB, countD and countE; flag,
                    // countC and name pass raw at obj[2], obj[3] and obj[4].
                    postMessage(41007, UidConverter.convert(type73Event.countA), UidConverter.convert(type73Event.countB),
                        type73Event.flag, type73Event.countC, type73Event.name,
                        UidConverter.convert(type73Event.countD), UidConverter.convert(type73Event.countE));
                    break;
                }
                case 74: {
                    ResponseProtocol.PairIntRecord type74Event = (ResponseProtocol.PairIntRecord) event;
                    // Types 74, 75 and 76 all begin with converted countA and countB at obj[0] and
                    // obj[1]; 75 appends entriesById, and 76 appends entriesById and rangesById.
                    postMessage(41008, UidConverter.convert(type74Event.countA), UidConverter.convert(type74Event.countB));
                    break;
                }
                case 75: {
                    ResponseProtocol.IntMapPairRecord type75Event = (ResponseProtocol.IntMapPairRecord) event;
                    postMessage(41009, UidConverter.convert(type75Event.countA), UidConverter.convert(type75Event.countB),
                        type75Event.entriesById);
                    break;
                }
                case 76: {
                    ResponseProtocol.DualMapPairRecord type76Event = (ResponseProtocol.DualMapPairRecord) event;
                    postMessage(41010, UidConverter.convert(type76Event.countA), UidConverter.convert(type76Event.countB),
                        type76Event.entriesById, type76Event.rangesById);
                    break;
                }
                case 77: {
                    ResponseProtocol.TripleIntRecord type77Event = (ResponseProtocol.TripleIntRecord) event;
                    // Read from a ResponseProtocol record but posted under the channel id 42031,
                    // with only countA and countB, both converted.
                    postMessage(42031, UidConverter.convert(type77Event.countA), UidConverter.convert(type77Event.countB));
                    break;
                }
                case 79: {
                    ChannelProtocols.ChannelRange type79Event = (ChannelProtocols.ChannelRange) event;
                    // beginSeq is converted at obj[0] while endSeq stays raw at obj[1].
                    postMessage(42049, UidConverter.convert(type79Event.beginSeq), type79Event.endSeq);
                    break;
                }
                case 80: {
                    ProtocolMessages.SessionListsMessage type80Event = (ProtocolMessages.SessionListsMessage) event;
                    // Nine slots, index converted at obj[3]; first, second and weights fill obj[6]
                    // through obj[8].
                    postMessage(43009, type80Event.type, type80Event.level, type80Event.count,
                        UidConverter.convert(type80Event.index), type80Event.label, type80Event.enabled,
                        type80Event.first, type80Event.second, type80Event.weights);
                    break;
                }
                case 81: {
                    ProtocolMessages.BookMessage type81Event = (ProtocolMessages.BookMessage) event;
                    // total is converted at obj[2]; title and author follow unconverted.
                    postMessage(43010, type81Event.id, type81Event.page, UidConverter.convert(type81Event.total),
                        type81Event.title, type81Event.author);
                    break;
                }
                case 82: {
                    ProtocolMessages.LabelModeMessage type82Event = (ProtocolMessages.LabelModeMessage) event;
                    postMessage(43011, type82Event.x, type82Event.y, UidConverter.convert(type82Event.w),
                        UidConverter.convert(type82Event.h), type82Event.label, type82Event.mode);
                    break;
                }
                case 83: {
                    ProtocolMessages.CaptionRectMessage type83Event = (ProtocolMessages.CaptionRectMessage) event;
                    // Five slots with bottom converted at obj[3] and caption last at obj[4].
                    postMessage(43012, type83Event.left, type83Event.right, type83Event.top,
                        UidConverter.convert(type83Event.bottom), type83Event.caption);
                    break;
                }
                case 84: {
                    ProtocolMessages.VisibleRectMessage type84Event = (ProtocolMessages.VisibleRectMessage) event;
                    postMessage(43013, type84Event.x, type84Event.y, type84Event.width,
                        UidConverter.convert(type84Event.height), type84Event.visible);
                    break;
                }
                case 85: {
                    ProtocolMessages.TaggedVersionMessage type85Event = (ProtocolMessages.TaggedVersionMessage) event;
                    // major is converted at obj[0]; minor, patch, build and tag pass raw.
                    postMessage(43015, UidConverter.convert(type85Event.major), type85Event.minor, type85Event.patch,
                        type85Event.build, type85Event.tag);
                    break;
                }
                case 86: {
                    ProtocolMessages.VectorMessage type86Event = (ProtocolMessages.VectorMessage) event;
                    postMessage(43016, UidConverter.convert(type86Event.x), type86Event.y, type86Event.z);
                    break;
                }
                case 87: {
                    ProtocolMessages.BoundsRectMessage type87Event = (ProtocolMessages.BoundsRectMessage) event;
                    postMessage(43023, type87Event.xMin, type87Event.yMin, type87Event.xMax,
                        UidConverter.convert(type87Event.yMax));
                    break;
                }
                case 88: {
                    ProtocolMessages.RectMessage type88Event = (ProtocolMessages.RectMessage) event;
                    postMessage(43024, type88Event.x, type88Event.y, type88Event.width,
                        UidConverter.convert(type88Event.height));
                    break;
                }
                case 89: {
                    ProtocolMessages.PayloadWrapperMessage type89Event = (ProtocolMessages.PayloadWrapperMessage) event;
                    postMessage(43025, type89Event.count, type89Event.payload);
                    break;
                }
                case 90: {
                    ProtocolMessages.ProfileMessage type90Event = (ProtocolMessages.ProfileMessage) event;
                    // Eight slots; thirdId and fourthId are converted at obj[2] and obj[3], while
                    // first, last and age occupy obj[5] through obj[7].
                    postMessage(43026, type90Event.firstId, type90Event.secondId, UidConverter.convert(type90Event.thirdId),
                        UidConverter.convert(type90Event.fourthId), type90Event.fifthId, type90Event.first,
                        type90Event.last, type90Event.age);
                    break;
                }
                case 91: {
                    ProtocolMessages.AttributeMessage type91Event = (ProtocolMessages.AttributeMessage) event;
                    // Seven slots with agility and intellect converted at obj[3] and obj[4]; alive
                    // is last at obj[6].
                    postMessage(43027, type91Event.hp, type91Event.mp, type91Event.strength,
                        UidConverter.convert(type91Event.agility), UidConverter.convert(type91Event.intellect),
                        type91Event.luck, type91Event.alive);
                    break;
                }
                case 92: {
                    ResponseProtocol.ArrayListRecord type92Event = (ResponseProtocol.ArrayListRecord) event;
                    postMessage(41019, type92Event.countA, type92Event.items);
                    break;
                }
                case 93: {
                    ProtocolMessages.ProtocolFlagsMessage type93Event = (ProtocolMessages.ProtocolFlagsMessage) event;
                    // damage and speed are converted at obj[4] and obj[5]; mode is last at obj[6].
                    postMessage(43028, type93Event.turn, type93Event.active, type93Event.cooldown, type93Event.range,
                        UidConverter.convert(type93Event.damage), UidConverter.convert(type93Event.speed),
                        type93Event.mode);
                    break;
                }
                case 94: {
                    ProtocolMessages.IdListMessage type94Event = (ProtocolMessages.IdListMessage) event;
                    postMessage(43029, type94Event.count, type94Event.entries);
                    break;
                }
                case 95: {
                    ProtocolMessages.TitleRankMessage type95Event = (ProtocolMessages.TitleRankMessage) event;
                    // rank is converted at obj[1]; level and title pass raw.
                    postMessage(43030, type95Event.level, UidConverter.convert(type95Event.rank), type95Event.title);
                    break;
                }
                case 96: {
                    ProtocolMessages.NamedScoreMessage type96Event = (ProtocolMessages.NamedScoreMessage) event;
                    postMessage(43031, type96Event.kind, type96Event.level, UidConverter.convert(type96Event.score),
                        type96Event.name);
                    break;
                }
                case 97: {
                    ProtocolMessages.SegmentMessage type97Event = (ProtocolMessages.SegmentMessage) event;
                    postMessage(43032, type97Event.x, UidConverter.convert(type97Event.y),
                        UidConverter.convert(type97Event.z), type97Event.w, type97Event.head,
                        type97Event.tail);
                    break;
                }
                case 98: {
                    ProtocolMessages.RangePairMessage type98Event = (ProtocolMessages.RangePairMessage) event;
                    // start and end are converted at obj[2] and obj[3]; top and bottom pass raw.
                    postMessage(43033, type98Event.top, type98Event.bottom, UidConverter.convert(type98Event.start),
                        UidConverter.convert(type98Event.end));
                    break;
                }
                case 99: {
                    ProtocolMessages.LabelPointMessage type99Event = (ProtocolMessages.LabelPointMessage) event;
                    postMessage(43034, type99Event.x, type99Event.y, type99Event.label);
                    break;
                }
                case 100: {
                    ProtocolMessages.QueryMapMessage type100Event = (ProtocolMessages.QueryMapMessage) event;
                    // Type 100 of this category posts 43035; page, perPage and queries pass raw.
                    postMessage(43035, type100Event.page, type100Event.perPage, type100Event.queries);
                    break;
                }
                case 101: {
                    ProtocolMessages.HeaderMapMessage type101Event = (ProtocolMessages.HeaderMapMessage) event;
                    // pageSize is converted at obj[1]; pageIndex and headers are not.
                    postMessage(43036, type101Event.pageIndex, UidConverter.convert(type101Event.pageSize), type101Event.headers);
                    break;
                }
                case 103: {
                    ProtocolMessages.ExtendedInfoMessage type103Event = (ProtocolMessages.ExtendedInfoMessage) event;
                    // Ten slots with build converted at obj[2]; name through enabled occupy obj[3]
                    // to obj[9].
                    postMessage(43037, type103Event.major, type103Event.minor, UidConverter.convert(type103Event.build),
                        type103Event.name, type103Event.revision, type103Event.description, type103Event.url,
                        type103Event.icon, type103Event.locale, type103Event.enabled);
                    break;
                }
                case 104: {
                    ProtocolMessages.LocalizedInfoMessage type104Event = (ProtocolMessages.LocalizedInfoMessage) event;
                    // 43038 has the same trailing fields as 43037 but no build slot, so name
                    // through enabled sit one index lower, obj[2] to obj[8]; here minor is
                    // converted, whereas type 103 posts it raw.
                    postMessage(43038, type104Event.major, UidConverter.convert(type104Event.minor), type104Event.name,
                        type104Event.revision, type104Event.description, type104Event.url, type104Event.icon,
                        type104Event.locale, type104Event.enabled);
                    break;
                }
                case 105: {
                    ProtocolMessages.EntryListMessage type105Event = (ProtocolMessages.EntryListMessage) event;
                    postMessage(43039, type105Event.count, type105Event.entries);
                    break;
                }
                case 106: {
                    ProtocolMessages.PointCloudMessage type106Event = (ProtocolMessages.PointCloudMessage) event;
                    postMessage(43040, type106Event.width, type106Event.height, type106Event.stamp, type106Event.points);
                    break;
                }
                case 107: {
                    ProtocolMessages.CellSeedMessage type107Event = (ProtocolMessages.CellSeedMessage) event;
                    postMessage(43041, type107Event.rows, type107Event.cols, type107Event.seed, type107Event.cells);
                    break;
                }
                case 108: {
                    ProtocolMessages.DurationMessage type108Event = (ProtocolMessages.DurationMessage) event;
                    // seconds is converted at obj[2]; hours and minutes pass raw.
                    postMessage(43042, type108Event.hours, type108Event.minutes, UidConverter.convert(type108Event.seconds));
                    break;
                }
                case 109: {
                    ProtocolMessages.BoundsMessage type109Event = (ProtocolMessages.BoundsMessage) event;
                    // Types 109 to 112 share a shape: three raw slots, then two converted ones at
                    // obj[3] and obj[4].
                    postMessage(43043, type109Event.ceiling, type109Event.cap, type109Event.limit,
                        UidConverter.convert(type109Event.floor), UidConverter.convert(type109Event.pad));
                    break;
                }
                case 110: {
                    ProtocolMessages.StatsMessage type110Event = (ProtocolMessages.StatsMessage) event;
                    postMessage(43044, type110Event.average, type110Event.min, type110Event.max,
                        UidConverter.convert(type110Event.mid), UidConverter.convert(type110Event.sum));
                    break;
                }
                case 111: {
                    ProtocolMessages.LaneMessage type111Event = (ProtocolMessages.LaneMessage) event;
                    // Slot order does not follow the field numbering: lane4 goes to obj[0], then
                    // lane1, lane2, the converted lane3 and the converted lane5, so a 43045
                    // handler reading obj[0] gets lane4.
                    postMessage(43045, type111Event.lane4, type111Event.lane1, type111Event.lane2,
                        UidConverter.convert(type111Event.lane3), UidConverter.convert(type111Event.lane5));
                    break;
                }
                case 112: {
                    ProtocolMessages.SensorReadingMessage type112Event = (ProtocolMessages.SensorReadingMessage) event;
                    // Same ordering as type 111: ch4 first, then ch1, ch2 and the converted ch3
                    // and ch5.
                    postMessage(43046, type112Event.ch4, type112Event.ch1, type112Event.ch2,
                        UidConverter.convert(type112Event.ch3), UidConverter.convert(type112Event.ch5));
                    break;
                }
                case 113: {
                    ProtocolMessages.RuleMapsMessage type113Event = (ProtocolMessages.RuleMapsMessage) event;
                    postMessage(43047, type113Event.count, type113Event.primaryRules, type113Event.secondaryRules);
                    break;
                }
                case 114: {
                    ProtocolMessages.TaskRewardMessage type114Event = (ProtocolMessages.TaskRewardMessage) event;
                    // Nine raw slots; description at obj[4], done at obj[5], then alpha, beta and
                    // weights at obj[6] to obj[8].
                    postMessage(43048, type114Event.cost, type114Event.type, type114Event.level, type114Event.time,
                        type114Event.description, type114Event.done, type114Event.alpha, type114Event.beta,
                        type114Event.weights);
                    break;
                }
                case 115: {
                    ProtocolMessages.ScaleOffsetMessage type115Event = (ProtocolMessages.ScaleOffsetMessage) event;
                    // bias is converted at obj[3]; scale, offset and gain pass raw.
                    postMessage(43049, type115Event.scale, type115Event.offset, type115Event.gain,
                        UidConverter.convert(type115Event.bias));
                    break;
                }
                case 116: {
                    postMessage(43050, ((ProtocolMessages.ItemListMessage) event).items);
                    break;
                }
                case 117: {
                    ProtocolMessages.QuadIntMessage type117Event = (ProtocolMessages.QuadIntMessage) event;
                    postMessage(43051, type117Event.first, type117Event.second, type117Event.third, type117Event.fourth);
                    break;
                }
                case 118: {
                    ProtocolMessages.MemberListSimpleMessage type118Event = (ProtocolMessages.MemberListSimpleMessage) event;
                    postMessage(43052, type118Event.x, type118Event.y, type118Event.members, type118Event.mode);
                    break;
                }
                case 119: {
                    ProtocolMessages.WeightsMessage type119Event = (ProtocolMessages.WeightsMessage) event;
                    postMessage(43053, type119Event.count, type119Event.weights);
                    break;
                }
                case 120: {
                    ProtocolMessages.ExtendedGrantSetsMessage type120Event = (ProtocolMessages.ExtendedGrantSetsMessage) event;
                    // Types 120 and 121 share a layout: three raw values, a converted fourth, then
                    // grants, lockedIds and pendingIds at obj[4] to obj[6], under ids 43054 and
                    // 43055.
                    postMessage(43054, type120Event.alpha, type120Event.beta, type120Event.gamma,
                        UidConverter.convert(type120Event.delta), type120Event.grants, type120Event.lockedIds,
                        type120Event.pendingIds);
                    break;
                }
                case 121: {
                    ProtocolMessages.GrantSetsMessage type121Event = (ProtocolMessages.GrantSetsMessage) event;
                    postMessage(43055, type121Event.ownerId, type121Event.ownerRank, type121Event.ownerTime,
                        UidConverter.convert(type121Event.ownerLevel), type121Event.grants, type121Event.lockedIds,
                        type121Event.pendingIds);
                    break;
                }
                case 122: {
                    ProtocolMessages.RankedRangeMessage type122Event = (ProtocolMessages.RankedRangeMessage) event;
                    postMessage(43056, type122Event.minValue, type122Event.maxValue, type122Event.startTime, type122Event.count,
                        type122Event.ranks);
                    break;
                }
                case 123: {
                    ProtocolMessages.FourIntMessage type123Event = (ProtocolMessages.FourIntMessage) event;
                    // third and fourth are converted at obj[2] and obj[3]; compare type 117, whose
                    // four values all pass raw.
                    postMessage(43057, type123Event.first, type123Event.second, UidConverter.convert(type123Event.third),
                        UidConverter.convert(type123Event.fourth));
                    break;
                }
                case 130: {
                    ProtocolMessages.RangeMessage type130Event = (ProtocolMessages.RangeMessage) event;
                    // maxRank is converted at obj[3]; the other three bounds pass raw.
                    postMessage(43058, type130Event.minLevel, type130Event.maxLevel, type130Event.minRank,
                        UidConverter.convert(type130Event.maxRank));
                    break;
                }
                case 131: {
                    ProtocolMessages.CaptionedCellMessage type131Event = (ProtocolMessages.CaptionedCellMessage) event;
                    // column is converted at obj[1]; row and caption pass raw.
                    postMessage(43059, type131Event.row, UidConverter.convert(type131Event.column), type131Event.caption);
                    break;
                }
                case 132: {
                    ProtocolMessages.ColorMessage type132Event = (ProtocolMessages.ColorMessage) event;
                    // Six slots with green converted at obj[1] and depth at obj[4]; red, blue,
                    // alpha and shade pass raw.
                    postMessage(43060, type132Event.red, UidConverter.convert(type132Event.green), type132Event.blue,
                        type132Event.alpha, UidConverter.convert(type132Event.depth), type132Event.shade);
                    break;
                }
                case 133: {
                    ProtocolMessages.SignalMessage type133Event = (ProtocolMessages.SignalMessage) event;
                    // Seven slots; phase and ticks are converted at obj[4] and obj[5], and tone is
                    // last.
                    postMessage(43061, type133Event.mode, type133Event.active, type133Event.gain, type133Event.bias,
                        UidConverter.convert(type133Event.phase), UidConverter.convert(type133Event.ticks),
                        type133Event.tone);
                    break;
                }
                case 134: {
                    ProtocolMessages.MarginMessage type134Event = (ProtocolMessages.MarginMessage) event;
                    // left and right are converted at obj[2] and obj[3]; top and bottom pass raw.
                    postMessage(43062, type134Event.top, type134Event.bottom, UidConverter.convert(type134Event.left),
                        UidConverter.convert(type134Event.right));
                    break;
                }
                case 135: {
                    ProtocolMessages.ChecksumTagMessage type135Event = (ProtocolMessages.ChecksumTagMessage) event;
                    // length and checksum are converted at obj[2] and obj[3]; tag and kind close
                    // the array.
                    postMessage(43063, type135Event.seed, type135Event.offset, UidConverter.convert(type135Event.length),
                        UidConverter.convert(type135Event.checksum), type135Event.tag, type135Event.kind);
                    break;
                }
                case 136: {
                    ProtocolMessages.DateTimeMessage type136Event = (ProtocolMessages.DateTimeMessage) event;
                    // Seven slots; day and month are converted at obj[3] and obj[4], and year and
                    // daylightSaving follow raw.
                    postMessage(43064, type136Event.hour, type136Event.minute, type136Event.second,
                        UidConverter.convert(type136Event.day), UidConverter.convert(type136Event.month),
                        type136Event.year, type136Event.daylightSaving);
                    break;
                }
                case 137: {
                    ProtocolMessages.DirectionsMessage type137Event = (ProtocolMessages.DirectionsMessage) event;
                    // south and west are converted at obj[2] and obj[3]; north and east pass raw.
                    postMessage(43065, type137Event.north, type137Event.east, UidConverter.convert(type137Event.south),
                        UidConverter.convert(type137Event.west));
                    break;
                }
                case 138: {
                    ProtocolMessages.FlaggedListsMessage type138Event = (ProtocolMessages.FlaggedListsMessage) event;
                    // Nine raw slots; alpha, beta and gamma close the array at obj[6] to obj[8].
                    postMessage(43066, type138Event.priority, type138Event.minIndex, type138Event.maxIndex, type138Event.timestamp,
                        type138Event.comment, type138Event.locked, type138Event.alpha, type138Event.beta,
                        type138Event.gamma);
                    break;
                }
                case 139: {
                    ProtocolMessages.MultiListMessage type139Event = (ProtocolMessages.MultiListMessage) event;
                    // Nine raw slots ending with inner, outer and gamma at obj[6] to obj[8].
                    postMessage(43067, type139Event.width, type139Event.height, type139Event.depth, type139Event.stamp,
                        type139Event.label, type139Event.visible, type139Event.inner, type139Event.outer,
                        type139Event.gamma);
                    break;
                }
                case 140: {
                    ProtocolMessages.BoxedScoreMapMessage type140Event = (ProtocolMessages.BoxedScoreMapMessage) event;
                    postMessage(43068, type140Event.level, type140Event.stage, type140Event.epoch, type140Event.score,
                        type140Event.bonus);
                    break;
                }
                case 141: {
                    ProtocolMessages.MediaInfoMessage type141Event = (ProtocolMessages.MediaInfoMessage) event;
                    // Eight slots; depth and frames are converted at obj[2] and obj[3], and codec,
                    // container and bitrate follow raw.
                    postMessage(43069, type141Event.width, type141Event.height, UidConverter.convert(type141Event.depth),
                        UidConverter.convert(type141Event.frames), type141Event.fps, type141Event.codec,
                        type141Event.container, type141Event.bitrate);
                    break;
                }
                case 142: {
                    ProtocolMessages.ServerAddressMessage type142Event = (ProtocolMessages.ServerAddressMessage) event;
                    // slot and pin are converted at obj[1] and obj[2]; host and path are the last
                    // two slots.
                    postMessage(43070, type142Event.bank, UidConverter.convert(type142Event.slot),
                        UidConverter.convert(type142Event.pin), type142Event.seed, type142Event.host,
                        type142Event.path);
                    break;
                }
                case 143: {
                    ProtocolMessages.BitfieldMessage type143Event = (ProtocolMessages.BitfieldMessage) event;
                    // extra is converted at obj[3]; enabled is last at obj[4].
                    postMessage(43071, type143Event.mask, type143Event.shift, type143Event.bits,
                        UidConverter.convert(type143Event.extra), type143Event.enabled);
                    break;
                }
                case 144: {
                    ProtocolMessages.RetryReasonMessage type144Event = (ProtocolMessages.RetryReasonMessage) event;
                    // retries and delay are converted at obj[2] and obj[3]; reason is last.
                    postMessage(43072, type144Event.code, type144Event.status, UidConverter.convert(type144Event.retries),
                        UidConverter.convert(type144Event.delay), type144Event.reason);
                    break;
                }
                case 145: {
                    ProtocolMessages.TitledCountMessage type145Event = (ProtocolMessages.TitledCountMessage) event;
                    // level and count are converted at obj[2] and obj[3]; title is last.
                    postMessage(43073, type145Event.id, type145Event.index, UidConverter.convert(type145Event.level),
                        UidConverter.convert(type145Event.count), type145Event.title);
                    break;
                }
                case 146: {
                    ProtocolMessages.SizedNamedMessage type146Event = (ProtocolMessages.SizedNamedMessage) event;
                    // layers is converted at obj[3]. Ids 43074 to 43076 are taken by types 180 to
                    // 182 further down, so this case posts 43077.
                    postMessage(43077, type146Event.width, type146Event.height, type146Event.depth,
                        UidConverter.convert(type146Event.layers), type146Event.name);
                    break;
                }
                case 147: {
                    ProtocolMessages.GeoPositionMessage type147Event = (ProtocolMessages.GeoPositionMessage) event;
                    // Types 147 to 150 repeat the type 109 shape: three raw slots and two
                    // converted ones at obj[3] and obj[4].
                    postMessage(43078, type147Event.heading, type147Event.latitude, type147Event.longitude,
                        UidConverter.convert(type147Event.altitude), UidConverter.convert(type147Event.speed));
                    break;
                }
                case 148: {
                    ProtocolMessages.InputStateMessage type148Event = (ProtocolMessages.InputStateMessage) event;
                    postMessage(43079, type148Event.down, type148Event.left, type148Event.right,
                        UidConverter.convert(type148Event.up), UidConverter.convert(type148Event.fire));
                    break;
                }
                case 149: {
                    ProtocolMessages.WalletMessage type149Event = (ProtocolMessages.WalletMessage) event;
                    postMessage(43080, type149Event.gems, type149Event.gold, type149Event.silver,
                        UidConverter.convert(type149Event.copper), UidConverter.convert(type149Event.tokens));
                    break;
                }
                case 150: {
                    ProtocolMessages.CombatStatsMessage type150Event = (ProtocolMessages.CombatStatsMessage) event;
                    postMessage(43081, type150Event.defense, type150Event.hp, type150Event.mp,
                        UidConverter.convert(type150Event.attack), UidConverter.convert(type150Event.speed));
                    break;
                }
                case 151: {
                    ProtocolMessages.ThreeIntMessage type151Event = (ProtocolMessages.ThreeIntMessage) event;
                    // Three raw slots under 43100, the highest 43xxx id posted in this switch.
                    postMessage(43100, type151Event.first, type151Event.second, type151Event.third);
                    break;
                }
                case 160: {
                    ProtocolMessages.PagedIdsMessage type160Event = (ProtocolMessages.PagedIdsMessage) event;
                    // Five raw slots, with ids last at obj[4].
                    postMessage(43082, type160Event.slot, type160Event.page, type160Event.timestamp, type160Event.flags,
                        type160Event.ids);
                    break;
                }
                case 161: {
                    ProtocolMessages.PositionMessage type161Event = (ProtocolMessages.PositionMessage) event;
                    // layer is converted at obj[2]; row and column pass raw.
                    postMessage(43083, type161Event.row, type161Event.column, UidConverter.convert(type161Event.layer));
                    break;
                }
                case 162: {
                    ProtocolMessages.PlayerRankMessage type162Event = (ProtocolMessages.PlayerRankMessage) event;
                    // Six raw slots; players and ranks sit at obj[3] and obj[4].
                    postMessage(43084, type162Event.phase, type162Event.turn, type162Event.moment, type162Event.players,
                        type162Event.ranks, type162Event.extra);
                    break;
                }
                case 163: {
                    ProtocolMessages.TaggedWeightsMessage type163Event = (ProtocolMessages.TaggedWeightsMessage) event;
                    postMessage(43086, type163Event.size, type163Event.type, type163Event.created, type163Event.tags,
                        type163Event.weights);
                    break;
                }
                case 180: {
                    postMessage(43074, ((ProtocolMessages.ItemIndexMessage) event).items);
                    break;
                }
                case 181: {
                    postMessage(43075, ((ProtocolMessages.SingleValueMessage) event).value);
                    break;
                }
                case 182: {
                    ProtocolMessages.TextNoteMessage type182Event = (ProtocolMessages.TextNoteMessage) event;
                    // count is converted at obj[2]; text and extra follow raw.
                    postMessage(43076, type182Event.kind, type182Event.level, UidConverter.convert(type182Event.count),
                        type182Event.text, type182Event.extra);
                    break;
                }
                case 183: {
                    postMessage(43085, ((ProtocolMessages.ItemMapOnlyMessage) event).items);
                    break;
                }
                case 184: {
                    ProtocolMessages.DualItemMapMessage type184Event = (ProtocolMessages.DualItemMapMessage) event;
                    postMessage(43087, type184Event.code, type184Event.primary, type184Event.secondary);
                    break;
                }
                case 185: {
                    ProtocolMessages.QuotaEntriesMessage type185Event = (ProtocolMessages.QuotaEntriesMessage) event;
                    postMessage(43088, type185Event.count, type185Event.sequence, type185Event.rate, type185Event.limit,
                        type185Event.quota, type185Event.entries);
                    break;
                }
                case 186: {
                    ProtocolMessages.IndexedStampMessage type186Event = (ProtocolMessages.IndexedStampMessage) event;
                    // Types 186 and 187 come from different classes but post the same field order,
                    // weight, kind, index, stamp, keys, under 43089 and 43090.
                    postMessage(43089, type186Event.weight, type186Event.kind, type186Event.index, type186Event.stamp,
                        type186Event.keys);
                    break;
                }
                case 187: {
                    ProtocolMessages.KeyedStampMessage type187Event = (ProtocolMessages.KeyedStampMessage) event;
                    postMessage(43090, type187Event.weight, type187Event.kind, type187Event.index, type187Event.stamp,
                        type187Event.keys);
                    break;
                }
                case 188: {
                    ProtocolMessages.CounterMapMessage type188Event = (ProtocolMessages.CounterMapMessage) event;
                    // Five raw slots, with counters last.
                    postMessage(43091, type188Event.sequence, type188Event.total, type188Event.updated, type188Event.flag,
                        type188Event.counters);
                    break;
                }
                case 189: {
                    ProtocolMessages.MemberListMessage type189Event = (ProtocolMessages.MemberListMessage) event;
                    // Eight raw slots; friendIds is last at obj[7].
                    postMessage(43092, type189Event.group, type189Event.memberRank, type189Event.joinTime, type189Event.leaveTime,
                        type189Event.alias, type189Event.note, type189Event.status, type189Event.friendIds);
                    break;
                }
                case 190: {
                    ProtocolMessages.ProfileScoresMessage type190Event = (ProtocolMessages.ProfileScoresMessage) event;
                    postMessage(43093, type190Event.zone, type190Event.region, type190Event.since, type190Event.nickname,
                        type190Event.signature, type190Event.grade, type190Event.scores);
                    break;
                }
                case 191: {
                    ProtocolMessages.ScheduledMembersMessage type191Event = (ProtocolMessages.ScheduledMembersMessage) event;
                    postMessage(43094, type191Event.kind, type191Event.stage, type191Event.deadline, type191Event.priority,
                        type191Event.expiry, type191Event.memberIds, type191Event.rank, type191Event.active);
                    break;
                }
                case 192: {
                    ProtocolMessages.GridMessage type192Event = (ProtocolMessages.GridMessage) event;
                    // depth and offset are converted at obj[2] and obj[4]; stride between them at
                    // obj[3] stays raw.
                    postMessage(43095, type192Event.rows, type192Event.cols, UidConverter.convert(type192Event.depth),
                        type192Event.stride, UidConverter.convert(type192Event.offset));
                    break;
                }
                case 193: {
                    ProtocolMessages.TimedIdsMessage type193Event = (ProtocolMessages.TimedIdsMessage) event;
                    postMessage(43096, type193Event.mode, type193Event.level, type193Event.slot, type193Event.startTime,
                        type193Event.endTime, type193Event.token, type193Event.ids);
                    break;
                }
                case 194: {
                    ProtocolMessages.VersionMessage type194Event = (ProtocolMessages.VersionMessage) event;
                    // patch is converted at obj[2]; versionName is last.
                    postMessage(43097, type194Event.major, type194Event.minor, UidConverter.convert(type194Event.patch),
                        type194Event.versionName);
                    break;
                }
                case 195: {
                    ProtocolMessages.RectTitleMessage type195Event = (ProtocolMessages.RectTitleMessage) event;
                    postMessage(43098, type195Event.left, type195Event.top, type195Event.right,
                        UidConverter.convert(type195Event.bottom), type195Event.title);
                    break;
                }
                case 196: {
                    ResponseProtocol.MapPairRecord type196Event = (ResponseProtocol.MapPairRecord) event;
                    // Converted countA and countB at obj[0] and obj[1], then entriesA and
                    // rangesById.
                    postMessage(41022, UidConverter.convert(type196Event.countA), UidConverter.convert(type196Event.countB),
                        type196Event.entriesA, type196Event.rangesById);
                    break;
                }
                case 197: {
                    ResponseProtocol.SingleMapRecord type197Event = (ResponseProtocol.SingleMapRecord) event;
                    postMessage(41021, UidConverter.convert(type197Event.countA), UidConverter.convert(type197Event.countB),
                        type197Event.entriesById);
                    break;
                }
                case 202: {
                    ChannelProtocols.ChannelOwnerMap type202Event = (ChannelProtocols.ChannelOwnerMap) event;
                    // Types 202 to 205 each post two collections and no channel id, under 42032 to
                    // 42035.
                    postMessage(42032, type202Event.owners, type202Event.names);
                    break;
                }
                case 203: {
                    ChannelProtocols.ChannelExtraMap type203Event = (ChannelProtocols.ChannelExtraMap) event;
                    postMessage(42033, type203Event.extras, type203Event.labels);
                    break;
                }
                case 204: {
                    ChannelProtocols.ChannelSettingMap type204Event = (ChannelProtocols.ChannelSettingMap) event;
                    postMessage(42034, type204Event.settings, type204Event.names);
                    break;
                }
                case 205: {
                    ChannelProtocols.ChannelAttributes type205Event = (ChannelProtocols.ChannelAttributes) event;
                    postMessage(42035, type205Event.byteAttrs, type205Event.strAttrs);
                    break;
                }
                case 210: {
                    ResponseProtocol.DualMapRecordB type210Event = (ResponseProtocol.DualMapRecordB) event;
                    // Types 210 and 211 use the same four-slot layout, two converted counts then
                    // entriesA and entriesB, under 41023 and 41024.
                    postMessage(41023, UidConverter.convert(type210Event.countA), UidConverter.convert(type210Event.countB),
                        type210Event.entriesA, type210Event.entriesB);
                    break;
                }
                case 211: {
                    ResponseProtocol.DualMapRecord type211Event = (ResponseProtocol.DualMapRecord) event;
                    postMessage(41024, UidConverter.convert(type211Event.countA), UidConverter.convert(type211Event.countB),
                        type211Event.entriesA, type211Event.entriesB);
                    break;
                }
                case 212: {
                    ResponseProtocol.ListTimeRecord type212Event = (ResponseProtocol.ListTimeRecord) event;
                    // countA, timeA and items, all raw.
                    postMessage(41025, type212Event.countA, type212Event.timeA, type212Event.items);
                    break;
                }
                case 250: {
                    ChannelProtocols.ChannelSwitch type250Event = (ChannelProtocols.ChannelSwitch) event;
                    postMessage(42046, type250Event.channelType, type250Event.flag);
                    break;
                }
                case 251: {
                    ChannelProtocols.ChannelUidBatch type251Event = (ChannelProtocols.ChannelUidBatch) event;
                    // channelId passes raw here, as in types 252, 253, 255, 259 and 260; type 269
                    // posts the same three fields under 42058.
                    postMessage(42047, type251Event.channelId, type251Event.type, type251Event.uids);
                    break;
                }
                case 252: {
                    ChannelProtocols.ChannelPair type252Event = (ChannelProtocols.ChannelPair) event;
                    postMessage(42048, type252Event.channelId, type252Event.subType);
                    break;
                }
                case 253: {
                    ChannelProtocols.ChannelJoinState type253Event = (ChannelProtocols.ChannelJoinState) event;
                    postMessage(42050, type253Event.channelId, type253Event.role, type253Event.uid, type253Event.owner);
                    break;
                }
                case 254: {
                    // ackSeq alone in obj[0].
                    postMessage(42051, ((ChannelProtocols.ChannelAckRes) event).ackSeq);
                    break;
                }
                case 255: {
                    ChannelProtocols.ChannelMemberPage type255Event = (ChannelProtocols.ChannelMemberPage) event;
                    postMessage(42052, type255Event.channelId, type255Event.offset, type255Event.limit, type255Event.members);
                    break;
                }
                case 256: {
                    ChannelProtocols.ChannelMemberList type256Event = (ChannelProtocols.ChannelMemberList) event;
                    postMessage(42053, type256Event.sessionId, type256Event.members);
                    break;
                }
                case 257: {
                    ChannelProtocols.ChannelInfoDelta type257Event = (ChannelProtocols.ChannelInfoDelta) event;
                    // 42054 puts sessionId at obj[0] and channelInfos at obj[1]; 42055 from type
                    // 258 has no sessionId, so channelInfos moves to obj[0].
                    postMessage(42054, type257Event.sessionId, type257Event.channelInfos, type257Event.extraInfo);
                    break;
                }
                case 258: {
                    ChannelProtocols.ChannelInfoSyncRes type258Event = (ChannelProtocols.ChannelInfoSyncRes) event;
                    postMessage(42055, type258Event.channelInfos, type258Event.extraInfo);
                    break;
                }
                case 259: {
                    ChannelProtocols.ChannelUserFlags type259Event = (ChannelProtocols.ChannelUserFlags) event;
                    postMessage(42056, type259Event.channelId, type259Event.uid, type259Event.version, type259Event.flags);
                    break;
                }
                case 260: {
                    ChannelProtocols.ChannelUserState type260Event = (ChannelProtocols.ChannelUserState) event;
                    postMessage(42057, type260Event.channelId, type260Event.uid, type260Event.state);
                    break;
                }
                case 261: {
                    ResponseProtocol.ListRecord type261Event = (ResponseProtocol.ListRecord) event;
                    // timeA then items, both raw.
                    postMessage(41026, type261Event.timeA, type261Event.items);
                    break;
                }
                case 262: {
                    postMessage(41027, ((ResponseProtocol.ByteMapRecord) event).valuesById);
                    break;
                }
                case 263: {
                    postMessage(41028, ((ResponseProtocol.SingleIntRecord) event).countA);
                    break;
                }
                case 264: {
                    ResponseProtocol.FullStateRecord type264Event = (ResponseProtocol.FullStateRecord) event;
                    // Eight raw slots; flag first, name at obj[5].
                    postMessage(41029, type264Event.flag, type264Event.timeA, type264Event.timeB, type264Event.timeC,
                        type264Event.countA, type264Event.name, type264Event.timeD, type264Event.timeE);
                    break;
                }
                case 265: {
                    ResponseProtocol.CountedMapRecord type265Event = (ResponseProtocol.CountedMapRecord) event;
                    // Converted countA and countB, then entriesById.
                    postMessage(41030, UidConverter.convert(type265Event.countA), UidConverter.convert(type265Event.countB),
                        type265Event.entriesById);
                    break;
                }
                case 267: {
                    ResponseProtocol.NamedTimeRecord type267Event = (ResponseProtocol.NamedTimeRecord) event;
                    // timeA, countA and labels, all raw.
                    postMessage(41031, type267Event.timeA, type267Event.countA, type267Event.labels);
                    break;
                }
                case 268: {
                    ResponseProtocol.MappedEntryRecord type268Event = (ResponseProtocol.MappedEntryRecord) event;
                    break;
                }
                case 269: {
                    ChannelProtocols.ChannelUidCollection type269Event = (ChannelProtocols.ChannelUidCollection) event;
                    postMessage(42058, type269Event.channelId, type269Event.type, type269Event.uids);
                    break;
                }
                case 270: {
                    ResponseProtocol.TimePairRecord type270Event = (ResponseProtocol.TimePairRecord) event;
                    postMessage(41033, type270Event.timeA, type270Event.timeB, type270Event.countA);
                    break;
                }
                case 271: {
                    ResponseProtocol.LabelledMapRecord type271Event = (ResponseProtocol.LabelledMapRecord) event;
                    // Four raw slots, with labels last.
                    postMessage(41034, type271Event.timeA, type271Event.timeB, type271Event.countA, type271Event.labels);
                    break;
                }
                case 272: {
                    ProtocolMessages.ItemMapMessage type272Event = (ProtocolMessages.ItemMapMessage) event;
                    postMessage(43099, type272Event.version, type272Event.items);
                    break;
                }
                case 273: {
                    ResponseProtocol.TripleTimeCounter type273Event = (ResponseProtocol.TripleTimeCounter) event;
                    // Types 273 and 275 post the same four-slot layout, timeA, timeB, timeC,
                    // countA, under 41036 and 41040.
                    postMessage(41036, type273Event.timeA, type273Event.timeB, type273Event.timeC, type273Event.countA);
                    break;
                }
                case 274: {
                    ResponseProtocol.TimedEventRecord type274Event = (ResponseProtocol.TimedEventRecord) event;
                    // Types 274 and 276 share the first four slots, timeA, countA, countB, timeB;
                    // the fifth is countC for 41037 and flagA for 41041.
                    postMessage(41037, type274Event.timeA, type274Event.countA, type274Event.countB, type274Event.timeB,
                        type274Event.countC);
                    break;
                }
                case 275: {
                    ResponseProtocol.TripleTimeRecord type275Event = (ResponseProtocol.TripleTimeRecord) event;
                    postMessage(41040, type275Event.timeA, type275Event.timeB, type275Event.timeC, type275Event.countA);
                    break;
                }
                case 276: {
                    ResponseProtocol.RecordWithTimes type276Event = (ResponseProtocol.RecordWithTimes) event;
                    postMessage(41041, type276Event.timeA, type276Event.countA, type276Event.countB, type276Event.timeB,
                        type276Event.flagA);
                    break;
                }
                case 300: {
                    ChannelProtocols.ChannelCreateInfo type300Event = (ChannelProtocols.ChannelCreateInfo) event;
                    // code is converted at obj[0]; title, subtitle and summary follow raw.
                    postMessage(42037, UidConverter.convert(type300Event.code), type300Event.title, type300Event.subtitle,
                        type300Event.summary);
                    break;
                }
                case 301: {
                    ChannelProtocols.ChannelItemList type301Event = (ChannelProtocols.ChannelItemList) event;
                    // total and items, both raw.
                    postMessage(42038, type301Event.total, type301Event.items);
                    break;
                }
                case 302: {
                    ChannelProtocols.ChannelDesc type302Event = (ChannelProtocols.ChannelDesc) event;
                    // A type of -1 is posted as -1L without going through UidConverter.convert,
                    // and any other type is converted; channelId is converted at obj[0], type sits
                    // at obj[1], and name, topic and icon follow.
                    postMessage(42039, UidConverter.convert(type302Event.channelId),
                        type302Event.type == -1 ? -1L : UidConverter.convert(type302Event.type), type302Event.name,
                        type302Event.topic, type302Event.icon);
                    break;
                }
                case 303: {
                    postMessage(42040, ((ChannelProtocols.ChannelAliasMap) event).aliases);
                    break;
                }
                case 304: {
                    ChannelProtocols.ChannelNameInfo type304Event = (ChannelProtocols.ChannelNameInfo) event;
                    // type is converted at obj[1]; channelId stays raw at obj[0].
                    postMessage(42041, type304Event.channelId, UidConverter.convert(type304Event.type), type304Event.flags,
                        type304Event.name);
                    break;
                }
                case 305: {
                    // names alone in obj[0].
                    postMessage(42042, ((ChannelProtocols.ChannelNameMap) event).names);
                    break;
                }
                case 306: {
                    ChannelProtocols.ChannelNoticeBrief type306Event = (ChannelProtocols.ChannelNoticeBrief) event;
                    // Types 306 and 307 post the same six-field layout, raw channelId first and
                    // pinned last, under 42043 and 42044.
                    postMessage(42043, type306Event.channelId, type306Event.type, type306Event.title, type306Event.content,
                        type306Event.level, type306Event.pinned);
                    break;
                }
                case 307: {
                    ChannelProtocols.ChannelNoticeDetail type307Event = (ChannelProtocols.ChannelNoticeDetail) event;
                    postMessage(42044, type307Event.channelId, type307Event.type, type307Event.title, type307Event.content,
                        type307Event.level, type307Event.pinned);
                    break;
                }
                case 401: {
                    ImExtensionMessage.ExtensionPayloadMessage body = (ImExtensionMessage.ExtensionPayloadMessage) event;
                    // The payload fields first to fifth fill obj[0] to obj[4] under 44001.
                    postMessage(44001, body.first, body.second, body.third, body.fourth, body.fifth);
                    break;
                }
                case 501: {
                    // The resource table's entriesById goes alone in obj[0] under 45001.
                    postMessage(45001, ((ResourceProtocol.ResourceTable) event).entriesById);
                    break;
                }
                case 601: {
                    // timestamp is converted before posting 42045.
                    postMessage(42045, UidConverter.convert(((ChannelProtocols.ChannelHeartbeat) event).timestamp));
                    break;
                }
                // Types with no case in this category, such as 2 and 6, fall here and are dropped
                // without logging.
                default:
                    break;
            }
        } else if (category == 3) {
            // Only type 2 is handled: its text is written with Logger.info under the tag ImModule,
            // and nothing is posted to handlers.
            final int type = event.getType();
            switch (type) {
                case 2:
                    Logger.info("ImModule", ((Messages.TextMessage) event).text);
                    break;
                // Any other category 3 type is ignored.
                default:
                    break;
            }
        }
    }

}
