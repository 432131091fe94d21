/*
 * Turns incoming payloads into typed messages. A table built once in the constructor maps each
 * numeric index to a BaseMessage subclass, and onData creates an instance of the mapped class,
 * lets it parse the bytes and passes it to the inherited dispatch.
 */
package com.im.dispatch;

import android.util.SparseArray;

import com.duowan.mobile.utils.Logger;
import com.im.protocol.message.ImMessages;
import com.im.module.ImDispatchBase;

public class MessageDispatcher extends ImDispatchBase
{
  /**
   * Keyed by the index passed to onData; SparseArray.get returns null for an index that was never
   * registered.
   */
  private SparseArray< Class<? extends ImMessages.BaseMessage> > messageClasses = new SparseArray<Class<? extends ImMessages.BaseMessage>>();

  public MessageDispatcher(SystemModule m)
  {
    super(m);
    // Registration order does not matter because SparseArray keeps its keys sorted; putting an
    // existing key again would replace its class.
    messageClasses.put(0x01, ImMessages.IndexOneMessage.class);
    messageClasses.put(0x02, ImMessages.IndexTwoMessage.class);
    messageClasses.put(0x08, ImMessages.IndexEightMessage.class);
    messageClasses.put(0x64, ImMessages.IndexHundredMessage.class);
    messageClasses.put(0x03, ImMessages.IndexThreeMessage.class);
    messageClasses.put(0x09, ImMessages.IndexNineMessage.class);
    messageClasses.put(0x65, ImMessages.IndexHundredOneMessage.class);
    messageClasses.put(0x0b, ImMessages.IndexElevenMessage.class);
    messageClasses.put(0x0c, ImMessages.IndexTwelveMessage.class);
    messageClasses.put(0x66, ImMessages.IndexHundredTwoMessage.class);
    messageClasses.put(0x67, ImMessages.IndexHundredThreeMessage.class);
  }

  @Override
  public void onData(int index, byte[] data)
  {
    try {
      Class<? extends ImMessages.BaseMessage> c = messageClasses.get(index);
      if (c == null)
      {
        Logger.warn("ImModule", "invalid index = " + index);
        return;
      }
      // Class.newInstance needs an accessible no-argument constructor. If creation fails, the
      // catch blocks below print the trace and the payload is not dispatched. An exception thrown
      // by parseBytes or dispatch is not caught here unless it is one of those two types.
      ImMessages.BaseMessage m = c.newInstance();
      m.parseBytes(data);
      dispatch(m);
    }
    catch (InstantiationException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
  }
}
