/*
 * Nested message types that decode wire data into public fields in a fixed order, and a few that
 * encode. Every readFrom override, and SyncRequest.readBytesValues, first hands the buffer to the
 * base class through super, then pulls fields with the inherited read helpers, which take no
 * buffer argument. Ids and several times arrive as ints and are widened with UidConverter.toLong;
 * the encoders narrow with UidConverter.toInt. SyncRequest has two wire forms, with map values as
 * strings or as raw bytes, and the reader must use the method that matches the writer.
 */
package com.im.protocol;

import com.im.module.UidConverter;
import com.im.protobase.BaseMessage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;

/**
 * Protocol message definitions for IM client-server communication.
 */
public class ProtocolMessages {
  
  /**
   * Fields are read strictly in declaration order, so inserting or reordering a read shifts every
   * later field; expireTime comes in as an int and is widened like the id fields.
   */
  public static class ServerInfo extends BaseMessage {
    public String name;
    public String version;
    public String platform;
    public String region;
    public double latitude;
    public double longitude;
    public long expireTime;
    public int level;
    
    @Override
    public void readFrom(ByteBuffer buf) {
      // This call must come first: the read helpers below take no buffer, so they only work on
      // state the base class sets up from buf here.
      super.readFrom(buf);
      name = this.readString("utf-8");
      version = this.readString("utf-8");
      platform = this.readString("utf-8");
      region = this.readString("utf-8");
      latitude = this.readDouble();
      longitude = this.readDouble();
      expireTime = UidConverter.toLong(this.readInt());
      level = this.readInt();
    }
  }

  /**
   * The three strings use readText rather than readString, and the helper chosen has to match how
   * the sender wrote each string.
   */
  public static class GroupInfo2 extends BaseMessage {
    public long groupId;
    public int memberCount;
    public String groupName;
    public String groupNotice;
    public String groupOwner;

    @Override
    public void readFrom(ByteBuffer buf) {
      super.readFrom(buf);
      groupId = UidConverter.toLong(this.readInt());
      memberCount = this.readInt();
      groupName = this.readText("utf-8");
      groupNotice = this.readText("utf-8");
      groupOwner = this.readText("utf-8");
    }
  }
  
  public static class DeviceInfo extends BaseMessage {
    public long deviceId;

    public String model;
    public String osVersion;
    public String appVersion;

    @Override
    public void readFrom(ByteBuffer buf) {
      super.readFrom(buf);
      // The device id arrives as an int and is widened through UidConverter.toLong before the
      // three UTF-8 strings.
      deviceId = UidConverter.toLong(this.readInt());
      model = this.readString("utf-8");
      osVersion = this.readString("utf-8");
      appVersion = this.readString("utf-8");
    }
  }
  
  /**
   * Both entry points decode the same layout with duplicated read sequences, so a layout change
   * must be made in both methods.
   */
  public static class ProfileUpdate extends BaseMessage {
    public long profileId;
    public long updateTime;
    public int revision;
    public String bio;
    public byte sex;
    public byte ageGroup;
    public String avatarUrl;
    public String backgroundUrl;
    @Override
    public void readFromBytes(byte[] buf) {
      super.readFromBytes(buf);
      profileId = UidConverter.toLong(this.readInt());
      updateTime = UidConverter.toLong(this.readInt());
      revision = this.readInt();
      bio = this.readString("utf-8");
      // sex and ageGroup are single bytes placed between strings, so reading either one as an int
      // would misalign avatarUrl and backgroundUrl.
      sex = this.readByte();
      ageGroup = this.readByte();
      avatarUrl = this.readString("utf-8");
      backgroundUrl = this.readString("utf-8");
    }
    @Override
    public void readFrom(ByteBuffer buf) {
      super.readFrom(buf);
      profileId = UidConverter.toLong(this.readInt());
      updateTime = UidConverter.toLong(this.readInt());
      revision = this.readInt();
      bio = this.readString("utf-8");
      sex = this.readByte();
      ageGroup = this.readByte();
      avatarUrl = this.readString("utf-8");
      backgroundUrl = this.readString("utf-8");
    }
  }

  /**
   * Both entry points share readAllFields, so this layout is defined in one place.
   */
  public static class FullUserProfile extends BaseMessage {
    public long userId;
    public String userName;
    public byte userType;
    public int regionCode;
    public int countryCode;
    public int langCode;
    public int levelValue;
    public String nickName;
    public int score;
    public int rank;
    public String homeUrl;
    public String pictureUrl;
    public byte status;
    public String phone;
    public String email;
    public String address;
    public String company;
    public int birthYear;
    public long registerTime;
    public String remark;

    @Override
    public void readFromBytes(byte[] buf) {
      super.readFromBytes(buf);

      readAllFields();
    }

