// Stand-in for the host app's ent-channel message contract (com.garvato.core.ent.protos): a message is named by its max and min type.
package com.garvato.core.ent.protos;

import com.yy.mobile.yyprotocol.core.Uint32;

public interface IEntProtocol {

    Uint32 getMsgMaxType();

    Uint32 getMsgMinType();
}
