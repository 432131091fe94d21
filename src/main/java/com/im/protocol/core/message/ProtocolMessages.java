/*
 * Decodes inbound protocol messages. Each nested class extends BaseProtocol.BaseMessage, sets its
 * own typeId in an instance initializer and overrides parseBytes to fill public fields from a byte
 * buffer. Every parseBytes hands the buffer to super.parseBytes first. Only then does it call the
 * inherited readers (readInt, readLong, readByte, readBoolean, the string, list, map and object
 * readers), and successive calls consume successive values, so the order of calls is the wire
 * layout. Ints that a class holds as long are widened through UidConverter.toLong, and int lists
 * and int-keyed maps are copied into ArrayList, HashSet or TreeMap containers of Long. The classes
 * share no state; each instance owns only the fields it parses.
 */
package com.im.protocol.core.message;

import com.im.module.UidConverter;
import com.im.protocol.ImGroupPackets;
import com.im.proto.message.BaseProtocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * 协议消息定义类
 * <p>
 * 集中管理协议中的消息类型定义。
 */
public class ProtocolMessages extends BaseProtocol {

	/**
	 * 三整数消息 - 消息ID 151
	 */
	public static class ThreeIntMessage extends BaseProtocol.BaseMessage {

		/** 第一个整数字段 */
		public int first;
		/** 第二个整数字段 */
		public int second;
		/** 第三个整数字段 */
		public int third;
		{
			// This instance initializer runs on every construction, before any constructor body,
			// so a new instance carries its typeId before parseBytes is ever called. Every class
			// below sets its id the same way, and changing the number changes which id the class
			// reports, not how it decodes.
			typeId = 151;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			// The buffer must reach the base class before any inherited reader is called. After
			// that, the three readInt calls fill first, second and third strictly in wire order.
			super.parseBytes(buffer);
			this.first = readInt();
			this.second = readInt();
			this.third = readInt();
		}
	}

	/**
	 * 物品映射消息 - 消息ID 272
	 */
	public static class ItemMapMessage extends BaseProtocol.BaseMessage {

		/** 版本号 */
		public int version;
		/** 物品映射 */
		public Map<Integer, ImGroupPackets.IntIntMapPacket> items;
		{
			// ItemMapOnlyMessage, ItemIndexMessage and DetailsMapMessage decode the same map
			// shape, but without the leading version int that this class reads.
			typeId = 272;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// version is read before the map, so a sender that wrote the map first would shift
			// every later value into the wrong field.
			this.version = readInt();
			// readMap gets the key and value classes so it can produce Integer keys and
			// IntIntMapPacket values. The result is stored as returned, with no copy and no
			// re-keying, unlike the Long-keyed maps further down, which are rebuilt as TreeMaps.
			this.items = readMap(Integer.class, ImGroupPackets.IntIntMapPacket.class);
		}
	}

	/**
	 * 矩形与标题消息 - 消息ID 195
	 */
	public static class RectTitleMessage extends BaseProtocol.BaseMessage {

		/** 矩形左边界 */
		public int left;
		/** 矩形上边界 */
		public int top;
		/** 矩形右边界 */
		public int right;
		/** 矩形下边界 */
		public int bottom;
		/** 标题文本内容 */
		public String title;
		{
			typeId = 195;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// The ints are read as left, top, right, bottom. CaptionRectMessage reads the same
			// four names as left, right, top, bottom, so the two layouts are not interchangeable
			// even though the field names match.
			this.left = readInt();
			this.top = readInt();
			this.right = readInt();
			this.bottom = readInt();
			// This uses the no-argument readString, while VersionMessage and others pass "utf-8".
			// The title must be written in whatever form the base class expects for that overload,
			// because nothing is read after it to expose a mismatch.
			this.title = readString();
		}
	}

	/**
	 * 版本信息消息 - 消息ID 194
	 */
	public static class VersionMessage extends BaseProtocol.BaseMessage {

		/** 大版本号 */
		public int major;
		/** 次版本号 */
		public int minor;
		/** 补丁版本号 */
		public int patch;
		/** 版本名称字符串 */
		public String versionName;
		{
			typeId = 194;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.major = readInt();
			this.minor = readInt();
			this.patch = readInt();
			// The charset name is passed explicitly, so versionName is decoded as UTF-8. The three
			// version ints must precede it on the wire.
			this.versionName = readString("utf-8");
		}
	}

	/**
	 * 时间戳与ID列表消息 - 消息ID 193
	 */
	public static class TimedIdsMessage extends BaseProtocol.BaseMessage {

		/** 模式ID */
		public int mode;
		/** 等级 */
		public int level;
		/** 槽位 */
		public int slot;
		/** 开始时间戳 */
		public long startTime;
		/** 结束时间戳 */
		public long endTime;
		/** 令牌 */
		public String token;
		/** ID列表 */
		public Collection<Long> ids;
		{
			typeId = 193;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.mode = readInt();
			this.level = readInt();
			this.slot = readInt();
			// startTime and endTime arrive through readInt and are widened by UidConverter.toLong.
			// TimeRangeMessage instead reads its long fields with readLong, so the two messages
			// use different readers for their time values.
			this.startTime = UidConverter.toLong(readInt());
			this.endTime = UidConverter.toLong(readInt());
			this.token = readString("utf-8");
			// The first argument names the container class readList should build. The unchecked
			// cast to ArrayList<Integer> succeeds only if an ArrayList comes back; any other type
			// ends parsing with a ClassCastException. A null result would make the loop below
			// throw NullPointerException.
			ArrayList<Integer> idsTemp = (ArrayList<Integer>) readList(ArrayList.class, Integer.class);
			// A new ArrayList<Long> is built because the read list holds Integer while the field
			// holds Long. Wire order and duplicates are kept; for example, a list [4, 4, 9] yields
			// three converted entries.
			this.ids = new java.util.ArrayList<Long>();
			for (Integer id : idsTemp) {
				this.ids.add(UidConverter.toLong(id));
			}
		}
	}

	/**
	 * 网格数据消息 - 消息ID 192
	 */
	public static class GridMessage extends BaseProtocol.BaseMessage {

		/** 行数 */
		public int rows;
		/** 列数 */
		public int cols;
		/** 深度 */
		public int depth;
		/** 步长参数 */
		public int stride;
		/** 偏移量 */
		public int offset;
		{
			// GridMessage carries five independent ints; parseBytes applies no relation between
			// them.
			typeId = 192;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// No bounds or consistency checks are applied. For example, rows = 0 or stride = -1 is
			// stored exactly as received.
			this.rows = readInt();
			this.cols = readInt();
			this.depth = readInt();
			this.stride = readInt();
			this.offset = readInt();
		}
	}

	/**
	 * 成员列表消息 - 消息ID 191
	 */
	public static class ScheduledMembersMessage extends BaseProtocol.BaseMessage {

		/** 消息类型 */
		public int kind;
		/** 阶段 */
		public int stage;
		/** 截止时间 */
		public long deadline;
		/** 优先级 */
		public int priority;
		/** 过期时间 */
		public long expiry;
		/** 成员ID列表 */
		public Collection<Long> memberIds;
		/** 成员排名 */
		public int rank;
		/** 是否活跃 */
		public boolean active;
		{
			typeId = 191;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.kind = readInt();
			this.stage = readInt();
			// deadline and, two reads later, expiry go through UidConverter.toLong, while priority
			// between them stays a plain int.
			this.deadline = UidConverter.toLong(readInt());
			this.priority = readInt();
			this.expiry = UidConverter.toLong(readInt());
			// rank and active are read before the member list even though they are declared after
			// memberIds. Declaration order is irrelevant; only this call sequence defines the
			// layout.
			this.rank = readInt();
			this.active = readBoolean();
			// The member list is the last item read, so any trailing bytes after it are not
			// consumed by this method. A null list would throw at the loop below.
			ArrayList<Integer> memberIdsTemp = (ArrayList<Integer>) readList(ArrayList.class, Integer.class);
			this.memberIds = new java.util.ArrayList<Long>();
			for (Integer id : memberIdsTemp) {
				this.memberIds.add(UidConverter.toLong(id));
			}
		}
	}

	/**
	 * 档案积分消息 - 消息ID 190
	 */
	public static class ProfileScoresMessage extends BaseProtocol.BaseMessage {

		/** 区 */
		public int zone;
		/** 区域 */
		public int region;
		/** 时间戳 */
		public long since;
		/** 昵称 */
		public String nickname;
		/** 签名 */
		public String signature;
		/** 等级 */
		public int grade;
		/** 积分映射 */
		public Map<Long, Integer> scores;
		{
			typeId = 190;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.zone = readInt();
			this.region = readInt();
			// since is widened from an int read; zone and region before it stay ints.
			this.since = UidConverter.toLong(readInt());
			this.nickname = readString("utf-8");
			this.signature = readString("utf-8");
			// grade sits between the second string and the map, so the sender must write it after
			// signature and before the score map.
			this.grade = readInt();
			// 使用 TreeMap 来保持可以排序
			Map<Integer, Integer> temp = readMap(Integer.class, Integer.class);
			// The TreeMap orders entries by the converted Long key, not by the order in which
			// readMap produced them. If two int keys convert to the same Long, the one iterated
			// later replaces the earlier.
			this.scores = new java.util.TreeMap<Long, Integer>();
			for (Map.Entry<Integer, Integer> i : temp.entrySet()) {
				// Only the key is converted; the Integer value is stored unchanged. A null key
				// from readMap would fail during the toLong call, since TreeMap cannot hold a null
				// key here.
				this.scores.put(UidConverter.toLong(i.getKey()), i.getValue());
			}
		}
	}

	/**
	 * 成员列表消息 - 消息ID 189
	 */
	public static class MemberListMessage extends BaseProtocol.BaseMessage {