    /**
     * Call this only after super.readFromBytes or super.readFrom has positioned the base reader,
     * because it takes no buffer of its own.
     */
    private void readAllFields() {
      userId = UidConverter.toLong(this.readInt());
      userName = this.readString("utf-8");
      userType = this.readByte();
      regionCode = this.readInt();
      countryCode = this.readInt();
      langCode = this.readInt();
      levelValue = this.readInt();
      nickName = this.readString("utf-8");
      score = this.readInt();
      rank = this.readInt();
      homeUrl = this.readString("utf-8");
      pictureUrl = this.readString("utf-8");
      status = this.readByte();
      phone = this.readString("utf-8");
      email = this.readString("utf-8");
      address = this.readString("utf-8");
      company = this.readString("utf-8");
      birthYear = this.readInt();
      // registerTime arrives as an int like userId and is widened the same way.
      registerTime = UidConverter.toLong(this.readInt());
      remark = this.readString("utf-8");
    }

    @Override
    public void readFrom(ByteBuffer buf) {
      super.readFrom(buf);
      readAllFields();
    }
  }
  /**
   * Each read builds a fresh list, so decoding twice replaces the ids instead of appending to
   * them.
   */
  public static class FriendIdList extends BaseMessage {
    public ArrayList<Long> friendIds;
    @Override
    public void readFromBytes(byte[] buf) {
      super.readFromBytes(buf);

      // This is an unchecked cast of the base result; an empty list on the wire leaves friendIds
      // empty.
      ArrayList<Integer> _friendIds = (ArrayList<Integer>) this.readList(ArrayList.class, Integer.class);
      friendIds = new ArrayList<Long>();
      for (Integer id : _friendIds) {
        friendIds.add(UidConverter.toLong(id));
      }
    }
    @Override
    public void readFrom(ByteBuffer buf) {
      super.readFrom(buf);

      ArrayList<Integer> _friendIds = (ArrayList<Integer>) this.readList(ArrayList.class, Integer.class);
      friendIds = new ArrayList<Long>();
      for (Integer id : _friendIds) {
        friendIds.add(UidConverter.toLong(id));
      }
    }
  }
  public static class ContactDetail extends BaseMessage {
    public long contactId;
    public String nickname;
    public int age;
    public String signature;
    public int gender;
    /**
     * age and gender are full ints, while privacyLevel and verified are single bytes.
     */
    public byte privacyLevel;
    public byte verified;
    @Override
    public void readFrom(ByteBuffer buf) {
      super.readFrom(buf);

      contactId = UidConverter.toLong(this.readInt());
      nickname = this.readString("utf-8");
      age = this.readInt();
      signature = this.readString("utf-8");
      gender = this.readInt();
      privacyLevel = this.readByte();
      verified = this.readByte();

    }
  }
  public static class AccountToken extends BaseMessage {
    public long tokenId;
    public String token;
    public byte tokenType;
    @Override
    public void readFrom(ByteBuffer buf) {
      super.readFrom(buf);

      // The token id is widened from an int, and tokenType is a single byte after the string.
      tokenId = UidConverter.toLong(this.readInt());
      token = this.readString("utf-8");
      tokenType = this.readByte();

    }
  }
  public static class StatusCode extends BaseMessage {
    public int code;
    public byte subCode;
    @Override
    public void readFrom(ByteBuffer buf) {
      super.readFrom(buf);

      code = this.readInt();
      // Only one byte follows the int code.
      subCode = this.readByte();

    }
  }
  /**
   * Encoding and decoding are symmetric: encodeInto narrows each Long to an int, and readFrom
   * widens each int back to a Long.
   */
  public static class IdListMessage extends BaseMessage {
    public ArrayList<Long> idList;

    @Override
    public void encodeInto(ByteBuffer buf) {
      super.encodeInto(buf);
      ArrayList<Integer> _idList = new ArrayList<Integer>();
      // idList has no initializer, so it must be assigned before encodeInto; iterating a null list
      // throws NullPointerException.
      for (Long id : idList) {
        _idList.add(UidConverter.toInt(id));
      }
      this.writeList(_idList, Integer.class);
    }
    
    @Override
    public void readFrom(ByteBuffer buf) {
      super.readFrom(buf);

      ArrayList<Integer> _idList = (ArrayList<Integer>) this.readList(ArrayList.class, Integer.class);
      idList = new ArrayList<Long>();
      for (Integer id : _idList) {
        idList.add(UidConverter.toLong(id));
      }
    }
  }

  public static class FileTransfer extends BaseMessage {
    public long fileId;
    public String fileName;
    /**
     * fileSize is a plain int, not widened like fileId.
     */
    public int fileSize;
    public byte fileType;
    public String md5;
    public String downloadUrl;
    @Override
    public void readFrom(ByteBuffer buf) {
      super.readFrom(buf);

      fileId = UidConverter.toLong(this.readInt());
      fileName = this.readString("utf-8");
      fileSize = this.readInt();
      fileType = this.readByte();
      md5 = this.readString("utf-8");
      downloadUrl = this.readString("utf-8");
    }
  }

  public static class NoticeItem extends BaseMessage {
    public int noticeType;
    public String noticeText;
    @Override
    public void readFrom(ByteBuffer buf) {
      super.readFrom(buf);

      noticeType = this.readInt();
      // The notice text uses readPlainString, which takes no charset, unlike the other strings in
      // this file.
      noticeText = this.readPlainString();
    }
  }

