/*
 * Reads OpenUserDO rows with HQL through the inherited HibernateTemplate, either a single user by
 * nick or the whole table.
 */
package com.taobao.tae.sdk.dao.impl;

import com.taobao.tae.openservice.domain.OpenUserDO;
import com.taobao.tae.sdk.dao.UserDAO;

import java.util.List;

import javax.annotation.Nullable;

import org.springframework.stereotype.Repository;

@Repository(value = "userDAO")
public class UserDAOImpl extends GenericHibernateDAO<OpenUserDO, Long> implements UserDAO {
    /**
     * 查询用户.
     *
     * @param nick 用户昵称
     * @return 用户
     */
    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public OpenUserDO findByNick(String nick) {
        List<OpenUserDO> user = (List<OpenUserDO>) getHibernateTemplate().find(
                "from OpenUserDO where nick =?",
                nick);
        // If several users share a nick, only the first match is returned. No match gives null.
        return user.isEmpty() ? null : user.get(0);
    }


    /**
     * 查询所有用户.
     *
     * @return 所有用户
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<OpenUserDO> queryAllUsers() {
        // Loads every user row at once, with no paging or ordering.
        List<OpenUserDO> users = (List<OpenUserDO>) getHibernateTemplate().find(
                "from OpenUserDO");
        return users;
    }

}
