/*
 * Declares a lookup of all friend links for one user, adding to the generic Integer-keyed DAO
 * operations.
 */
package com.taobao.tae.sdk.dao;

import com.taobao.tae.openservice.domain.OpenFriendLinkDO;

import java.util.List;

public interface FriendLinkDAO extends GenericDAO<OpenFriendLinkDO, Integer> {
	
	/**
	 * 查询用户的所有友情链
	 * 
	 * @param userId 用户userID
	 * @return
	 */
	List<OpenFriendLinkDO> findAllLinksByUserId(Long userId);

}