		/** 群组ID */
		public int group;
		/** 成员角色 */
		public int memberRank;
		/** 加入时间戳 */
		public long joinTime;
		/** 离开时间 */
		public long leaveTime;
		/** 成员别名 */
		public String alias;
		{
			// This initializer sits between field declarations. note, status and friendIds have no
			// initializers of their own, so the placement affects nothing and typeId is set as in
			// every other class.
			typeId = 189;
		}
		/** 成员备注名 */
		public String note;
		/** 群组状态 */
		public int status;
		/** 好友ID列表 */
		public Collection<Long> friendIds;

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.group = readInt();
			this.memberRank = readInt();
			// joinTime and leaveTime are each widened from an int read; no check ensures leaveTime
			// is not earlier than joinTime.
			this.joinTime = UidConverter.toLong(readInt());
			this.leaveTime = UidConverter.toLong(readInt());
			this.alias = readString("utf-8");
			this.note = readString("utf-8");
			this.status = readInt();
			// The friend list comes after status and is read last. Its elements are converted one
			// by one, keeping wire order and duplicates.
			ArrayList<Integer> friendIdsTemp = (ArrayList<Integer>) readList(ArrayList.class, Integer.class);
			this.friendIds = new java.util.ArrayList<Long>();
			for (Integer id : friendIdsTemp) {
				this.friendIds.add(UidConverter.toLong(id));
			}
		}
	}

	/**
	 * 计数映射消息 - 消息ID 188
	 */
	public static class CounterMapMessage extends BaseProtocol.BaseMessage {

		/** 序号 */
		public int sequence;
		/** 总数 */
		public int total;
		/** 最后更新时间 */
		public long updated;
		/** 标志位 */
		public int flag;
		/** 计数映射 */
		public Map<Long, Integer> counters;
		{
			typeId = 188;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.sequence = readInt();
			this.total = readInt();
			// updated is the only widened value; sequence, total and flag stay ints.
			this.updated = UidConverter.toLong(readInt());
			this.flag = readInt();
			// 使用 TreeMap 来保持可以排序
			Map<Integer, Integer> temp = readMap(Integer.class, Integer.class);
			// counters is rebuilt sorted by converted key. total is read separately and is never
			// compared with counters.size(), so the two can disagree.
			this.counters = new java.util.TreeMap<Long, Integer>();
			for (Map.Entry<Integer, Integer> i : temp.entrySet()) {
				this.counters.put(UidConverter.toLong(i.getKey()), i.getValue());
			}
		}
	}

	/**
	 * 带时间戳的键列表消息 - 消息ID 187
	 */
	public static class KeyedStampMessage extends BaseProtocol.BaseMessage {

		/** 消息类型 */
		public int kind;
		/** 索引 */
		public int index;
		/** 时间戳 */
		public long stamp;
		/** 权重 */
		public int weight;
		/** 键列表 */
		public Collection<Long> keys;
		{
			// KeyedStampMessage has the same fields and the same read order as
			// IndexedStampMessage; only typeId tells the two apart.
			typeId = 187;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.kind = readInt();
			this.index = readInt();
			// stamp is widened from its int read, between index and weight.
			this.stamp = UidConverter.toLong(readInt());
			this.weight = readInt();
			ArrayList<Integer> keysTemp = (ArrayList<Integer>) readList(ArrayList.class, Integer.class);
			this.keys = new java.util.ArrayList<Long>();
			for (Integer id : keysTemp) {
				this.keys.add(UidConverter.toLong(id));
			}
		}
	}

	/**
	 * 索引时间戳列表消息 - 消息ID 186
	 */
	public static class IndexedStampMessage extends BaseProtocol.BaseMessage {

		/** 消息类型 */
		public int kind;
		/** 索引值 */
		public int index;
		/** 时间戳 */
		public long stamp;
		/** 权重 */
		public int weight;
		/** 标识符列表 */
		public Collection<Long> keys;
		{
			// This layout matches KeyedStampMessage exactly, so a change to one decoding has to be
			// mirrored in the other if the two are meant to stay alike.
			typeId = 186;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.kind = readInt();
			this.index = readInt();
			this.stamp = UidConverter.toLong(readInt());
			this.weight = readInt();
			// The keys list is the final read. Each element goes through UidConverter.toLong in
			// wire order.
			ArrayList<Integer> keysTemp = (ArrayList<Integer>) readList(ArrayList.class, Integer.class);
			this.keys = new java.util.ArrayList<Long>();
			for (Integer id : keysTemp) {
				this.keys.add(UidConverter.toLong(id));
			}
		}
	}

	/**
	 * 额度与条目列表消息 - 消息ID 185
	 */
	public static class QuotaEntriesMessage extends BaseProtocol.BaseMessage {

		/** 条目数量 */
		public int count;
		/** 条目序列 */
		public long sequence;
		/** 倍率 */
		public int rate;
		/** 限额 */
		public int limit;
		/** 当前额度 */
		public int quota;
		/** 条目列表 */
		public Collection<Long> entries;
		{
			typeId = 185;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.count = readInt();
			// sequence is the only scalar widened through UidConverter.toLong; count, rate, limit
			// and quota are plain ints.
			this.sequence = UidConverter.toLong(readInt());
			this.rate = readInt();
			this.limit = readInt();
			// count is not compared with the entries list read next, so a count of 3 alongside 5
			// entries is accepted as is.
			this.quota = readInt();
			ArrayList<Integer> temp = (ArrayList<Integer>) readList(ArrayList.class, Integer.class);
			this.entries = new java.util.ArrayList<Long>();
			// Unboxing into int means a null element in the read list throws NullPointerException
			// before conversion.
			for (int i : temp) {
				this.entries.add(UidConverter.toLong(i));
			}
		}
	}

	/**
	 * 双映射消息 - 消息ID 184
	 */
	public static class DualItemMapMessage extends BaseProtocol.BaseMessage {

		/** 代码 */
		public int code;
		/** 第一组映射 */
		public Map<Integer, ImGroupPackets.IdListPacket> primary;
		/** 第二组映射 */
		public Map<Integer, ImGroupPackets.IdListPacket> secondary;
		{
			typeId = 184;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// code is the only scalar; both maps follow it.
			this.code = readInt();
			// primary is read completely before secondary begins. Both use IdListPacket values, so
			// a sender that swapped the two maps would not be detected here.
			this.primary = readMap(Integer.class, ImGroupPackets.IdListPacket.class);
			this.secondary = readMap(Integer.class, ImGroupPackets.IdListPacket.class);
		}
	}

	/**
	 * 带标签的权重消息 - 消息ID 163
	 */
	public static class TaggedWeightsMessage extends BaseProtocol.BaseMessage {

		/** 类型 */
		public int type;
		/** 创建时间 */
		public long created;
		/** 大小 */
		public int size;
		/** 标签列表 */
		public ArrayList<Long> tags;
		/** 权重映射 */
		public Map<Long, Integer> weights;
		{
			typeId = 163;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.type = readInt();
			// created is widened; type and size stay ints.
			this.created = UidConverter.toLong(readInt());
			this.size = readInt();
			// tags is read before weights, so the sender must write the list first and then the
			// map.
			ArrayList<Integer> tags_int = (ArrayList<Integer>) readList(ArrayList.class, Integer.class);
			this.tags = new ArrayList<Long>();
			for (int i : tags_int) {
				// Each element is unboxed and converted, so tags keeps wire order and duplicates.
				this.tags.add(UidConverter.toLong(i));
			}
			// 使用 TreeMap 来保持可以排序
			Map<Integer, Integer> temp = readMap(Integer.class, Integer.class);
			// weights is re-keyed into a TreeMap; size is never compared with either collection.
			this.weights = new java.util.TreeMap<Long, Integer>();
			for (Map.Entry<Integer, Integer> i : temp.entrySet()) {
				this.weights.put(UidConverter.toLong(i.getKey()), i.getValue());
			}
		}
	}

	/**
	 * 单映射消息 - 消息ID 183
	 */
	public static class ItemMapOnlyMessage extends BaseProtocol.BaseMessage {

		/** 物品映射 */
		public Map<Integer, ImGroupPackets.IntIntMapPacket> items;
		{
			// Decodes only a map, with no scalar before it; ItemIndexMessage and DetailsMapMessage
			// read the same shape under other ids.
			typeId = 183;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// The map is stored exactly as readMap returns it.
			this.items = readMap(Integer.class, ImGroupPackets.IntIntMapPacket.class);
		}
	}

	/**
	 * 玩家排名同步消息 - 消息ID 162
	 */
	public static class PlayerRankMessage extends BaseProtocol.BaseMessage {

		/** 阶段 */
		public int phase;
		/** 回合 */
		public int turn;
		/** 时刻 */
		public long moment;
		/** 玩家ID列表 */
		public java.util.Collection<Long> players;
		/** 排名映射 */
		public Map<Long, Integer> ranks;
		/** 附加值（不在解析中读取） */
		public int extra;
		{
			typeId = 162;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);

			this.phase = readInt();
			this.turn = readInt();
			// moment is widened from its int read; phase and turn are plain ints.
			this.moment = UidConverter.toLong(readInt());
			// players is replaced with an empty list before the read. If readList throws, the
			// field is left empty rather than holding values from an earlier parse.
			this.players = new java.util.ArrayList<Long>();
			ArrayList<Integer> temp = (ArrayList<Integer>) readList(ArrayList.class, Integer.class);
			for (int i : temp) {
				this.players.add(UidConverter.toLong(i));
			}
			// 使用TreeMap保持排序
			java.util.Map<Integer, Integer> temp2 = this.readMap(Integer.class, Integer.class);
			// ranks iterates in ascending converted-key order, whatever order the wire map had.
			this.ranks = new java.util.TreeMap<Long, Integer>();
			for (java.util.Map.Entry<Integer, Integer> entry : temp2.entrySet()) {
				this.ranks.put(UidConverter.toLong(entry.getKey()), entry.getValue());
			}
		}
	}

	/**
	 * 位置消息 - 消息ID 161
	 */
	public static class PositionMessage extends BaseProtocol.BaseMessage {

		/** 行 */
		public int row;
		/** 列 */
		public int column;
		/** 层 */
		public int layer;
		{
			typeId = 161;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);

			// row, column and layer are read in that order; no range is enforced.
			this.row = readInt();
			this.column = readInt();
			this.layer = readInt();
		}
	}

	/**
	 * 分页ID列表消息 - 消息ID 160
	 */
	public static class PagedIdsMessage extends BaseProtocol.BaseMessage {

		/** 槽位 */
		public int slot;
		/** 页码 */
		public int page;
		/** 时间戳 */
		public long timestamp;
		/** 标志位 */
		public int flags;
		/** ID列表 */
		public Collection<Long> ids;
		{
			typeId = 160;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.slot = readInt();
			this.page = readInt();
			// timestamp is widened; slot, page and flags are plain ints.
			this.timestamp = UidConverter.toLong(readInt());
			this.flags = readInt();
			ArrayList<Integer> temp = (ArrayList<Integer>) readList(ArrayList.class, Integer.class);
			this.ids = new java.util.ArrayList<Long>();
			// ids ends up with one Long per wire element, in wire order, duplicates included.
			for (int i : temp) {
				this.ids.add(UidConverter.toLong(i));
			}
		}
	}

	/**
	 * 战斗属性消息 - 消息ID 150
	 */
	public static class CombatStatsMessage extends BaseProtocol.BaseMessage {

		/** 生命值 */
		public int hp;
		/** 法力值 */
		public int mp;
		/** 攻击力 */
		public int attack;
		/** 防御力 */
		public int defense;
		/** 速度 */
		public int speed;
		{
			// CombatStatsMessage, WalletMessage, InputStateMessage, GeoPositionMessage and the
			// later five-int classes all read exactly five ints; only typeId and field names
			// differ.
			typeId = 150;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// The stats are stored raw. For example, hp = -5 or attack = 0 is not rejected.
			this.hp = readInt();
			this.mp = readInt();
			this.attack = readInt();
			this.defense = readInt();
			this.speed = readInt();
		}
	}

	/**
	 * 钱包信息消息 - 消息ID 149
	 */
	public static class WalletMessage extends BaseProtocol.BaseMessage {

		/** 金币 */
		public int gold;
		/** 银币 */
		public int silver;
		/** 铜币 */
		public int copper;
		/** 宝石 */
		public int gems;
		/** 代币 */
		public int tokens;
		{
			typeId = 149;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// The currency amounts are independent ints. No conversion between gold, silver and
			// copper is applied here.
			this.gold = readInt();
			this.silver = readInt();
			this.copper = readInt();
			this.gems = readInt();
			this.tokens = readInt();
		}
	}

	/**
	 * 输入状态消息 - 消息ID 148
	 */
	public static class InputStateMessage extends BaseProtocol.BaseMessage {

		/** 左方向 */
		public int left;
		/** 右方向 */
		public int right;
		/** 上方向 */
		public int up;
		/** 下方向 */
		public int down;
		/** 开火状态 */
		public int fire;
		{
			typeId = 148;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// The direction and fire states are held as ints, not booleans, so any value, such as
			// 2, is kept as read rather than collapsed to true or false.
			this.left = readInt();
			this.right = readInt();
			this.up = readInt();
			this.down = readInt();
			this.fire = readInt();
		}
	}

	/**
	 * 地理位置消息 - 消息ID 147
	 */
	public static class GeoPositionMessage extends BaseProtocol.BaseMessage {

		/** 纬度 */
		public int latitude;
		/** 经度 */
		public int longitude;
		/** 海拔 */
		public int altitude;
		/** 朝向 */
		public int heading;
		/** 速度 */
		public int speed;
		{
			typeId = 147;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// The coordinates are stored as raw ints with no scaling or unit conversion applied
			// here. Any interpretation belongs to the code that reads these fields.
			this.latitude = readInt();
			this.longitude = readInt();
			this.altitude = readInt();
			this.heading = readInt();
			this.speed = readInt();
		}
	}

	/**
	 * 尺寸与名称消息 - 消息ID 146
	 */
	public static class SizedNamedMessage extends BaseProtocol.BaseMessage {

		/** 宽度 */
		public int width;
		/** 高度 */
		public int height;
		/** 深度 */
		public int depth;
		/** 层数 */
		public int layers;
		/** 名称 */
		public String name;
		{
			typeId = 146;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.width = readInt();
			this.height = readInt();
			this.depth = readInt();
			this.layers = readInt();
			// name uses the no-argument readString after the four ints, in the same way as
			// RectTitleMessage.
			this.name = readString();
		}
	}

	/**
	 * 文本备注消息 - 消息ID 182
	 */
	public static class TextNoteMessage extends BaseProtocol.BaseMessage {

		/** 类型标识 */
		public int kind;
		/** 等级标识 */
		public int level;
		/** 数量标识 */
		public int count;
		/** 文本内容 */
		public String text;
		/** 额外标识 */
		public int extra;
		{
			typeId = 182;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.kind = readInt();
			this.level = readInt();
			this.count = readInt();
			// readShortString sits in the middle of this layout. It must consume exactly what the
			// sender wrote for text, or the extra int that follows is decoded from the wrong
			// position.
			this.text = readShortString();
			this.extra = readInt();
		}
	}

	/**
	 * 单整数消息 - 消息ID 181
	 */
	public static class SingleValueMessage extends BaseProtocol.BaseMessage {

		/** 整数值 */
		public int value;
		{
			// Same single-int layout as ValueMessage and StatusMessage; only the id differs.
			typeId = 181;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.value = readInt();
		}
	}

	/**
	 * 映射索引消息 - 消息ID 180
	 */
	public static class ItemIndexMessage extends BaseProtocol.BaseMessage {

		/** 物品映射 */
		public Map<Integer, ImGroupPackets.IntIntMapPacket> items;
		{
			// Same map shape as ItemMapOnlyMessage and DetailsMapMessage under a different id.
			typeId = 180;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.items = readMap(Integer.class, ImGroupPackets.IntIntMapPacket.class);
		}
	}

	/**
	 * 标题与计数消息 - 消息ID 145
	 */
	public static class TitledCountMessage extends BaseProtocol.BaseMessage {

		/** 标识符 */
		public int id;
		/** 索引值 */
		public int index;
		/** 等级值 */
		public int level;
		/** 计数值 */
		public int count;
		/** 标题文本 */
		public String title;
		{
			typeId = 145;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.id = readInt();
			this.index = readInt();
			this.level = readInt();
			this.count = readInt();
			// title is read with readShortString and is the last value, after the four ints.
			this.title = readShortString();
		}
	}

	/**
	 * 重试原因消息 - 消息ID 144
	 */
	public static class RetryReasonMessage extends BaseProtocol.BaseMessage {

		/** 错误码 */
		public int code;
		/** 状态值 */
		public int status;
		/** 重试次数 */
		public int retries;
		/** 延迟时间 */
		public int delay;
		/** 原因文本 */
		public String reason;
		{
			typeId = 144;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.code = readInt();
			this.status = readInt();
			this.retries = readInt();
			this.delay = readInt();
			// delay is stored as an int with no unit conversion; reason is the final read.
			this.reason = readShortString();
		}
	}

	/**
	 * 位字段消息 - 消息ID 143
	 */
	public static class BitfieldMessage extends BaseProtocol.BaseMessage {

		/** 掩码值 */
		public int mask;
		/** 偏移量 */
		public int shift;
		/** 位数 */
		public int bits;
		/** 额外值 */
		public int extra;
		/** 启用状态（不在解析中读取） */
		public boolean enabled;
		{
			typeId = 143;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// mask, shift and bits are stored as received; parseBytes does no bit extraction with
			// them.
			this.mask = readInt();
			this.shift = readInt();
			this.bits = readInt();
			this.extra = readInt();
		}
	}

	/**
	 * 服务地址消息 - 消息ID 142
	 */
	public static class ServerAddressMessage extends BaseProtocol.BaseMessage {

		/** 库编号 */
		public int bank;
		/** 槽位 */
		public int slot;
		/** PIN */
		public int pin;
		/** 种子 */
		public int seed;
		/** 主机 */
		public String host;
		/** 路径 */
		public String path;
		{
			typeId = 142;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.bank = readInt();
			this.slot = readInt();
			this.pin = readInt();
			this.seed = readInt();
			// host and path are read in that order, both decoded with the explicit utf-8 charset
			// name.
			this.host = readString("utf-8");
			this.path = readString("utf-8");
		}
	}

	/**
	 * 媒体信息消息 - 消息ID 141
	 */
	public static class MediaInfoMessage extends BaseProtocol.BaseMessage {

		/** 宽度 */
		public int width;
		/** 高度 */
		public int height;
		/** 深度 */
		public int depth;
		/** 帧数 */
		public int frames;
		/** 帧率 */
		public int fps;
		/** 编码格式 */
		public String codec;
		/** 容器格式 */
		public String container;
		/** 比特率 */
		public int bitrate;
		{
			typeId = 141;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.width = readInt();
			this.height = readInt();
			this.depth = readInt();
			this.frames = readInt();
			this.fps = readInt();
			// codec and container come between fps and bitrate. bitrate is therefore read only
			// after both strings, and a string decoded with the wrong length would misplace it.
			this.codec = readString("utf-8");
			this.container = readString("utf-8");
			this.bitrate = readInt();
		}
	}

	/**
	 * 装箱分数映射消息 - 包含Integer字段和Map - 消息ID 140
	 */
	public static class BoxedScoreMapMessage extends BaseProtocol.BaseMessage {

		/** 层 */
		public Integer level;
		/** 阶段 */
		public Integer stage;
		/** 时间戳 */
		public Long epoch;
		/** 分数 */
		public Integer score;
		/** 奖励映射 */
		public Map<Long, Integer> bonus;
		{
			typeId = 140;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组，包含Integer字段和Map数据
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// readInt results are autoboxed into Integer fields, so after a successful parse
			// level, stage and score are never null. Before parseBytes runs, they are null.
			this.level = readInt();
			this.stage = readInt();
			// The Long returned by UidConverter.toLong is stored into the boxed epoch field.
			this.epoch = UidConverter.toLong(readInt());
			this.score = readInt();
			Map<Integer, Integer> temp = readMap(Integer.class, Integer.class);
			// bonus is rebuilt as a TreeMap sorted by converted key, as in the other Long-keyed
			// maps.
			this.bonus = new java.util.TreeMap<Long, Integer>();
			for (Map.Entry<Integer, Integer> i : temp.entrySet()) {
				this.bonus.put(UidConverter.toLong(i.getKey()), i.getValue());
			}
		}
	}

	/**
	 * 多列表消息 - 消息ID 139
	 */
	public static class MultiListMessage extends BaseProtocol.BaseMessage {

		/** 宽度 */
		public int width;
		/** 高度 */
		public int height;
		/** 深度 */
		public int depth;
		/** 时间戳 */
		public long stamp;
		/** 标签 */
		public String label;
		/** 可见状态 */
		public boolean visible;
		/** 内部列表 */
		public ArrayList<Long> inner;
		/** 外部列表 */
		public ArrayList<Long> outer;
		/** 数据映射 */
		public Map<Long, Integer> gamma;
		{
			typeId = 139;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.width = readInt();
			this.height = readInt();
			this.depth = readInt();
			// stamp is widened; label uses the no-argument readString.
			this.stamp = UidConverter.toLong(readInt());
			this.label = readString();
			// visible is read before both lists.
			this.visible = readBoolean();
			// inner is read and converted completely before outer starts. Each for statement has a
			// single add as its body.
			ArrayList<Integer> inner_int = (ArrayList<Integer>) readList(ArrayList.class, Integer.class);
			this.inner = new ArrayList<Long>();
			for (int i : inner_int)
				this.inner.add(UidConverter.toLong(i));
			ArrayList<Integer> outer_int = (ArrayList<Integer>) readList(ArrayList.class, Integer.class);
			this.outer = new ArrayList<Long>();
			for (int i : outer_int)
				this.outer.add(UidConverter.toLong(i));
			// The map comes last, after both lists, and is re-keyed into a TreeMap.
			Map<Integer, Integer> temp = readMap(Integer.class, Integer.class);
			this.gamma = new java.util.TreeMap<Long, Integer>();
			for (Map.Entry<Integer, Integer> i : temp.entrySet()) {
				this.gamma.put(UidConverter.toLong(i.getKey()), i.getValue());
			}
		}
	}

	/**
	 * 标志列表集合消息 - 消息ID 138
	 */
	public static class FlaggedListsMessage extends BaseProtocol.BaseMessage {

		/** 最小索引 */
		public int minIndex;
		/** 最大索引 */
		public int maxIndex;
		/** 时间戳 */
		public Long timestamp;
		/** 优先级 */
		public int priority;
		/** 标志位 */
		public Byte flag;
		/** 第一列表 */
		public ArrayList<Long> alpha;
		/** 第二列表 */
		public ArrayList<Long> beta;
		/** 数据映射 */
		public Map<Long, Integer> gamma;
		/** 备注信息 */
		public String comment;
		/** 锁定状态 */
		public boolean locked;
		{
			typeId = 138;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.minIndex = readInt();
			this.maxIndex = readInt();
			// The widened value is boxed into the Long timestamp field, so it is non-null after
			// parsing.
			this.timestamp = UidConverter.toLong(readInt());
			this.priority = readInt();
			// readByte is autoboxed into the Byte flag field.
			this.flag = readByte();
			// alpha, then beta, then gamma. TaskRewardMessage reads the same sequence of types in
			// the same order.
			ArrayList<Integer> alpha_int = (ArrayList<Integer>) readList(ArrayList.class, Integer.class);
			this.alpha = new ArrayList<Long>();
			for (int i : alpha_int)
				this.alpha.add(UidConverter.toLong(i));
			ArrayList<Integer> beta_int = (ArrayList<Integer>) readList(ArrayList.class, Integer.class);
			this.beta = new ArrayList<Long>();
			for (int i : beta_int)
				this.beta.add(UidConverter.toLong(i));
			Map<Integer, Integer> temp = readMap(Integer.class, Integer.class);
			this.gamma = new java.util.TreeMap<Long, Integer>();
			for (Map.Entry<Integer, Integer> i : temp.entrySet()) {
				this.gamma.put(UidConverter.toLong(i.getKey()), i.getValue());
			}
			// comment and locked follow the map, so they are only reached if both lists and the
			// map decode fully.
			this.comment = readString();
			this.locked = readBoolean();
		}
	}

	/**
	 * 许可集合消息 - 消息ID 121
	 */
	public static class GrantSetsMessage extends BaseProtocol.BaseMessage {

		/** 所有者ID */
		public Integer ownerId;
		/** 所有者排名 */
		public Integer ownerRank;
		/** 时间戳 */
		public Long ownerTime;
		/** 等级 */
		public Integer ownerLevel;
		/** 许可映射 */
		public Map<Integer, ImGroupPackets.LongSetPacket> grants;
		/** 锁定ID集合 */
		public Set<Long> lockedIds;
		/** 待处理ID集合 */
		public Set<Long> pendingIds;
		{
			typeId = 121;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.ownerId = readInt();
			this.ownerRank = readInt();
			this.ownerTime = UidConverter.toLong(readInt());
			this.ownerLevel = readInt();
			// grants keeps the LongSetPacket values exactly as readMap returns them.
			this.grants = readMap(Integer.class, ImGroupPackets.LongSetPacket.class);
			// readList is asked for a Set, and the result is cast to Set<Integer>. The copy into a
			// HashSet removes duplicate converted values and keeps no order, so [7, 7] yields one
			// entry.
			Set<Integer> lockedIds_int = (Set<Integer>) readList(Set.class, Integer.class);
			this.lockedIds = new java.util.HashSet<Long>();
			for (int i : lockedIds_int)
				this.lockedIds.add(UidConverter.toLong(i));
			// pendingIds is read after lockedIds. Nothing prevents the same converted id from
			// appearing in both sets.
			Set<Integer> pendingIds_int = (Set<Integer>) readList(Set.class, Integer.class);
			this.pendingIds = new java.util.HashSet<Long>();
			for (int i : pendingIds_int)
				this.pendingIds.add(UidConverter.toLong(i));
		}
	}

	/**
	 * 扩展许可集合消息 - 消息ID 120
	 */
	public static class ExtendedGrantSetsMessage extends BaseProtocol.BaseMessage {

		/** 字段值A */
		public Integer alpha;
		/** 字段值B */
		public Integer beta;
		/** 字段值C */
		public Integer gamma;
		/** 字段值D */
		public Integer delta;
		/** 分组集合 */
		public Map<Integer, ImGroupPackets.LongSetPacket> grants;
		/** ID集合1 */
		public Set<Long> lockedIds;
		/** ID集合2 */
		public Set<Long> pendingIds;
		{
			// Same wire shape as GrantSetsMessage, but the third int is not widened: gamma stays
			// an Integer where GrantSetsMessage converts ownerTime through UidConverter.toLong.
			typeId = 120;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.alpha = readInt();
			this.beta = readInt();
			this.gamma = readInt();
			this.delta = readInt();
			// After the map come two Set reads, each copied into its own HashSet of converted ids.
			this.grants = readMap(Integer.class, ImGroupPackets.LongSetPacket.class);
			Set<Integer> lockedIds_int = (Set<Integer>) readList(Set.class, Integer.class);
			this.lockedIds = new java.util.HashSet<Long>();
			for (int i : lockedIds_int)
				this.lockedIds.add(UidConverter.toLong(i));
			Set<Integer> pendingIds_int = (Set<Integer>) readList(Set.class, Integer.class);
			this.pendingIds = new java.util.HashSet<Long>();
			for (int i : pendingIds_int)
				this.pendingIds.add(UidConverter.toLong(i));
		}
	}

	/**
	 * 方向消息 - 消息ID 137
	 */
	public static class DirectionsMessage extends BaseProtocol.BaseMessage {

		/** 北方向 */
		public int north;
		/** 东方向 */
		public int east;
		/** 南方向 */
		public int south;
		/** 西方向 */
		public int west;
		{
			typeId = 137;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			// The four direction values are read clockwise from north and stored as plain ints.
			super.parseBytes(buffer);
			this.north = readInt();
			this.east = readInt();
			this.south = readInt();
			this.west = readInt();
		}
	}

	/**
	 * 日期时间消息 - 消息ID 136
	 */
	public static class DateTimeMessage extends BaseProtocol.BaseMessage {

		/** 小时 */
		public int hour;
		/** 分钟 */
		public int minute;
		/** 秒 */
		public int second;
		/** 日 */
		public int day;
		/** 月 */
		public int month;
		/** 年 */
		public int year;
		/** 夏令时标志 */
		public boolean daylightSaving;
		{
			typeId = 136;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// None of the date parts is validated or normalized. hour = 25 with minute = 70 is
			// stored as is, and no Date or Calendar object is built.
			this.hour = readInt();
			this.minute = readInt();
			this.second = readInt();
			this.day = readInt();
			this.month = readInt();
			this.year = readInt();
			// daylightSaving is the final read, after year.
			this.daylightSaving = readBoolean();
		}
	}

	/**
	 * 校验与标签消息 - 消息ID 135
	 */
	public static class ChecksumTagMessage extends BaseProtocol.BaseMessage {

		/** 种子值 */
		public int seed;
		/** 偏移量 */
		public int offset;
		/** 长度 */
		public int length;
		/** 校验和 */
		public int checksum;
		/** 标签 */
		public String tag;
		/** 类型 */
		public byte kind;
		{
			typeId = 135;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// checksum is only stored. parseBytes neither computes it nor compares it with the
			// buffer.
			this.seed = readInt();
			this.offset = readInt();
			this.length = readInt();
			this.checksum = readInt();
			this.tag = readString();
			// kind is read after the variable-length tag, so its position depends on how much the
			// string read consumed.
			this.kind = readByte();
		}
	}

	/**
	 * 边距消息 - 消息ID 134
	 */
	public static class MarginMessage extends BaseProtocol.BaseMessage {

		/** 上边距 */
		public int top;
		/** 下边距 */
		public int bottom;
		/** 左边距 */
		public int left;
		/** 右边距 */
		public int right;
		{
			typeId = 134;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// Margins are read as top, bottom, left, right, which differs from the left-first
			// order of RectTitleMessage.
			this.top = readInt();
			this.bottom = readInt();
			this.left = readInt();
			this.right = readInt();
		}
	}

	/**
	 * 信号消息 - 消息ID 133
	 */
	public static class SignalMessage extends BaseProtocol.BaseMessage {

		/** 模式标识 */
		public int mode;
		/** 启用状态 */
		public boolean active;
		/** 增益值 */
		public int gain;
		/** 偏移值 */
		public int bias;
		/** 相位 */
		public int phase;
		/** 时钟周期 */
		public int ticks;
		/** 音调标识 */
		public byte tone;
		{
			typeId = 133;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.mode = readInt();
			// The boolean follows the first int directly. ProtocolFlagsMessage uses the same type
			// sequence: int, boolean, four ints, byte.
			this.active = readBoolean();
			this.gain = readInt();
			this.bias = readInt();
			this.phase = readInt();
			this.ticks = readInt();
			// tone is the final single-byte read.
			this.tone = readByte();
		}
	}

	/**
	 * 颜色值消息 - 消息ID 132
	 */
	public static class ColorMessage extends BaseProtocol.BaseMessage {

		/** 红色分量 */
		public int red;
		/** 绿色分量 */
		public int green;
		/** 蓝色分量 */
		public int blue;
		/** 透明度 */
		public int alpha;
		/** 深度值 */
		public int depth;
		/** 阴影标识 */
		public byte shade;
		{
			typeId = 132;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// Colour components are plain ints with no clamping; red = 300 stays 300.
			this.red = readInt();
			this.green = readInt();
			this.blue = readInt();
			this.alpha = readInt();
			this.depth = readInt();
			// shade is a byte read after depth.
			this.shade = readByte();
		}
	}

	/**
	 * 带标题的网格单元消息 - 消息ID 131
	 */
	public static class CaptionedCellMessage extends BaseProtocol.BaseMessage {

		/** 行 */
		public int row;
		/** 列 */
		public int column;
		/** 标题 */
		public String caption;
		{
			typeId = 131;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.row = readInt();
			this.column = readInt();
			// caption is decoded as UTF-8 after row and column.
			this.caption = readString("utf-8");
		}
	}

	/**
	 * 范围数据消息 - 消息ID 130
	 */
	public static class RangeMessage extends BaseProtocol.BaseMessage {

		/** 最小级别 */
		public int minLevel;
		/** 最大级别 */
		public int maxLevel;
		/** 最小等级 */
		public int minRank;
		/** 最大等级 */
		public int maxRank;
		{
			typeId = 130;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// No ordering is enforced between the bounds, so minLevel = 10 with maxLevel = 5 is
			// stored as received.
			this.minLevel = readInt();
			this.maxLevel = readInt();
			this.minRank = readInt();
			this.maxRank = readInt();
		}
	}

	/**
	 * 排名范围消息 - 消息ID 122
	 */
	public static class RankedRangeMessage extends BaseProtocol.BaseMessage {

		/** 最小值 */
		public Integer minValue;
		/** 最大值 */
		public Integer maxValue;
		/** 开始时间戳 */
		public Long startTime;
		/** 数量 */
		public Integer count;
		/** 排名Map */
		public Map<Long, Integer> ranks;
		{
			typeId = 122;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.minValue = readInt();
			this.maxValue = readInt();
			// startTime is widened and stored as a boxed Long; minValue, maxValue and count become
			// boxed Integers.
			this.startTime = UidConverter.toLong(readInt());
			this.count = readInt();
			// 使用 TreeMap 来保持可以排序
			Map<Integer, Integer> temp = readMap(Integer.class, Integer.class);
			// ranks is rebuilt in converted-key order; count is not compared with its size.
			this.ranks = new java.util.TreeMap<Long, Integer>();
			for (Map.Entry<Integer, Integer> i : temp.entrySet()) {
				this.ranks.put(UidConverter.toLong(i.getKey()), i.getValue());
			}
		}
	}

	/**
	 * 单元种子消息 - 消息ID 107
	 */
	public static class CellSeedMessage extends BaseProtocol.BaseMessage {

		/** 行 */
		public int rows;
		/** 列 */
		public int cols;
		/** 种子 */
		public long seed;
		/** 单元列表 */
		public java.util.ArrayList<Long> cells;
		{
			typeId = 107;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.rows = readInt();
			this.cols = readInt();
			// seed is widened from an int read.
			this.seed = UidConverter.toLong(readInt());
			// The cell count is not compared with rows × cols. For example, rows = 3 and cols = 4
			// with a list of five cells is accepted.
			ArrayList<Integer> cells_int = (ArrayList<Integer>) readList(ArrayList.class, Integer.class);
			this.cells = new ArrayList<Long>();
			for (int i : cells_int)
				this.cells.add(UidConverter.toLong(i));
		}
	}

	/**
	 * 计数权重消息 - 消息ID 119
	 */
	public static class WeightsMessage extends BaseProtocol.BaseMessage {

		/** 计数 */
		public int count;
		/** 标志位 */
		public byte mark;
		/** 权重映射 */
		public Map<Long, Integer> weights;
		{
			typeId = 119;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组，包含计数、标志和权重映射
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.count = readInt();
			// The single mark byte sits between count and the map.
			this.mark = readByte();
			// 使用 TreeMap 来保持可以排序
			Map<Integer, Integer> temp = readMap(Integer.class, Integer.class);
			// weights is re-keyed into a TreeMap by converted Long key; count is independent of
			// its size.
			this.weights = new java.util.TreeMap<Long, Integer>();
			for (Map.Entry<Integer, Integer> i : temp.entrySet()) {
				this.weights.put(UidConverter.toLong(i.getKey()), i.getValue());
			}
		}
	}

	/**
	 * 简化成员列表消息 - 消息ID 118
	 */
	public static class MemberListSimpleMessage extends BaseProtocol.BaseMessage {

		/** X坐标 */
		public int x;
		/** Y坐标 */
		public int y;
		/** 成员列表 */
		public Collection<Long> members;
		/** 模式 */
		public int mode;
		{
			typeId = 118;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.x = readInt();
			this.y = readInt();
			// This cast is to Collection<Integer>, which is looser than the ArrayList casts
			// elsewhere: any Collection that readList returns is accepted.
			Collection<Integer> members_int = (Collection<Integer>) readList(java.util.ArrayList.class, Integer.class);
			this.members = new java.util.ArrayList<Long>();
			for (int i : members_int) {
				this.members.add(UidConverter.toLong(i));
			}
			// mode is read after the list, so it is decoded only once every member element has
			// been consumed.
			this.mode = readInt();
		}
	}

	/**
	 * 四整数消息 - 消息ID 117
	 */
	public static class QuadIntMessage extends BaseProtocol.BaseMessage {

		/** 第一个字段 */
		public int first;
		/** 第二个字段 */
		public int second;
		/** 第三个字段 */
		public int third;
		/** 第四个字段 */
		public int fourth;
		{
			// Same four-int layout as FourIntMessage and QuadValueMessage.
			typeId = 117;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.first = readInt();
			this.second = readInt();
			this.third = readInt();
			this.fourth = readInt();
		}
	}

	/**
	 * 统计条目列表消息 - 消息ID 116
	 */
	public static class ItemListMessage extends BaseProtocol.BaseMessage {

		/** 条目列表 */
		public ArrayList<ImGroupPackets.StatsPacket> items;
		{
			typeId = 116;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// The StatsPacket list is stored without conversion. The cast requires readList to
			// return an ArrayList.
			this.items = (ArrayList<ImGroupPackets.StatsPacket>) readList(java.util.ArrayList.class,
					ImGroupPackets.StatsPacket.class);
		}
	}

	/**
	 * 比例与偏移消息 - 消息ID 115
	 */
	public static class ScaleOffsetMessage extends BaseProtocol.BaseMessage {

		/** 比例值 */
		public int scale;
		/** 偏移值 */
		public int offset;
		/** 增益值 */
		public int gain;
		/** 偏置值 */
		public int bias;
		{
			typeId = 115;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// The four ints are stored raw; parseBytes applies no scale or offset arithmetic.
			this.scale = readInt();
			this.offset = readInt();
			this.gain = readInt();
			this.bias = readInt();
		}
	}

	/**
	 * 任务消息 - 消息ID 114
	 */
	public static class TaskRewardMessage extends BaseProtocol.BaseMessage {

		/** 任务类型 */
		public int type;
		/** 任务等级 */
		public int level;
		/** 时间 */
		public long time;
		/** 花费 */
		public int cost;
		/** 种类 */
		public java.lang.Byte kind;
		/** 第一列表 */
		public java.util.ArrayList<Long> alpha;
		/** 第二列表 */
		public java.util.ArrayList<Long> beta;
		/** 权重映射 */
		public Map<Long, Integer> weights;
		/** 描述 */
		public String description;
		/** 完成状态 */
		public boolean done;
		{
			typeId = 114;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.type = readInt();
			this.level = readInt();
			// time is widened; type, level and cost stay ints.
			this.time = UidConverter.toLong(readInt());
			this.cost = readInt();
			// kind is boxed from readByte into java.lang.Byte.
			this.kind = readByte();
			// The two lists are read in order alpha then beta, each converted element by element.
			java.util.ArrayList<Integer> alpha_int = (java.util.ArrayList<Integer>) readList(java.util.ArrayList.class, Integer.class);
			this.alpha = new java.util.ArrayList<Long>();
			for (int i : alpha_int) {
				this.alpha.add(UidConverter.toLong(i));
			}
			java.util.ArrayList<Integer> beta_int = (java.util.ArrayList<Integer>) readList(java.util.ArrayList.class, Integer.class);
			this.beta = new java.util.ArrayList<Long>();
			for (int i : beta_int) {
				this.beta.add(UidConverter.toLong(i));
			}
			// weights is re-keyed into a TreeMap before description and done are read.
			Map<Integer, Integer> temp = readMap(Integer.class, Integer.class);
			this.weights = new java.util.TreeMap<Long, Integer>();
			for (Map.Entry<Integer, Integer> i : temp.entrySet()) {
				this.weights.put(UidConverter.toLong(i.getKey()), i.getValue());
			}
			this.description = readString();
			// done is the final value, after the no-argument readString for description.
			this.done = readBoolean();
		}
	}

	/**
	 * 规则映射消息 - 消息ID 113
	 */
	public static class RuleMapsMessage extends BaseProtocol.BaseMessage {

		/** 数量 */
		public int count;
		/** 第一组规则映射 */
		public Map<Integer, ImGroupPackets.LongByteMapPacket> primaryRules;
		/** 第二组规则映射 */
		public Map<Integer, ImGroupPackets.ShortIdListPacket> secondaryRules;
		{
			typeId = 113;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.count = readInt();
			// The two maps use different value classes, LongByteMapPacket and then
			// ShortIdListPacket, so their order on the wire cannot be swapped.
			this.primaryRules = readMap(Integer.class, ImGroupPackets.LongByteMapPacket.class);
			this.secondaryRules = readMap(Integer.class,
					ImGroupPackets.ShortIdListPacket.class);
		}
	}

	/**
	 * 通道读数消息 - 消息ID 112
	 */
	public static class SensorReadingMessage extends BaseProtocol.BaseMessage {

		/** 第一通道值 */
		public int ch1;
		/** 第二通道值 */
		public int ch2;
		/** 第三通道值 */
		public int ch3;
		/** 第四通道值 */
		public int ch4;
		/** 第五通道值 */
		public int ch5;
		{
			typeId = 112;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// The five channel values are read in numeric order; no unit or range handling is
			// applied.
			this.ch1 = readInt();
			this.ch2 = readInt();
			this.ch3 = readInt();
			this.ch4 = readInt();
			this.ch5 = readInt();
		}
	}

	/**
	 * 通道值消息 - 消息ID 111
	 */
	public static class LaneMessage extends BaseProtocol.BaseMessage {

		/** 第一通道 */
		public int lane1;
		/** 第二通道 */
		public int lane2;
		/** 第三通道 */
		public int lane3;
		/** 第四通道 */
		public int lane4;
		/** 第五通道 */
		public int lane5;
		{
			typeId = 111;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// LaneMessage has the same five-int layout as SensorReadingMessage under another id.
			this.lane1 = readInt();
			this.lane2 = readInt();
			this.lane3 = readInt();
			this.lane4 = readInt();
			this.lane5 = readInt();
		}
	}

	/**
	 * 统计汇总消息 - 消息ID 110
	 */
	public static class StatsMessage extends BaseProtocol.BaseMessage {

		/** 最小值 */
		public int min;
		/** 最大值 */
		public int max;
		/** 中位数 */
		public int mid;
		/** 平均值 */
		public int average;
		/** 总和 */
		public int sum;
		{
			typeId = 110;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// average and mid are received values, not computed from min, max or sum, and being
			// ints they carry no fractional part.
			this.min = readInt();
			this.max = readInt();
			this.mid = readInt();
			this.average = readInt();
			this.sum = readInt();
		}
	}

	/**
	 * 边界数值组消息 - 消息ID 109
	 */
	public static class BoundsMessage extends BaseProtocol.BaseMessage {

		/** 上限值 */
		public int cap;
		/** 限制值 */
		public int limit;
		/** 下限值 */
		public int floor;
		/** 天花板值 */
		public int ceiling;
		/** 填充值 */
		public int pad;
		{
			typeId = 109;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// No relation such as floor ≤ ceiling is checked; the five values are stored as read.
			this.cap = readInt();
			this.limit = readInt();
			this.floor = readInt();
			this.ceiling = readInt();
			this.pad = readInt();
		}
	}

	/**
	 * 时长消息 - 消息ID 108
	 */
	public static class DurationMessage extends BaseProtocol.BaseMessage {

		/** 小时 */
		public int hours;
		/** 分钟 */
		public int minutes;
		/** 秒 */
		public int seconds;
		{
			typeId = 108;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// The duration is not normalized: 0 hours, 90 minutes, 0 seconds stays in that form.
			this.hours = readInt();
			this.minutes = readInt();
			this.seconds = readInt();
		}
	}

	/**
	 * 点列表消息 - 消息ID 106
	 */
	public static class PointCloudMessage extends BaseProtocol.BaseMessage {

		/** 宽度 */
		public int width;
		/** 高度 */
		public int height;
		/** 时间戳 */
		public long stamp;
		/** 标识列表 */
		public ArrayList<Long> points;
		{
			typeId = 106;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.width = readInt();
			this.height = readInt();
			// stamp is widened; width and height are plain ints.
			this.stamp = UidConverter.toLong(readInt());
			ArrayList<Integer> points_int = (ArrayList<Integer>) readList(ArrayList.class, Integer.class);
			this.points = new ArrayList<Long>();
			// Each point id is unboxed and converted, so a null element throws
			// NullPointerException.
			for (int i : points_int) {
				this.points.add(UidConverter.toLong(i));
			}
		}
	}

	/**
	 * 群组条目列表消息 - 消息ID 105
	 */
	public static class EntryListMessage extends BaseProtocol.BaseMessage {

		/** 数量 */
		public int count;
		/** 条目列表 */
		public ArrayList<ImGroupPackets.GroupInfoPacket> entries;
		{
			typeId = 105;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// count is read separately and is not compared with entries.size().
			this.count = readInt();
			// The GroupInfoPacket list is stored without conversion.
			this.entries = (ArrayList<ImGroupPackets.GroupInfoPacket>) readList(ArrayList.class,
					ImGroupPackets.GroupInfoPacket.class);
		}
	}

	/**
	 * 信息消息（含多字段与开关） - 消息ID 104
	 */
	public static class LocalizedInfoMessage extends BaseProtocol.BaseMessage {

		/** 主版本号 */
		public int major;
		/** 次版本号 */
		public int minor;
		/** 名称 */
		public String name;
		/** 修订号 */
		public int revision;
		/** 描述 */
		public String description;
		/** 地址 */
		public String url;
		/** 图标 */
		public String icon;
		/** 语言 */
		public String locale;
		/** 开关状态 */
		public boolean enabled;
		{
			typeId = 104;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.major = readInt();
			this.minor = readInt();
			// Five readShortString calls are interleaved with ints: name comes before revision,
			// and the other four strings follow it.
			this.name = readShortString();
			this.revision = readInt();
			this.description = readShortString();
			this.url = readShortString();
			this.icon = readShortString();
			this.locale = readShortString();
			// enabled is the final read.
			this.enabled = readBoolean();
		}
	}

	/**
	 * 扩展信息消息（含多字段与开关） - 消息ID 103
	 */
	public static class ExtendedInfoMessage extends BaseProtocol.BaseMessage {

		/** 主版本号 */
		public int major;
		/** 次版本号 */
		public int minor;
		/** 构建号 */
		public int build;
		/** 名称 */
		public String name;
		/** 修订号 */
		public int revision;
		/** 描述 */
		public String description;
		/** 地址 */
		public String url;
		/** 图标 */
		public String icon;
		/** 语言 */
		public String locale;
		/** 开关状态 */
		public boolean enabled;
		{
			typeId = 103;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.major = readInt();
			this.minor = readInt();
			// build is the only addition compared with LocalizedInfoMessage; it sits between minor
			// and name.
			this.build = readInt();
			this.name = readShortString();
			this.revision = readInt();
			// The four trailing short strings are read in the same order as in
			// LocalizedInfoMessage.
			this.description = readShortString();
			this.url = readShortString();
			this.icon = readShortString();
			this.locale = readShortString();
			this.enabled = readBoolean();
		}
	}

	/**
	 * 头部Map消息（含分页信息） - 消息ID 101
	 */
	public static class HeaderMapMessage extends BaseProtocol.BaseMessage {

		/** 页码 */
		public int pageIndex;
		/** 每页数量 */
		public int pageSize;
		/** 头部映射 */
		public Map<String, String> headers;
		{
			typeId = 101;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.pageIndex = readInt();
			this.pageSize = readInt();
			// QueryMapMessage assigns the same kind of readMap call without this cast, so the cast
			// does not change what is stored.
			this.headers = (Map<String, String>) readMap(String.class, String.class);
		}
	}

	/**
	 * 查询映射与分页消息 - 消息ID 100
	 */
	public static class QueryMapMessage extends BaseProtocol.BaseMessage {

		/** 页码 */
		public int page;
		/** 每页数量 */
		public int perPage;
		/** 查询条件 */
		public Map<String, String> queries;
		{
			typeId = 100;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.page = readInt();
			this.perPage = readInt();
			// The String-to-String map is stored as returned.
			this.queries = readMap(String.class, String.class);
		}
	}

	/**
	 * 坐标点与标签消息 - 消息ID 99
	 */
	public static class LabelPointMessage extends BaseProtocol.BaseMessage {

		/** X坐标 */
		public int x;
		/** Y坐标 */
		public int y;
		/** 标签 */
		public String label;
		{
			typeId = 99;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.x = readInt();
			this.y = readInt();
			// label is decoded as UTF-8 after the two coordinates.
			this.label = readString("utf-8");
		}
	}

	/**
	 * 范围二元组消息 - 消息ID 98
	 */
	public static class RangePairMessage extends BaseProtocol.BaseMessage {

		/** 顶部限制 */
		public int top;
		/** 底部限制 */
		public int bottom;
		/** 开始范围 */
		public int start;
		/** 结束范围 */
		public int end;
		{
			typeId = 98;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);

			// top, bottom, start and end are stored with no ordering check between them.
			this.top = readInt();
			this.bottom = readInt();
			this.start = readInt();
			this.end = readInt();
		}
	}

	/**
	 * 起止字符串消息 - 消息ID 97
	 */
	public static class SegmentMessage extends BaseProtocol.BaseMessage {

		/** X坐标 */
		public int x;
		/** Y坐标 */
		public int y;
		/** Z坐标 */
		public int z;
		/** W坐标 */
		public int w;
		/** 起点描述 */
		public String head;
		/** 终点描述 */
		public String tail;
		{
			typeId = 97;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.x = readInt();
			this.y = readInt();
			this.z = readInt();
			this.w = readInt();
			// head is read before tail; both are decoded as UTF-8.
			this.head = readString("utf-8");
			this.tail = readString("utf-8");
		}
	}

	/**
	 * 带名称的分数消息 - 消息ID 96
	 */
	public static class NamedScoreMessage extends BaseProtocol.BaseMessage {

		/** 类型 */
		public int kind;
		/** 层 */
		public int level;
		/** 分数 */
		public int score;
		/** 名称 */
		public String name;
		{
			typeId = 96;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.kind = readInt();
			this.level = readInt();
			this.score = readInt();
			// name comes last, after kind, level and score.
			this.name = readString("utf-8");
		}
	}

	/**
	 * 标题与等级消息 - 消息ID 95
	 */
	public static class TitleRankMessage extends BaseProtocol.BaseMessage {

		/** 等级 */
		public int level;
		/** 排名 */
		public int rank;
		/** 标题 */
		public String title;
		{
			typeId = 95;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.level = readInt();
			this.rank = readInt();
			// title is decoded as UTF-8 after level and rank.
			this.title = readString("utf-8");
		}
	}

	/**
	 * 条目映射消息 - 消息ID 94
	 */
	public static class IdListMessage extends BaseProtocol.BaseMessage {

		/** 数量 */
		public int count;
		/** 条目 */
		public Map<Integer, com.im.protocol.ProtocolMessages.IdListMessage> entries;
		{
			typeId = 94;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// count is read before the map and is not compared with the number of entries.
			this.count = readInt();
			// The map values are com.im.protocol.ProtocolMessages.IdListMessage, which come from a different packet
			// class from the ImGroupPackets maps elsewhere in this file.
			this.entries = readMap(Integer.class, com.im.protocol.ProtocolMessages.IdListMessage.class);
		}
	}

	/**
	 * 协议标志与属性消息 - 消息ID 93
	 */
	public static class ProtocolFlagsMessage extends BaseProtocol.BaseMessage {

		/** 回合 */
		public int turn;
		/** 活跃状态 */
		public boolean active;
		/** 冷却时间 */
		public int cooldown;
		/** 范围 */
		public int range;
		/** 伤害 */
		public int damage;
		/** 速度 */
		public int speed;
		/** 模式 */
		public byte mode;
		{
			typeId = 93;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.turn = readInt();
			// active immediately follows turn, matching SignalMessage's type sequence.
			this.active = readBoolean();
			this.cooldown = readInt();
			this.range = readInt();
			this.damage = readInt();
			this.speed = readInt();
			// mode is the final byte read.
			this.mode = readByte();
		}
	}

	/**
	 * 属性汇总消息 - 消息ID 91
	 */
	public static class AttributeMessage extends BaseProtocol.BaseMessage {

		/** 生命值 */
		public int hp;
		/** 法力值 */
		public int mp;
		/** 力量 */
		public int strength;
		/** 敏捷 */
		public int agility;
		/** 智力 */
		public int intellect;
		/** 幸运 */
		public int luck;
		/** 存活状态 */
		public boolean alive;
		{
			typeId = 91;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// Assigning without "this." reaches the same fields, because no parameter or local
			// variable shadows them.
			hp = readInt();
			mp = readInt();
			strength = readInt();
			agility = readInt();
			intellect = readInt();
			luck = readInt();
			// alive is the final boolean, after the six stat ints.
			alive = readBoolean();
		}
	}

	/**
	 * 档案消息 - 消息ID 90
	 */
	public static class ProfileMessage extends BaseProtocol.BaseMessage {

		/** 第一个ID */
		public int firstId;
		/** 第二个ID */
		public int secondId;
		/** 第三个ID */
		public int thirdId;
		/** 第四个ID */
		public int fourthId;
		/** 第五个ID */
		public int fifthId;
		/** 名字 */
		public String first;
		/** 姓氏 */
		public String last;
		/** 年龄 */
		public int age;
		{
			typeId = 90;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.firstId = readInt();
			this.secondId = readInt();
			this.thirdId = readInt();
			this.fourthId = readInt();
			this.fifthId = readInt();
			// first and last are decoded as UTF-8 between the five ints and age, so age is reached
			// only after both strings.
			this.first = readString("utf-8");
			this.last = readString("utf-8");
			this.age = readInt();
		}
	}

	/**
	 * 封装载荷消息 - 消息ID 89
	 */
	public static class PayloadWrapperMessage extends BaseProtocol.BaseMessage {

		/** 数量 */
		public int count;
		/** 载荷 */
		public ImGroupPackets.ChannelInfoPacket payload;
		{
			typeId = 89;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// count is not tied to the payload in any way.
			this.count = readInt();
			// The cast succeeds only if readObject returns a ChannelInfoPacket; a null result
			// passes the cast and is stored as null.
			this.payload = (ImGroupPackets.ChannelInfoPacket) readObject(
					ImGroupPackets.ChannelInfoPacket.class);
		}
	}

	/**
	 * 矩形消息 - 消息ID 88
	 */
	public static class RectMessage extends BaseProtocol.BaseMessage {

		/** X坐标 */
		public int x;
		/** Y坐标 */
		public int y;
		/** 宽度 */
		public int width;
		/** 高度 */
		public int height;
		{
			typeId = 88;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// x and y come before width and height.
			this.x = readInt();
			this.y = readInt();
			this.width = readInt();
			this.height = readInt();
		}
	}

	/**
	 * 边界矩形消息 - 消息ID 87
	 */
	public static class BoundsRectMessage extends BaseProtocol.BaseMessage {

		/** X最小值 */
		public int xMin;
		/** Y最小值 */
		public int yMin;
		/** X最大值 */
		public int xMax;
		/** Y最大值 */
		public int yMax;
		{
			typeId = 87;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组，包含四个整数值
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// Corner values are stored without checking that xMin ≤ xMax or yMin ≤ yMax.
			this.xMin = readInt();
			this.yMin = readInt();
			this.xMax = readInt();
			this.yMax = readInt();
		}
	}

	/**
	 * 向量消息 - 消息ID 86
	 */
	public static class VectorMessage extends BaseProtocol.BaseMessage {

		/** X坐标 */
		public int x;
		/** Y坐标 */
		public int y;
		/** Z坐标 */
		public int z;
		{
			typeId = 86;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组，包含向量坐标
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// Three ints in x, y, z order.
			this.x = readInt();
			this.y = readInt();
			this.z = readInt();
		}
	}

	/**
	 * 带标签的版本消息 - 消息ID 85
	 */
	public static class TaggedVersionMessage extends BaseProtocol.BaseMessage {

		/** 主版本号 */
		public int major;
		/** 次版本号 */
		public int minor;
		/** 补丁号 */
		public int patch;
		/** 构建号 */
		public int build;
		/** 标签 */
		public String tag;
		{
			typeId = 85;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.major = readInt();
			this.minor = readInt();
			this.patch = readInt();
			this.build = readInt();
			// tag is decoded as UTF-8 after the four version ints.
			this.tag = readString("utf-8");
		}
	}

	/**
	 * 时间区间与标签消息 - 消息ID 72
	 */
	public static class TimeRangeMessage extends BaseProtocol.BaseMessage {

		/** 第一个整数字段 */
		public int first;
		/** 第二个整数字段 */
		public int second;
		/** 第三个整数字段 */
		public int third;
		/** 起始值 */
		public long start;
		/** 结束值 */
		public long end;
		/** 标签 */
		public String label;
		{
			typeId = 72;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.first = readInt();
			this.second = readInt();
			this.third = readInt();
			// start and end use readLong directly, with no UidConverter step, unlike the other
			// long fields in this file.
			this.start = readLong();
			this.end = readLong();
			// label uses the no-argument readString as the final read.
			this.label = readString();
		}
	}

	/**
	 * 矩形可见性消息 - 消息ID 84
	 */
	public static class VisibleRectMessage extends BaseProtocol.BaseMessage {

		/** X坐标 */
		public int x;
		/** Y坐标 */
		public int y;
		/** 宽度 */
		public int width;
		/** 高度 */
		public int height;
		/** 可见状态 */
		public boolean visible;
		{
			typeId = 84;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.x = readInt();
			this.y = readInt();
			this.width = readInt();
			this.height = readInt();
			// visible follows the four rectangle ints.
			this.visible = readBoolean();
		}
	}

	/**
	 * 矩形标题消息 - 消息ID 83
	 */
	public static class CaptionRectMessage extends BaseProtocol.BaseMessage {

		/** 左边界 */
		public int left;
		/** 右边界 */
		public int right;
		/** 顶部边界 */
		public int top;
		/** 底部边界 */
		public int bottom;
		/** 标题 */
		public String caption;
		{
			typeId = 83;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			// left and right come before top and bottom here, unlike RectTitleMessage.
			this.left = readInt();
			this.right = readInt();
			this.top = readInt();
			this.bottom = readInt();
			this.caption = readString();
		}
	}

	/**
	 * 标签模式消息 - 消息ID 82
	 */
	public static class LabelModeMessage extends BaseProtocol.BaseMessage {

		/** X坐标 */
		public int x;
		/** Y坐标 */
		public int y;
		/** 宽度 */
		public int w;
		/** 高度 */
		public int h;
		/** 标签 */
		public String label;
		/** 模式 */
		public byte mode;
		{
			typeId = 82;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.x = readInt();
			this.y = readInt();
			this.w = readInt();
			this.h = readInt();
			// label is read before mode, so mode's position depends on how much the string read
			// consumed.
			this.label = readString();
			this.mode = readByte();
		}
	}

	/**
	 * 四整数消息 - 消息ID 123
	 */
	public static class FourIntMessage extends BaseProtocol.BaseMessage {

		/** 第一个字段 */
		public int first;
		/** 第二个字段 */
		public int second;
		/** 第三个字段 */
		public int third;
		/** 第四个字段 */
		public int fourth;
		{
			// Same four-int layout as QuadIntMessage and QuadValueMessage.
			typeId = 123;
		}

		/**
		 * 从字节数组解析消息
		 * 
		 * @param buffer 字节数组
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.first = readInt();
			this.second = readInt();
			this.third = readInt();
			this.fourth = readInt();
		}
	}

	/**
	 * 书籍/章节消息 - 消息ID 81
	 */
	public static class BookMessage extends BaseProtocol.BaseMessage {

		/** 书籍ID */
		public int id;
		/** 页码 */
		public int page;
		/** 总页数 */
		public int total;
		/** 标题 */
		public String title;
		/** 作者 */
		public String author;
		{
			typeId = 81;
		}

		/**
		 * Reads three ints and then two strings with the no-argument readString; page is not
		 * checked against total, so page 12 of total 10 is accepted.
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.id = readInt();
			this.page = readInt();
			this.total = readInt();
			this.title = readString();
			this.author = readString();
		}
	}

	/**
	 * 会话列表消息 - 消息ID 80
	 */
	public static class SessionListsMessage extends BaseProtocol.BaseMessage {

		/** 类型 */
		public int type;
		/** 等级 */
		public int level;
		/** 数量 */
		public int count;
		/** 索引 */
		public int index;
		/** 标签 */
		public String label;
		/** 启用状态 */
		public boolean enabled;
		/** 第一列表 */
		public java.util.ArrayList<java.lang.Long> first;
		/** 第二列表 */
		public java.util.ArrayList<java.lang.Long> second;
		/** 权重映射 */
		public Map<Long, Integer> weights;
		{
			typeId = 80;
		}

		/**
		 * Reads four ints, a label, a flag, two int lists converted to Long lists and a TreeMap
		 * re-keyed by converted key, in that order. The first list read fills first and the second
		 * fills second; both keep wire order and duplicates.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.type = readInt();
			this.level = readInt();
			this.count = readInt();
			this.index = readInt();
			this.label = readString();
			this.enabled = readBoolean();
			java.util.ArrayList<Integer> lowWaterOrders_int = (java.util.ArrayList<Integer>) readList(
					java.util.ArrayList.class, Integer.class);
			this.first = new java.util.ArrayList<Long>();
			for (int i : lowWaterOrders_int) {
				this.first.add(UidConverter.toLong(i));
			}
			java.util.ArrayList<Integer> safeWaterOrders_int = (java.util.ArrayList<Integer>) readList(
					java.util.ArrayList.class, Integer.class);
			this.second = new java.util.ArrayList<Long>();
			for (int i : safeWaterOrders_int) {
				this.second.add(UidConverter.toLong(i));
			}
			java.util.Map<Integer, Integer> temp = readMap(Integer.class, Integer.class);
			this.weights = new java.util.TreeMap<Long, Integer>();
			// Each map key is converted, and entries are sorted by the Long result; on a key
			// collision, the later entry wins.
			for (java.util.Map.Entry<Integer, Integer> entry : temp.entrySet()) {
				this.weights.put(UidConverter.toLong(entry.getKey()), entry.getValue());
			}
		}
	}

	/**
	 * 回合消息 - 消息ID 46
	 */
	public static class RoundMessage extends BaseProtocol.BaseMessage {

		/** 代 */
		public int generation;
		/** 纪元 */
		public int epoch;
		/** 时钟 */
		public int tick;
		/** 回合 */
		public int round;
		/** 阶段 */
		public int phase;
		/** 标签 */
		public String tag;
		{
			typeId = 46;
		}

		/**
		 * Reads five ints and then a UTF-8 tag; none of the counters is validated.
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.generation = readInt();
			this.epoch = readInt();
			this.tick = readInt();
			this.round = readInt();
			this.phase = readInt();
			this.tag = readString("utf-8");
		}
	}

	/**
	 * 单值消息 - 消息ID 59
	 */
	public static class ValueMessage extends BaseProtocol.BaseMessage {

		/** 数值 */
		public int value;
		{
			typeId = 59;
		}

		/**
		 * Single int; the same layout as SingleValueMessage and StatusMessage.
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.value = readInt();
		}
	}

	/**
	 * 详情映射消息 - 消息ID 60
	 */
	public static class DetailsMapMessage extends BaseProtocol.BaseMessage {

		/** 详情映射 */
		public Map<Integer, ImGroupPackets.IntIntMapPacket> details;
		{
			typeId = 60;
		}

		/**
		 * Reads only an Integer-to-IntIntMapPacket map and stores it as returned, the same shape
		 * as ItemMapOnlyMessage.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.details = readMap(Integer.class,
					ImGroupPackets.IntIntMapPacket.class);
		}
	}

	/**
	 * 四整数消息 - 消息ID 63
	 */
	public static class QuadValueMessage extends BaseProtocol.BaseMessage {

		/** 第一个字段 */
		public int first;
		/** 第二个字段 */
		public int second;
		/** 第三个字段 */
		public int third;
		/** 第四个字段 */
		public int fourth;
		{
			typeId = 63;
		}

		/**
		 * Four ints read in field order, the same as QuadIntMessage and FourIntMessage.
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.first = readInt();
			this.second = readInt();
			this.third = readInt();
			this.fourth = readInt();
		}
	}

	/**
	 * 五整数加标志消息 - 消息ID 71
	 */
	public static class FiveIntFlagMessage extends BaseProtocol.BaseMessage {

		/** 第一个字段 */
		public int first;
		/** 第二个字段 */
		public int second;
		/** 第三个字段 */
		public int third;
		/** 第四个字段 */
		public int fourth;
		/** 第五个字段 */
		public int fifth;
		/** 标志 */
		public byte flag;
		{
			typeId = 71;
		}

		/**
		 * Reads five ints and then one byte; flag is the final read.
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.first = readInt();
			this.second = readInt();
			this.third = readInt();
			this.fourth = readInt();
			this.fifth = readInt();
			this.flag = readByte();
		}
	}

	/**
	 * 条目包装消息 - 消息ID 70
	 */
	public static class ItemWrapperMessage extends BaseProtocol.BaseMessage {

		/** 数量 */
		public int count;
		/** 条目 */
		public ImGroupPackets.NamedIntPacket item;
		{
			typeId = 70;
		}

		/**
		 * Reads a count and then one NamedIntPacket object. The cast fails with ClassCastException
		 * for any other type and lets null through.
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.count = readInt();
			this.item = (ImGroupPackets.NamedIntPacket) readObject(
					ImGroupPackets.NamedIntPacket.class);
		}
	}

	/**
	 * 单载荷包装消息 - 消息ID 69
	 */
	public static class SingleWrapperMessage extends BaseProtocol.BaseMessage {

		/** 载荷 */
		public ImGroupPackets.TopicPacket payload;
		{
			typeId = 69;
		}

		/**
		 * Reads only a TopicPacket object, with no leading count unlike ItemWrapperMessage; the
		 * same value class appears in TopicMapMessage.
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.payload = (ImGroupPackets.TopicPacket) readObject(
					ImGroupPackets.TopicPacket.class);
		}
	}

	/**
	 * 命名整数映射消息 - 消息ID 67
	 */
	public static class NamedIntMapMessage extends BaseProtocol.BaseMessage {

		/** 数量 */
		public int count;
		/** 条目映射 */
		public Map<Integer, ImGroupPackets.NamedIntPacket> entries;
		{
			typeId = 67;
		}

		/**
		 * Reads a count and then a map of NamedIntPacket values; count is not compared with the
		 * map size.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.count = readInt();
			this.entries = readMap(Integer.class, ImGroupPackets.NamedIntPacket.class);
		}
	}

	/**
	 * 条目映射消息 - 消息ID 68
	 */
	public static class EntryMapMessage extends BaseProtocol.BaseMessage {

		/** 数量 */
		public int count;
		/** 条目映射 */
		public Map<Integer, ImGroupPackets.VersionInfoPacket> entries;
		{
			typeId = 68;
		}

		/**
		 * Reads a count and then a map of VersionInfoPacket values, stored as returned.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.count = readInt();
			this.entries = readMap(Integer.class, ImGroupPackets.VersionInfoPacket.class);
		}
	}

	/**
	 * 记录映射消息 - 消息ID 64
	 */
	public static class RecordMapMessage extends BaseProtocol.BaseMessage {

		/** 记录映射 */
		public Map<Integer, ImGroupPackets.SequencedTextPacket> records;
		{
			typeId = 64;
		}

		/**
		 * Reads one map of SequencedTextPacket values; there is no scalar before it.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.records = readMap(Integer.class, ImGroupPackets.SequencedTextPacket.class);
		}
	}

	/**
	 * 主题映射消息 - 消息ID 65
	 */
	public static class TopicMapMessage extends BaseProtocol.BaseMessage {

		/** 主题映射 */
		public Map<Integer, ImGroupPackets.TopicPacket> topics;
		{
			typeId = 65;
		}

		/**
		 * Reads one map of TopicPacket values, stored as returned.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.topics = readMap(Integer.class, ImGroupPackets.TopicPacket.class);
		}
	}

	/**
	 * 字符串映射消息 - 消息ID 66
	 */
	public static class StringMapMessage extends BaseProtocol.BaseMessage {

		/** 名称映射 */
		public Map<Integer, String> names;
		{
			typeId = 66;
		}

		/**
		 * Reads an Integer-to-String map. LabelMapMessage decodes the identical shape under
		 * another id.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.names = (Map<Integer, String>) readMap(Integer.class,
					String.class);
		}
	}

	/**
	 * 标签映射消息 - 消息ID 62
	 */
	public static class LabelMapMessage extends BaseProtocol.BaseMessage {

		/** 标签 */
		public Map<Integer, String> labels;
		{
			typeId = 62;
		}

		/**
		 * Same decoding as StringMapMessage; only typeId and the field name differ.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.labels = (Map<Integer, String>) readMap(Integer.class,
					String.class);
		}
	}

	/**
	 * 状态消息 - 消息ID 61
	 */
	public static class StatusMessage extends BaseProtocol.BaseMessage {

		/** 状态 */
		public int status;
		{
			typeId = 61;
		}

		/**
		 * Single int status; same layout as ValueMessage and SingleValueMessage.
		 */
		@Override
		public void parseBytes(byte[] buffer) {
			super.parseBytes(buffer);
			this.status = readInt();
		}
	}

}
