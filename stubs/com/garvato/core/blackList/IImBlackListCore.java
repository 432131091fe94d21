// Stand-in for the host app's blacklist core contract (com.garvato.core.blackList), implemented by the plug-in's ImBlackListCoreImpl.
package com.garvato.core.blackList;

import com.garvato.core.IBaseCore;

import java.util.Collection;
import java.util.List;

public interface IImBlackListCore extends IBaseCore {

    void requestBlackListPage(int seed, int maxSize);

    void addToBlackList(long uid);

    void removeFromBlackList(List<Long> uids, int taskId);

    void checkIsInBlackList(long uid);

    void checkBlackListBatch(Collection<Long> uids);
}
