// Stand-in for the host app's core marker (host framework): every core interface extends it.
package com.garvato.core;

public interface IBaseCore {
}
