/*
 * Turns raw incoming byte buffers into typed protocol message objects, keyed by a numeric message
 * type code. The constructor fills a table once, mapping each type code to a message class from
 * several protocol families (heartbeat, response records, channel, general messages, extension and
 * resource). After that, onData only reads the table: it looks up the code, creates a new instance
 * of the class by reflection, lets it decode the bytes, and passes the result to the inherited
 * dispatch method. Unknown codes and reflection failures are logged, and the buffer is dropped.
 */
package com.im.message;

import android.util.SparseArray;

import com.duowan.mobile.utils.Logger;
import com.im.module.ImDispatchBase;
import com.im.module.ImModuleContext;
import com.im.proto.message.BaseProtocol;
import com.im.channel.ChannelProtocols;
import com.im.proto.packet.extension.ImExtensionMessage;
import com.im.protocol.core.message.ProtocolMessages;
import com.im.proto.resource.ResourceProtocol;
import com.im.proto.response.ResponseProtocol;

/**
 * Gets its context handling and the dispatch step from ImDispatchBase, and overrides onData as the
 * entry point for each received buffer. Its only state is the code-to-class table, which the
 * constructor writes and onData then only reads.
 */
public class MessageDispatcher extends ImDispatchBase {

	/**
	 * SparseArray maps primitive int keys to values without boxing them. It keeps keys sorted and
	 * finds them by binary search, which suits codes spread thinly from 0 up to 601. A second put
	 * with an existing key replaces the earlier class, so adding a new type here needs a code not
	 * already registered. The array is not synchronized, so it is only safe because nothing writes
	 * to it after the constructor.
	 */
	private SparseArray<Class<? extends BaseProtocol.BaseMessage>> messageClasses = new SparseArray<Class<? extends BaseProtocol.BaseMessage>>(); 
	
