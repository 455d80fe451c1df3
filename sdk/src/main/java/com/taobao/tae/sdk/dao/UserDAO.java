/*
 * Declares user storage keyed by Long id: a nullable lookup by nickname and a list of every user.
 */
package com.taobao.tae.sdk.dao;

import com.taobao.tae.openservice.domain.OpenUserDO;

import java.util.List;

import javax.annotation.Nullable;

public interface UserDAO extends GenericDAO<OpenUserDO, Long> {

    @Nullable
    OpenUserDO findByNick(String userNick);
    
    List<OpenUserDO> queryAllUsers();
}
