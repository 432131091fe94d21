/*
 * Turns raw payloads into typed messages. The constructor registers a message class for each known
 * index in a TreeMap. onData looks up the class for an index, creates it reflectively, lets it
 * parse the bytes and passes it to the inherited dispatch.
 */
package com.im.dispatch2;

import com.duowan.mobile.utils.Logger;
import com.im.module.ImDispatchBase;
import com.im.module.ImModuleImpl;
import com.im.proto.msg.Messages;

import java.util.TreeMap;

public class MessageDispatcher extends ImDispatchBase {
	private TreeMap<Integer, Class<? extends Messages.BaseMessage>> messageClasses = new TreeMap<Integer, Class<? extends Messages.BaseMessage>>();
	
	public MessageDispatcher(ImModuleImpl module) {
		super(module);
		
		messageClasses.put(Messages.MessageType2.TYPE_2, Messages.TextMessage.class);
	}

	@Override
	public void onData(int index, byte[] datas) {
		try {
			Class<? extends Messages.BaseMessage> clazz = messageClasses.get(index);
			if (clazz == null) {
				Logger.warn("ImModule", "invalid index = " + index);
			} else {
				// The registered class needs an accessible no-argument constructor. A reflection
				// failure is only printed, so that payload is dropped without being dispatched.
				Messages.BaseMessage message = clazz.newInstance();
				message.parse(datas);
				dispatch(message);
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
