/*
 * Reads friend links with an HQL query that binds userId as its single positional parameter and
 * returns every link of that user, unordered.
 */
package com.taobao.tae.sdk.dao.impl;

import com.taobao.tae.openservice.domain.OpenFriendLinkDO;
import com.taobao.tae.sdk.dao.FriendLinkDAO;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("friendLinkDAO")
public class FriendLinkDAOImpl extends GenericHibernateDAO<OpenFriendLinkDO, Integer> implements FriendLinkDAO {

	public FriendLinkDAOImpl() {
		super();
	}

	@Override
	public List<OpenFriendLinkDO> findAllLinksByUserId(Long userId) {
		return getHibernateTemplate().find("from OpenFriendLinkDO where userId = ? ",userId);
	}
}