	/**
	 * super(context) has to run first, as Java requires, before the table is filled. The order of
	 * the puts below does not matter for lookup, because SparseArray sorts keys on insert. For
	 * example, 51 is put before 50, but a later get(50) still finds IntLongRecordB. The groups
	 * follow protocol family, not numeric order.
	 */
	public MessageDispatcher(ImModuleContext context) {
		super(context);
		
		// Codes 0 and 1 are the heartbeat request and response from BaseProtocol.
		messageClasses.put(0, BaseProtocol.HeartbeatRequest.class);
		messageClasses.put(1, BaseProtocol.HeartbeatResponse.class);
		
		// Response record types from ResponseProtocol. Their codes run from 23 to 271 and are
		// interleaved with codes from the other families, so the code alone does not show which
		// family a message belongs to.
		messageClasses.put(51, ResponseProtocol.ObjectLongRecord.class);
		messageClasses.put(50, ResponseProtocol.IntLongRecordB.class);
		messageClasses.put(54, ResponseProtocol.TripleIntRecordC.class);
		messageClasses.put(53, ResponseProtocol.ObjectRecord.class);
		messageClasses.put(73, ResponseProtocol.MixedRecord.class);
		messageClasses.put(74, ResponseProtocol.PairIntRecord.class);
		messageClasses.put(75, ResponseProtocol.IntMapPairRecord.class);
		messageClasses.put(76, ResponseProtocol.DualMapPairRecord.class);
		messageClasses.put(48, ResponseProtocol.QuintIntRecord.class);
		messageClasses.put(52, ResponseProtocol.TripleIntListRecord.class);
		messageClasses.put(49, ResponseProtocol.QuadIntListRecord.class);
		messageClasses.put(56, ResponseProtocol.QuadIntRecordC.class);
		messageClasses.put(47, ResponseProtocol.SingleIntRecordB.class);
		messageClasses.put(45, ResponseProtocol.IntMapRecord.class);
		messageClasses.put(57, ResponseProtocol.QuadIntRecordB.class);
		messageClasses.put(58, ResponseProtocol.TripleIntRecordB.class);
		messageClasses.put(23, ResponseProtocol.IntLongRecord.class);
		messageClasses.put(77, ResponseProtocol.TripleIntRecord.class);
		messageClasses.put(92, ResponseProtocol.ArrayListRecord.class);
		messageClasses.put(24, ResponseProtocol.QuadIntRecord.class);
		messageClasses.put(197, ResponseProtocol.SingleMapRecord.class);
		messageClasses.put(196, ResponseProtocol.MapPairRecord.class);
		messageClasses.put(210, ResponseProtocol.DualMapRecordB.class);
		messageClasses.put(211, ResponseProtocol.DualMapRecord.class);
		messageClasses.put(212, ResponseProtocol.ListTimeRecord.class);
		messageClasses.put(261, ResponseProtocol.ListRecord.class);
		messageClasses.put(262, ResponseProtocol.ByteMapRecord.class);
		messageClasses.put(263, ResponseProtocol.SingleIntRecord.class);
		messageClasses.put(264, ResponseProtocol.FullStateRecord.class);
		messageClasses.put(265, ResponseProtocol.CountedMapRecord.class);
		messageClasses.put(267, ResponseProtocol.NamedTimeRecord.class);
		messageClasses.put(268, ResponseProtocol.MappedEntryRecord.class);
		messageClasses.put(270, ResponseProtocol.TimePairRecord.class);
		messageClasses.put(271, ResponseProtocol.LabelledMapRecord.class);
		
		// Channel protocol types. The codes here fall between 3 and 44 and between 202 and 307,
		// scattered among codes used by the other groups.
		messageClasses.put(3, ChannelProtocols.ChannelSessionInfo.class);
		messageClasses.put(4, ChannelProtocols.ChannelUserMap.class);
		messageClasses.put(7, ChannelProtocols.ChannelCounterFlags.class);
		messageClasses.put(5, ChannelProtocols.ChannelSimpleInfo.class);
		messageClasses.put(6, ChannelProtocols.ChannelMarkTag.class);
		messageClasses.put(8, ChannelProtocols.ChannelMark.class);
		messageClasses.put(11, ChannelProtocols.ChannelBulletin.class);
		messageClasses.put(13, ChannelProtocols.ChannelTagInfo.class);
		messageClasses.put(10, ChannelProtocols.ChannelCreateDetail.class);
		messageClasses.put(38, ChannelProtocols.ChannelUserDetailList.class);
		messageClasses.put(17, ChannelProtocols.ChannelMemberBundle.class);
		messageClasses.put(34, ChannelProtocols.ChannelByteFlag.class);
		messageClasses.put(9, ChannelProtocols.ChannelDetail.class);
		messageClasses.put(15, ChannelProtocols.ChannelEnabled.class);
		messageClasses.put(18, ChannelProtocols.ChannelStatus.class);
		messageClasses.put(19, ChannelProtocols.ChannelProfile.class);
		messageClasses.put(20, ChannelProtocols.ChannelVisibility.class);
		messageClasses.put(21, ChannelProtocols.ChannelMute.class);
		messageClasses.put(35, ChannelProtocols.ChannelMemberDetail.class);
		messageClasses.put(29, ChannelProtocols.ChannelNoticeList.class);
		messageClasses.put(28, ChannelProtocols.ChannelTagList.class);
		messageClasses.put(30, ChannelProtocols.ChannelMessage.class);
		messageClasses.put(31, ChannelProtocols.ChannelLimit.class);
		messageClasses.put(33, ChannelProtocols.ChannelCounter.class);
		messageClasses.put(36, ChannelProtocols.ChannelGroupInfo.class);
		messageClasses.put(22, ChannelProtocols.ChannelAnnounce.class);
		messageClasses.put(16, ChannelProtocols.ChannelOptions.class);
		messageClasses.put(14, ChannelProtocols.ChannelFlag.class);
		messageClasses.put(202, ChannelProtocols.ChannelOwnerMap.class);
		messageClasses.put(203, ChannelProtocols.ChannelExtraMap.class);
		messageClasses.put(204, ChannelProtocols.ChannelSettingMap.class);
		messageClasses.put(205, ChannelProtocols.ChannelAttributes.class);
		messageClasses.put(44, ChannelProtocols.ChannelPage.class);
		messageClasses.put(300, ChannelProtocols.ChannelCreateInfo.class);
		messageClasses.put(301, ChannelProtocols.ChannelItemList.class);
		messageClasses.put(302, ChannelProtocols.ChannelDesc.class);
		messageClasses.put(303, ChannelProtocols.ChannelAliasMap.class);
		messageClasses.put(304, ChannelProtocols.ChannelNameInfo.class);
		messageClasses.put(305, ChannelProtocols.ChannelNameMap.class);
		messageClasses.put(306, ChannelProtocols.ChannelNoticeBrief.class);
		messageClasses.put(307, ChannelProtocols.ChannelNoticeDetail.class);
		
		// A further set of channel types. It includes 601, the highest code registered in the
		// table.
		messageClasses.put(601, ChannelProtocols.ChannelHeartbeat.class);
		messageClasses.put(250, ChannelProtocols.ChannelSwitch.class);
		messageClasses.put(79, ChannelProtocols.ChannelRange.class);
		messageClasses.put(251, ChannelProtocols.ChannelUidBatch.class);
		messageClasses.put(252, ChannelProtocols.ChannelPair.class);
		messageClasses.put(253, ChannelProtocols.ChannelJoinState.class);
		messageClasses.put(269, ChannelProtocols.ChannelUidCollection.class);
		messageClasses.put(254, ChannelProtocols.ChannelAckRes.class);
		messageClasses.put(255, ChannelProtocols.ChannelMemberPage.class);
		messageClasses.put(256, ChannelProtocols.ChannelMemberList.class);
		messageClasses.put(257, ChannelProtocols.ChannelInfoDelta.class);
		messageClasses.put(258, ChannelProtocols.ChannelInfoSyncRes.class);
		messageClasses.put(259, ChannelProtocols.ChannelUserFlags.class);
		messageClasses.put(260, ChannelProtocols.ChannelUserState.class);
		
		// General protocol message types from ProtocolMessages, mostly in the range 46 to 123,
		// plus 272.
		messageClasses.put(65, ProtocolMessages.TopicMapMessage.class);
		messageClasses.put(68, ProtocolMessages.EntryMapMessage.class);
		messageClasses.put(71, ProtocolMessages.FiveIntFlagMessage.class);
		messageClasses.put(63, ProtocolMessages.QuadValueMessage.class);
		messageClasses.put(60, ProtocolMessages.DetailsMapMessage.class);
		messageClasses.put(64, ProtocolMessages.RecordMapMessage.class);
		messageClasses.put(67, ProtocolMessages.NamedIntMapMessage.class);
		messageClasses.put(46, ProtocolMessages.RoundMessage.class);
		messageClasses.put(80, ProtocolMessages.SessionListsMessage.class);
		messageClasses.put(81, ProtocolMessages.BookMessage.class);
		messageClasses.put(123, ProtocolMessages.FourIntMessage.class);
		messageClasses.put(82, ProtocolMessages.LabelModeMessage.class);
		messageClasses.put(83, ProtocolMessages.CaptionRectMessage.class);
		messageClasses.put(84, ProtocolMessages.VisibleRectMessage.class);
		messageClasses.put(72, ProtocolMessages.TimeRangeMessage.class);
		messageClasses.put(85, ProtocolMessages.TaggedVersionMessage.class);
		messageClasses.put(86, ProtocolMessages.VectorMessage.class);
		messageClasses.put(59, ProtocolMessages.ValueMessage.class);
		messageClasses.put(61, ProtocolMessages.StatusMessage.class);
		messageClasses.put(62, ProtocolMessages.LabelMapMessage.class);
		messageClasses.put(66, ProtocolMessages.StringMapMessage.class);
		messageClasses.put(69, ProtocolMessages.SingleWrapperMessage.class);
		messageClasses.put(70, ProtocolMessages.ItemWrapperMessage.class);
		messageClasses.put(87, ProtocolMessages.BoundsRectMessage.class);
		messageClasses.put(88, ProtocolMessages.RectMessage.class);
		messageClasses.put(89, ProtocolMessages.PayloadWrapperMessage.class);
		messageClasses.put(90, ProtocolMessages.ProfileMessage.class);
		messageClasses.put(91, ProtocolMessages.AttributeMessage.class);
		messageClasses.put(93, ProtocolMessages.ProtocolFlagsMessage.class);
		messageClasses.put(94, ProtocolMessages.IdListMessage.class);
		messageClasses.put(95, ProtocolMessages.TitleRankMessage.class);
		messageClasses.put(96, ProtocolMessages.NamedScoreMessage.class);
		messageClasses.put(97, ProtocolMessages.SegmentMessage.class);
		messageClasses.put(98, ProtocolMessages.RangePairMessage.class);
		messageClasses.put(99, ProtocolMessages.LabelPointMessage.class);
		messageClasses.put(100, ProtocolMessages.QueryMapMessage.class);
		messageClasses.put(101, ProtocolMessages.HeaderMapMessage.class);
		messageClasses.put(103, ProtocolMessages.ExtendedInfoMessage.class);
		messageClasses.put(104, ProtocolMessages.LocalizedInfoMessage.class);
		messageClasses.put(105, ProtocolMessages.EntryListMessage.class);
		messageClasses.put(106, ProtocolMessages.PointCloudMessage.class);
		messageClasses.put(107, ProtocolMessages.CellSeedMessage.class);
		messageClasses.put(108, ProtocolMessages.DurationMessage.class);
		messageClasses.put(109, ProtocolMessages.BoundsMessage.class);
		messageClasses.put(110, ProtocolMessages.StatsMessage.class);
		messageClasses.put(111, ProtocolMessages.LaneMessage.class);
		messageClasses.put(112, ProtocolMessages.SensorReadingMessage.class);
		messageClasses.put(113, ProtocolMessages.RuleMapsMessage.class);
		messageClasses.put(114, ProtocolMessages.TaskRewardMessage.class);
		messageClasses.put(115, ProtocolMessages.ScaleOffsetMessage.class);
		messageClasses.put(116, ProtocolMessages.ItemListMessage.class);
		messageClasses.put(117, ProtocolMessages.QuadIntMessage.class);
		messageClasses.put(118, ProtocolMessages.MemberListSimpleMessage.class);
		messageClasses.put(119, ProtocolMessages.WeightsMessage.class);
		messageClasses.put(120, ProtocolMessages.ExtendedGrantSetsMessage.class);
		messageClasses.put(121, ProtocolMessages.GrantSetsMessage.class);
		messageClasses.put(122, ProtocolMessages.RankedRangeMessage.class);
		messageClasses.put(272, ProtocolMessages.ItemMapMessage.class);
		
		// Four more ResponseProtocol types registered separately, using the consecutive codes 273
		// to 276.
		messageClasses.put(273, ResponseProtocol.TripleTimeCounter.class);
		messageClasses.put(274, ResponseProtocol.TimedEventRecord.class);
		messageClasses.put(275, ResponseProtocol.TripleTimeRecord.class);
		messageClasses.put(276, ResponseProtocol.RecordWithTimes.class);
		
		// Code 401 is the only entry for an extension payload class.
		messageClasses.put(401, ImExtensionMessage.ExtensionPayloadMessage.class);
		
		// Code 501 is the only entry from ResourceProtocol.
		messageClasses.put(501, ResourceProtocol.ResourceTable.class);

		// ProtocolMessages types for the consecutive codes 130 to 139.
		messageClasses.put(130, ProtocolMessages.RangeMessage.class);
        messageClasses.put(131, ProtocolMessages.CaptionedCellMessage.class);
        messageClasses.put(132, ProtocolMessages.ColorMessage.class);
        messageClasses.put(133, ProtocolMessages.SignalMessage.class);
        messageClasses.put(134, ProtocolMessages.MarginMessage.class);
        messageClasses.put(135, ProtocolMessages.ChecksumTagMessage.class);
        messageClasses.put(136, ProtocolMessages.DateTimeMessage.class);
        messageClasses.put(137, ProtocolMessages.DirectionsMessage.class);
        messageClasses.put(138, ProtocolMessages.FlaggedListsMessage.class);
        messageClasses.put(139, ProtocolMessages.MultiListMessage.class);

        // ProtocolMessages types for codes 140 to 150.
        messageClasses.put(140, ProtocolMessages.BoxedScoreMapMessage.class);
        messageClasses.put(141, ProtocolMessages.MediaInfoMessage.class);
        messageClasses.put(142, ProtocolMessages.ServerAddressMessage.class);
        messageClasses.put(143, ProtocolMessages.BitfieldMessage.class);
        messageClasses.put(144, ProtocolMessages.RetryReasonMessage.class);
        messageClasses.put(145, ProtocolMessages.TitledCountMessage.class);
        messageClasses.put(146, ProtocolMessages.SizedNamedMessage.class);
        messageClasses.put(147, ProtocolMessages.GeoPositionMessage.class);
        messageClasses.put(148, ProtocolMessages.InputStateMessage.class);
        messageClasses.put(149, ProtocolMessages.WalletMessage.class);
        messageClasses.put(150, ProtocolMessages.CombatStatsMessage.class);

        // The codes in this block are not in numeric order: 163 sits among the 180s and 151 is
        // registered last. This has no effect, because lookup goes by key and not by insertion
        // position.
        messageClasses.put(160, ProtocolMessages.PagedIdsMessage.class);
        messageClasses.put(161, ProtocolMessages.PositionMessage.class);
        messageClasses.put(162, ProtocolMessages.PlayerRankMessage.class);
        messageClasses.put(180, ProtocolMessages.ItemIndexMessage.class);
        messageClasses.put(181, ProtocolMessages.SingleValueMessage.class);
        messageClasses.put(182, ProtocolMessages.TextNoteMessage.class);
        messageClasses.put(183, ProtocolMessages.ItemMapOnlyMessage.class);
        messageClasses.put(163, ProtocolMessages.TaggedWeightsMessage.class);
        messageClasses.put(184, ProtocolMessages.DualItemMapMessage.class);
        messageClasses.put(185, ProtocolMessages.QuotaEntriesMessage.class);
        messageClasses.put(186, ProtocolMessages.IndexedStampMessage.class);
        messageClasses.put(187, ProtocolMessages.KeyedStampMessage.class);
        messageClasses.put(188, ProtocolMessages.CounterMapMessage.class);
        messageClasses.put(189, ProtocolMessages.MemberListMessage.class);
        messageClasses.put(190, ProtocolMessages.ProfileScoresMessage.class);
        messageClasses.put(191, ProtocolMessages.ScheduledMembersMessage.class);
        messageClasses.put(192, ProtocolMessages.GridMessage.class);
        messageClasses.put(193, ProtocolMessages.TimedIdsMessage.class);
        messageClasses.put(194, ProtocolMessages.VersionMessage.class);
        messageClasses.put(195, ProtocolMessages.RectTitleMessage.class);
        // Registered last. As with every put here, it only matters that code 151 is not used by
        // any other entry, which would replace it.
        messageClasses.put(151, ProtocolMessages.ThreeIntMessage.class);
	}

