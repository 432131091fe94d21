/*
 * Builds protocol messages from caller arguments and hands each one to the request sender of the
 * SDK singleton. Each public static method covers one message type. Methods that take Integer id
 * collections may first ask ImPartitioner.partitionCollection to split the ids: a null result
 * sends the whole collection in one message, and otherwise one message goes out per partition, in
 * list order. Methods that take long ids pass each one through UidConverter.convert and put the
 * int result in the message. The class has no fields, and every method looks up
 * ImSdk.getInstance() when it is called, so no state carries over between calls.
 */
package com.im.outlet.group;

import com.im.module.ImPartitioner;
import com.im.module.UidConverter;
import com.im.outlet.ImSdk;
import com.im.protocol.common.ImParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 消息发送类
 */
public class GroupMessageSender {

	/**
	 * 发送id集合的消息，可分批时逐批发送
	 * 
	 * @param ids
	 */
	public static void sendIdsMessageF(Collection<Integer> ids) {
		// The partitioner decides whether the ids need splitting. A null result means the unsplit
		// collection is sent once. A non-null but empty list means the loop body never runs and
		// nothing is sent.
		ArrayList<ArrayList<Integer>> list = ImPartitioner.partitionCollection(ids);
		if(list == null){
			com.im.protocol.message.MessageTypes.IdsMessageF message = new com.im.protocol.message.MessageTypes.IdsMessageF(ids);
			// The caller's collection object is handed to the message unchanged here, whereas the
			// split branch passes new ArrayList partitions.
			ImSdk.getInstance().getRequestSender().send(message);
			
		}else{
			// One message is built and sent per partition, in the order the partitioner returned
			// them. If send throws partway through, the later partitions are not sent.
			for(ArrayList<Integer> partition :list){
				com.im.protocol.message.MessageTypes.IdsMessageF message = new com.im.protocol.message.MessageTypes.IdsMessageF(partition);
				ImSdk.getInstance().getRequestSender().send(message);
			}
		}
	}
    /**
     * Follows the same split-or-send-whole steps as sendIdsMessageF, but builds IdsMessageM.
     */
    public static void sendIdsMessageM(Collection<Integer> ids) {
		
    	ArrayList<ArrayList<Integer>> list = ImPartitioner.partitionCollection(ids);
		if(list == null){
			com.im.protocol.message.MessageTypes.IdsMessageM message = new com.im.protocol.message.MessageTypes.IdsMessageM(ids);
			ImSdk.getInstance().getRequestSender().send(message);
		}else{
			for(ArrayList<Integer> partition : list){
				com.im.protocol.message.MessageTypes.IdsMessageM message = new com.im.protocol.message.MessageTypes.IdsMessageM(partition);
				ImSdk.getInstance().getRequestSender().send(message);
			}
		}
	}
	/**
	 * The same type value is copied into every batch. For example, ids split into three partitions
	 * produce three IntIdsMessageB messages that all carry this type.
	 */
	public static void sendIntIdsMessageB(int type, Collection<Integer> ids) {
    	ArrayList<ArrayList<Integer>> list = ImPartitioner.partitionCollection(ids);
		if(list == null){
			com.im.protocol.message.MessageTypes.IntIdsMessageB message = new com.im.protocol.message.MessageTypes.IntIdsMessageB(type, ids);
			ImSdk.getInstance().getRequestSender().send(message);
		}else{
			for(ArrayList<Integer> partition : list){
				com.im.protocol.message.MessageTypes.IntIdsMessageB message = new com.im.protocol.message.MessageTypes.IntIdsMessageB(type, partition);
				ImSdk.getInstance().getRequestSender().send(message);
			}
		}
	}
	
