/*
 * Reports no friend links at all, returning a shared empty immutable list rather than null.
 */
package com.taobao.tae.sdk.api.service.empty.impl;

import com.taobao.tae.openservice.domain.OpenFriendLinkDO;
import com.taobao.tae.openservice.service.FriendLinkManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

@Resource(name="friendLinkManager")
public class FriendLinkManagerImpl implements FriendLinkManager {

  /**
   * Callers can iterate the result without a null check.
   */
  public List<OpenFriendLinkDO> queryAllLinks() {
    return Collections.emptyList();
  }

}
