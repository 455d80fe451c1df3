/*
 * Declares two calls: one pairs an app id with SQL script text and answers with a Boolean-typed
 * result wrapper, the other maps a string to a string.
 */
package com.taobao.tae;

import com.taobao.tae.domain.TaeResultDO;

public interface BaseMysqlAdminService {

	public TaeResultDO<Boolean> initSqlScript(Long appId, String sqlScript);

	public String justfotest(String arg);
}