	/**
	 * Called with the type code that picks the message class and the raw bytes that the chosen
	 * class decodes. The same path runs for every code: look up, instantiate, decode, dispatch.
	 */
	@Override
	public void onData(int eType, byte[] buffer) {
		try {
			// SparseArray.get returns null for a key that was never put, so a missing code is seen
			// through a null check rather than an exception.
			Class<? extends BaseProtocol.BaseMessage> messageClass = messageClasses.get(eType);
			// An unknown code is not an error here. It produces only a warning with the code, and
			// the buffer is ignored, so nothing is dispatched for it.
			if (messageClass == null) {
				Logger.w("ImModule", "invalid index = " + eType);
			} else {
				// Class.newInstance calls the class's no-argument constructor. A class without an
				// accessible one leads to one of the two catches below, which log and return
				// without dispatching. Each call builds a fresh object, so a decoded message is
				// never reused across buffers.
				BaseProtocol.BaseMessage message = messageClass.newInstance();
				// Fills the new instance from the buffer. Any unchecked exception thrown here or
				// in dispatch is not caught by this method and passes on to the caller.
				message.decode(buffer);
				// Reached only after decode returns normally, so what is dispatched has been fully
				// decoded.
				dispatch(message);
			}
		} catch (InstantiationException e) {
			// The type code is passed as a format argument for %d, so the log shows which
			// registered class could not be built.
			Logger.e("ImModule", "InstantiationException: eType=%d", eType);
			// Writes the stack trace to standard error in addition to the log line. Execution then
			// leaves onData with nothing dispatched.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			// Raised by newInstance when the class or its no-argument constructor cannot be
			// accessed from here. It is handled the same way as a failed instantiation: log, print
			// the trace, dispatch nothing.
			Logger.e("ImModule", "IllegalAccessException: eType=%d", eType);
			e.printStackTrace();
		}
	}

}