  public static class ChannelStatus extends BaseMessage {
    public long userId;
    public int onlineCount;
    @Override
    public void readFrom(ByteBuffer buf) {
      super.readFrom(buf);
      
      userId = UidConverter.toLong(this.readInt());
      onlineCount = this.readInt();
    }
  }

  /**
   * Defaults let a freshly built instance encode at once. entries is a TreeMap, so its keys are
   * iterated in ascending order.
   */
  public static class SyncRequest extends BaseMessage {
    public long sequenceId = 0;
    public long clientSeq = 0;
    public long serverSeq = 0;
    public int flags = 0;
    public long createTime = 0;
    public String extraInfo = "";
    public Map<Long, String> entries = new java.util.TreeMap<Long, String>();

    // Serializes with the entry values written as strings.
    @Override
    public byte[] writeTo() {
      ((Buffer) buffer).position(0);

      // Resetting the position above makes each call restart at the start of the buffer, so
      // repeated writes overwrite earlier output instead of appending to it.
      this.writeInt(UidConverter.toInt(sequenceId));
      this.writeInt(UidConverter.toInt(clientSeq));
      this.writeInt(UidConverter.toInt(serverSeq));
      // flags is narrowed to one byte. For example, 257 is written as 1, and 200 is written as a
      // byte that readFrom sign-extends back to -56.
      this.writeByte((byte) flags);
      // createTime goes out as a full long, unlike the three sequence ids.
      this.writeLong(createTime);
      this.writeString(extraInfo);
      // Keys are narrowed into a new map; if two keys convert to the same int, put keeps the value
      // that comes later in ascending order.
      Map<Integer, String> _entries = new java.util.TreeMap<Integer, String>();
      for (Map.Entry<Long, String> entry : entries.entrySet()) {
        _entries.put(UidConverter.toInt(entry.getKey()), entry.getValue());
      }
      this.writeMap(_entries, String.class);
      // This calls the base writeToBytes, not the override below, so the two serializers do not
      // recurse into each other.
      return super.writeToBytes();
    }

    // Serializes with the entry values written as raw bytes.
    @Override
    public byte[] writeToBytes() {
      ((Buffer) buffer).position(0);

      this.writeInt(UidConverter.toInt(sequenceId));
      this.writeInt(UidConverter.toInt(clientSeq));
      this.writeInt(UidConverter.toInt(serverSeq));
      this.writeByte((byte) flags);
      this.writeLong(createTime);
      this.writeString(extraInfo);
      Map<Integer, byte[]> _entries = new java.util.TreeMap<Integer, byte[]>();
      for (Map.Entry<Long, String> entry : entries.entrySet()) {
        // getBytes without a charset uses the platform default, and readBytesValues decodes with
        // the default too, so both ends need the same default charset.
        _entries.put(UidConverter.toInt(entry.getKey()), entry.getValue().getBytes());
      }
      this.writeMap(_entries, byte[].class);
      return super.writeToBytes();
    }

    @Override
    public void readFrom(ByteBuffer buf) {
      super.readFrom(buf);

      // This mirrors writeTo: three int ids, a flags byte, a long time, a UTF-8 string, then an
      // Integer-to-String map.
      sequenceId = UidConverter.toLong(this.readInt());
      clientSeq = UidConverter.toLong(this.readInt());
      serverSeq = UidConverter.toLong(this.readInt());
      flags = this.readByte();
      createTime = this.readLong();
      extraInfo = this.readString("utf-8");
      Map<Integer, String> _entries = (Map<Integer, String>) this.readMap(Integer.class, String.class);
      // A new map replaces any earlier entries rather than merging with them.
      entries = new java.util.TreeMap<Long, String>();
      for (Map.Entry<Integer, String> entry : _entries.entrySet()) {
        entries.put(UidConverter.toLong(entry.getKey()), entry.getValue());
      }
    }

    // Reads a message whose entry values were sent as raw bytes.
    public void readBytesValues(ByteBuffer buf) {
      // This pairs with writeToBytes: the header is the same as in readFrom, but the map values
      // are byte arrays.
      super.readFrom(buf);

      sequenceId = UidConverter.toLong(this.readInt());
      clientSeq = UidConverter.toLong(this.readInt());
      serverSeq = UidConverter.toLong(this.readInt());
      flags = this.readByte();
      createTime = this.readLong();
      extraInfo = this.readString("utf-8");
      Map<Integer, byte[]> _entries = (Map<Integer, byte[]>) this.readMap(Integer.class, byte[].class);
      entries = new java.util.TreeMap<Long, String>();
      for (Map.Entry<Integer, byte[]> entry : _entries.entrySet()) {
        // Each byte array is decoded with the platform default charset, matching the encoding used
        // by getBytes in writeToBytes.
        entries.put(UidConverter.toLong(entry.getKey()), new String(entry.getValue()));
      }
    }
  }
}
