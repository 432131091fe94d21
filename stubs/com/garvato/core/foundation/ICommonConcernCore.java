// Stand-in for the host app's common-concern core interface (com.garvato.core.foundation).
package com.garvato.core.foundation;

import com.garvato.core.IBaseCore;

import java.util.List;

public interface ICommonConcernCore extends IBaseCore {

    void queryCommonConcern(List<Long> uids);

    void queryLbsTime(List<Long> uids);

    void addConcern(List<Long> uids);
}