	/**
	 * Same batching as sendIntIdsMessageB, building IntIdsMessageC. Type is repeated in each
	 * batch.
	 */
	public static void sendIntIdsMessageC(int type, Collection<Integer> ids) {
		
    	ArrayList<ArrayList<Integer>> list = ImPartitioner.partitionCollection(ids);
		if(list == null){
			com.im.protocol.message.MessageTypes.IntIdsMessageC message = new com.im.protocol.message.MessageTypes.IntIdsMessageC(type, ids);
			ImSdk.getInstance().getRequestSender().send(message);
			
		}else{
			for(ArrayList<Integer> partition : list){
				com.im.protocol.message.MessageTypes.IntIdsMessageC message = new com.im.protocol.message.MessageTypes.IntIdsMessageC(type, partition);
				ImSdk.getInstance().getRequestSender().send(message);
			}
		}
	}
	/**
	 * Sends a message with no arguments.
	 */
	public static void sendEmptyMessageH() {
		com.im.protocol.message.MessageTypes.EmptyMessageH message = new com.im.protocol.message.MessageTypes.EmptyMessageH();
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * Passes both values through unchanged, with no id conversion.
	 */
	public static void sendIntStringMessage(int a, String b) {
		com.im.protocol.message.MessageTypes.IntStringMessage message = new com.im.protocol.message.MessageTypes.IntStringMessage(a, b);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * Only int, String and long values are passed here. n is not sent through UidConverter, unlike
	 * the long ids in later methods.
	 */
	public static void sendFiveFieldMessage(int a, String b, int c, long n, String d) {
		com.im.protocol.message.MessageTypes.FiveFieldMessage message = new com.im.protocol.message.MessageTypes.FiveFieldMessage(a, b, c, n, d);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	public static void sendTwoIntMessage(int a, int b) {
		com.im.protocol.message.MessageTypes.TwoIntMessage message = new com.im.protocol.message.MessageTypes.TwoIntMessage(a, b);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	public static void sendIntIntStringMessage(int a, int b, String c) {
		
		com.im.protocol.message.MessageTypes.IntIntStringMessage message = new com.im.protocol.message.MessageTypes.IntIntStringMessage(a, b, c);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * Sends the three ints as given in one message.
	 */
	public static void sendThreeIntMessage(int a, int b, int c) {
		com.im.protocol.message.MessageTypes.ThreeIntMessage message = new com.im.protocol.message.MessageTypes.ThreeIntMessage(a, b, c);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	public static void sendIntMessage(int a) {
		
		com.im.protocol.message.MessageTypes.IntMessage message = new com.im.protocol.message.MessageTypes.IntMessage(a);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * a and b are repeated in every batch, and only ids is split between messages.
	 */
	public static void sendIntIntIdsMessage(int a, int b, Collection<Integer> ids) {
		ArrayList<ArrayList<Integer>> list = ImPartitioner.partitionCollection(ids);
		if(list == null){
			com.im.protocol.message.MessageTypes.IntIntIdsMessage message = new com.im.protocol.message.MessageTypes.IntIntIdsMessage(a, b, ids);
			ImSdk.getInstance().getRequestSender().send(message);
		}else{
			for(ArrayList<Integer> partition : list){
				com.im.protocol.message.MessageTypes.IntIntIdsMessage message = new com.im.protocol.message.MessageTypes.IntIntIdsMessage(a, b, partition);
				ImSdk.getInstance().getRequestSender().send(message);
			}
		}
	}
	/**
	 * The local message is named message1 because the parameter already uses the name message.
	 * Passing a null set fails at the for loop with a NullPointerException before anything is
	 * sent.
	 */
	public static void sendSetMessage(Integer name, Integer groupId, Set<Long> object, String reason, String message, int type) {
		
		HashSet<Integer> value = new HashSet<Integer>();
		// Because the target is a HashSet, two long ids that convert to the same int leave one
		// entry. The order of the source set is not kept.
		for(long id : object)
			value.add(UidConverter.convert(id));
		
		com.im.protocol.message.MessageTypes.SetMessage message1 = new com.im.protocol.message.MessageTypes.SetMessage(name, groupId, value, reason, message, type);
		ImSdk.getInstance().getRequestSender().send(message1);
	}
	/**
	 * Only n goes through UidConverter. a, b, c, d and e are sent as given.
	 */
	public static void sendLongIntMessage(int a, int b, long n, int c, int d, int e) {
		int n_ = UidConverter.convert(n);
		com.im.protocol.message.MessageTypes.LongIntMessage message = new com.im.protocol.message.MessageTypes.LongIntMessage(a, b, n_, c, d, e);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * Only n is converted, and the String and other ints are passed unchanged.
	 */
	public static void sendLongStringMessage(int a, int b, long n, String c, int d) {
		int n_ = UidConverter.convert(n);
		com.im.protocol.message.MessageTypes.LongStringMessage message = new com.im.protocol.message.MessageTypes.LongStringMessage(a, b, n_, c, d);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * Same batching as the other id-collection senders, with a repeated in each IntIdsMessage.
	 */
	public static void sendIntIdsMessage(int a, Collection<Integer> ids) {
		
		ArrayList<ArrayList<Integer>> list = ImPartitioner.partitionCollection(ids);
		if(list == null){
			com.im.protocol.message.MessageTypes.IntIdsMessage message = new com.im.protocol.message.MessageTypes.IntIdsMessage(a, ids);
			ImSdk.getInstance().getRequestSender().send(message);
		}else{
			for(ArrayList<Integer> partition : list){
				com.im.protocol.message.MessageTypes.IntIdsMessage message = new com.im.protocol.message.MessageTypes.IntIdsMessage(a, partition);
				ImSdk.getInstance().getRequestSender().send(message);
			}
		}
	}
	public static void sendEmptyMessageO() {
		com.im.protocol.message.MessageTypes.EmptyMessageO message = new com.im.protocol.message.MessageTypes.EmptyMessageO();
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * b is converted inline, so the message receives the int form of the id.
	 */
	public static void sendIntLongMessage(int a, long b) {
		com.im.protocol.message.MessageTypes.IntLongMessage message 
		                    = new com.im.protocol.message.MessageTypes.IntLongMessage(a, UidConverter.convert(b));
		ImSdk.getInstance().getRequestSender().send(message);
	}
	public static void sendIntIntLongStringMessage(int a, int b, long c, String d) {
		// The converted value is stored back into the long parameter and cast to int below. The
		// cast loses nothing because convert yields an int, as the int assignment in
		// sendLongIntMessage shows.
		c = UidConverter.convert(c);
		com.im.protocol.message.MessageTypes.IntIntLongStringMessage message 
		                                     = new com.im.protocol.message.MessageTypes.IntIntLongStringMessage(a, b, (int)c, d);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * Same convert-then-cast steps as sendIntIntLongStringMessage, with an int in place of the
	 * String.
	 */
	public static void sendIntIntLongIntMessage(int a, int b, long c, int d) {
		c = UidConverter.convert(c);
		com.im.protocol.message.MessageTypes.IntIntLongIntMessage message 
							= new com.im.protocol.message.MessageTypes.IntIntLongIntMessage(a, b, (int)c, d);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * Builds an IntLongIntMessage from four values, with b converted and then cast to int.
	 */
	public static void sendIntLongIntIntMessage(int a, long b, int c, int d) {
		b = UidConverter.convert(b);
		com.im.protocol.message.MessageTypes.IntLongIntMessage message 
							= new com.im.protocol.message.MessageTypes.IntLongIntMessage(a, (int)b, c, d);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * b is converted first and then cast to int for the message.
	 */
	public static void sendIntLongStringMessage(int a, long b, String c) {
		b = UidConverter.convert(b);
		com.im.protocol.message.MessageTypes.IntLongStringMessage message 
							= new com.im.protocol.message.MessageTypes.IntLongStringMessage(a, (int)b, c);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	public static void sendIntStringMessageB(int a, String b) {
		com.im.protocol.message.MessageTypes.IntStringMessageB message
							= new com.im.protocol.message.MessageTypes.IntStringMessageB(a, b);
		ImSdk.getInstance().getRequestSender().send(message);
		
	}
	/**
	 * Only a is treated as a uid and converted. The eight other fields, including the boolean,
	 * pass through unchanged.
	 */
	public static void sendNineFieldMessage(long a, int b, String c, int d, String e,
			String f, String g, String h, boolean i) {
		a = UidConverter.convert(a);
		com.im.protocol.message.MessageTypes.NineFieldMessage message = new com.im.protocol.message.MessageTypes.NineFieldMessage((int)a,
								b, c, d, e, f,
								g, h, i);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	public static void sendMapMessage(Map<Integer, ArrayList<Long>> dataMap) {
		// A TreeMap orders the outgoing entries by ascending key, whatever the iteration order of
		// dataMap.
		Map<Integer, ArrayList<Integer>> map = new TreeMap<Integer, ArrayList<Integer>>();
		for(Map.Entry<Integer, ArrayList<Long>> entry : dataMap.entrySet()){
			ArrayList<Integer> value = new ArrayList<Integer>();
			// Each list is converted element by element into an ArrayList, so order and duplicates
			// are kept. A null list value would throw a NullPointerException here.
			for(long id : entry.getValue())
				value.add(UidConverter.convert(id));
			map.put(entry.getKey(), value);
		}
		com.im.protocol.message.MessageTypes.MapMessage message = new com.im.protocol.message.MessageTypes.MapMessage(map);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * Only ids is converted. infos is passed as given, keys included.
	 */
	public static void sendStringSetMapMessage(String name, int opratorId, Set<Long> ids,
			Map<Integer, Integer> infos) {
		HashSet<Integer> value = new HashSet<Integer>();
		for(long id : ids)
			value.add(UidConverter.convert(id));
		// The fields between name and opratorId are filled with fixed values: empty strings,
		// (short)0 four times, 0 and one more empty string. Callers cannot set them through this
		// method.
		com.im.protocol.message.MessageTypes.StringSetMapMessage message = new com.im.protocol.message.MessageTypes.StringSetMapMessage(name, "", "", (short)0,
				(short)0, (short)0, (short)0, 0, "", opratorId, value, infos);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	
	public static void sendIntSetMapMessage(int userId, Set<Long> set_,
			Map<Long, Integer> infos){
		
		// The set ids and the map keys are both converted, but the map values are kept as given.
		HashSet<Integer> set = new HashSet<Integer>();
    	for(long id : set_)
    		set.add(UidConverter.convert(id));
    	
    	Map<Integer, Integer> infoMap = new TreeMap<Integer, Integer>();
    	// The keys are converted before being put into a TreeMap. If two long keys convert to the
    	// same int, the later entry's value replaces the earlier one, and the entries end up
    	// sorted by converted key.
    	for(Map.Entry<Long, Integer> infoEntry : infos.entrySet())
    		infoMap.put(UidConverter.convert(infoEntry.getKey()), infoEntry.getValue());
    	
    	com.im.protocol.message.MessageTypes.IntSetMapMessage message = new com.im.protocol.message.MessageTypes.IntSetMapMessage(userId, set, infoMap);
    	ImSdk.getInstance().getRequestSender().send(message);
	}
	
	public static void sendIntMessageB(int a) {
		com.im.protocol.message.MessageTypes.IntMessageB message = new com.im.protocol.message.MessageTypes.IntMessageB(a);
		ImSdk.getInstance().getRequestSender().send(message);
		
	}
	/**
	 * All nine values are passed through unchanged, nulls included, with no defaults or weight
	 * applied.
	 */
	public static void sendStringShortMessage(String game, String os, String version, Short a, Short b, 
			Short c, Short d, Integer type, String name) {
		com.im.protocol.message.MessageTypes.StringShortMessage message = new com.im.protocol.message.MessageTypes.StringShortMessage(
				game, os, version, a, b, c, d, type, name);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	
	/**
	 * 累加已给出字段的权重作为标志，未给出的字段用默认值代替
	 */
	public static void sendCompositeMessage(
			Integer uid,String appName, String osType, String typeVersion,
            Short a,Short b,
            Short c,Short d,
            Integer e, String f
            ) {
		// weight collects one constant from ImParams.FieldWeights for each field the caller
		// supplied. For example, with only appName and c given, weight is firstWeight plus
		// sixthWeight and every other field takes its default.
		int weight = 0;
		
		if(appName != null){
		    weight += ImParams.FieldWeights.firstWeight;
		}else{
			appName = "";
		}
		if(osType != null){
			weight += ImParams.FieldWeights.secondWeight;
		}else{
			osType = "";
		}
		if(typeVersion != null){
			weight += ImParams.FieldWeights.thirdWeight;
		}else{
			typeVersion = "";
		}
		// a counts only when it is non-null and at most 4, and the null check comes first so
		// unboxing never sees null. Anything else, for example 7 or null, is sent as 4 and adds
		// nothing to weight. Negative values pass the test.
		if(a != null && a <= 4){
			weight += ImParams.FieldWeights.fourthWeight;
		}else{
			a = 4;
		}
		// b follows the same rule with a limit of 2: a value of 3 is replaced by 2 and its weight
		// is left out.
		if(b != null && b <= 2){
			weight += ImParams.FieldWeights.fifthWeight;
		}else{
			b = 2;
		}
		// For c, d and e any non-null value counts, with no range check. A missing one is sent as
		// -1.
		if(c != null){
			weight += ImParams.FieldWeights.sixthWeight;
		}else{
			c = -1;
		}
		if(d != null){
			weight += ImParams.FieldWeights.seventhWeight;
		}else{
			d = -1;
		}
		if(e != null){
			weight += ImParams.FieldWeights.eighthWeight;
		}else{
			e = -1;
		}
		// A missing f is sent as an empty string, matching the defaults for the first three
		// strings.
		if(f != null){
			weight += ImParams.FieldWeights.ninthWeight;
		}else{
			f = "";
		}
		
		// The int sum is turned into a Short through its decimal text. Short.parseShort throws
		// NumberFormatException if the sum is outside -32768 to 32767, and then no message is
		// sent.
		Short weightShort = Short.parseShort(String.valueOf(weight));
    	com.im.protocol.message.MessageTypes.CompositeMessage message = new com.im.protocol.message.MessageTypes.CompositeMessage(
    			uid, appName, osType, typeVersion, a, b, c, d, e, f, weightShort
    			);
			// uid gets no default and no weight, so it is passed exactly as the caller gave it.
			ImSdk.getInstance().getRequestSender().send(message);
		
	}
	
	/**
	 * c is converted to an int id, and a and b pass through unchanged.
	 */
	public static void sendIntegerLongMessage(Integer a, Integer b, Long c) {
		
		int cId = UidConverter.convert(c);
		com.im.protocol.message.MessageTypes.IntegerLongMessage message = new com.im.protocol.message.MessageTypes.IntegerLongMessage(
				a, b, cId);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * Same conversion as sendIntegerLongMessage, building IntegerLongMessageB.
	 */
	public static void sendIntegerLongMessageB(Integer a, Integer b, Long c) {
		int cId = UidConverter.convert(c);
		com.im.protocol.message.MessageTypes.IntegerLongMessageB message = new com.im.protocol.message.MessageTypes.IntegerLongMessageB(
				a, b, cId);
		ImSdk.getInstance().getRequestSender().send(message);
		
	}
	public static void sendIntegerPairMessage(Integer a, Integer b) {
		com.im.protocol.message.MessageTypes.IntegerPairMessage message = new com.im.protocol.message.MessageTypes.IntegerPairMessage(a, b);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * The ids are collected into an ArrayList, so the caller's order and any duplicates survive,
	 * unlike the set-based senders.
	 */
	public static void sendIntegerCollectionMessage(Integer a, Integer b, Collection<Long> c) {
		ArrayList<Integer> objects = new ArrayList<Integer>();
		for(long id : c)
			objects.add(UidConverter.convert(id));
		
		com.im.protocol.message.MessageTypes.IntegerCollectionMessage message = new com.im.protocol.message.MessageTypes.IntegerCollectionMessage(
				a, b, objects);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * Only d is converted, and a, b and c are sent as given.
	 */
	public static void sendThreeIntegerLongMessage(Integer a, Integer b, Integer c, Long d) {
		int dId = UidConverter.convert(d);
		com.im.protocol.message.MessageTypes.ThreeIntegerLongMessage message = new com.im.protocol.message.MessageTypes.ThreeIntegerLongMessage(
			a, b, c, dId);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * Unlike the F and M senders, this one never asks the partitioner, so the whole collection
	 * always goes out in one IdsMessageZ.
	 */
	public static void sendIdsMessageZ(Collection<Integer> ids) {
		com.im.protocol.message.MessageTypes.IdsMessageZ message =  new com.im.protocol.message.MessageTypes.IdsMessageZ(ids);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	public static void sendIntegerPairMessageB(Integer a, Integer b) {
		com.im.protocol.message.MessageTypes.IntegerPairMessageB message = new com.im.protocol.message.MessageTypes.IntegerPairMessageB(a, b);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	public static void sendThreeIntegerMessage(Integer a, Integer b, Integer c) {
		com.im.protocol.message.MessageTypes.ThreeIntegerMessage message = new com.im.protocol.message.MessageTypes.ThreeIntegerMessage(a, b, c);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * Converted ids go into a HashSet, so ids that convert to the same int leave one entry.
	 */
	public static void sendSetIdsMessage(Set<Long> object) {
		HashSet<Integer> value = new HashSet<Integer>();
		
		for(long id : object)
			value.add(UidConverter.convert(id));
		
		com.im.protocol.message.MessageTypes.SetIdsMessage message = new com.im.protocol.message.MessageTypes.SetIdsMessage(value);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * b and c are each converted on their own, while d and e pass through, possibly null.
	 */
	public static void sendLongLongMessage(Integer a, Long b, Long c, Short d, Integer e) {
		int bId = UidConverter.convert(b);
		int cId = UidConverter.convert(c);
		com.im.protocol.message.MessageTypes.LongLongMessage message = new com.im.protocol.message.MessageTypes.LongLongMessage(
				a, bId, cId, d, e);
		ImSdk.getInstance().getRequestSender().send(message);
		
	}
	
	/**
	 * Sent whole with no partitioning, like sendIdsMessageZ.
	 */
	public static void sendIdsMessageI(Collection<Integer> ids) {
	
		com.im.protocol.message.MessageTypes.IdsMessageI message = new com.im.protocol.message.MessageTypes.IdsMessageI(ids);
		ImSdk.getInstance().getRequestSender().send(message);
	
	}
	/**
	 * All six values are passed through unchanged.
	 */
	public static void sendStringsShortsMessage(int userId, String a, String b, String c, Short d, Short e) {
		com.im.protocol.message.MessageTypes.StringsShortsMessage message = new com.im.protocol.message.MessageTypes.StringsShortsMessage(
				userId, a, b, c, d, e);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * Also sent as a single unsplit message.
	 */
	public static void sendIdsMessageG(Collection<Integer> ids) {
		
		com.im.protocol.message.MessageTypes.IdsMessageG message = new com.im.protocol.message.MessageTypes.IdsMessageG(ids);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * The converted ids keep the caller's iteration order and any duplicates, since they are
	 * collected into an ArrayList.
	 */
	public static void sendThreeIntIdsMessage(int a, int b, int c, Collection<Long> ids) {
		ArrayList<Integer> value = new ArrayList<Integer>();
		
		for(long id : ids)
			value.add(UidConverter.convert(id));
		
		com.im.protocol.message.MessageTypes.ThreeIntIdsMessage message = new com.im.protocol.message.MessageTypes.ThreeIntIdsMessage(
				a, b, c, value);
		ImSdk.getInstance().getRequestSender().send(message);
	}
	/**
	 * The ints and the String go into IntIntStringMessageB as given.
	 */
	public static void sendIntIntStringMessageB(int a,int b, String c) {
		com.im.protocol.message.MessageTypes.IntIntStringMessageB message = new com.im.protocol.message.MessageTypes.IntIntStringMessageB(a, b, c);
		ImSdk.getInstance().getRequestSender().send(message);
		
	}
	/**
	 * Sends the single int unchanged in an IntMessageC.
	 */
	public static void sendIntMessageC(int a) {
		com.im.protocol.message.MessageTypes.IntMessageC message = new com.im.protocol.message.MessageTypes.IntMessageC(a);
		ImSdk.getInstance().getRequestSender().send(message);
	}
}
