/*
 * Reads content records for the current shop owner through the DAO. Class and type lists are
 * scoped by the owner's id, and a single record is returned only when it belongs to that owner. A
 * missing record yields a shared placeholder instead of null.
 */
package com.taobao.tae.sdk.manager;

import com.taobao.tae.openservice.domain.OpenUserDO;
import com.taobao.tae.sdk.dao.ContentDAO;
import com.taobao.tae.sdk.model.ContentClassDO;
import com.taobao.tae.sdk.model.ContentDO;
import com.taobao.tae.sdk.model.ContentTypeDO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("contentManager")
public class ContentManager extends BaseManager {
	@Autowired
	private ContentDAO contentDAO;
	/**
	 * This one placeholder instance is handed out by queryById for every id the DAO cannot find;
	 * it carries id 0 and class id -1.
	 */
	private static final ContentDO CONTENT_DO = new ContentDO();
	static {
		CONTENT_DO.setTitle("此宝贝不存在");
		CONTENT_DO.setPicUrl("http://img01.taobaocdn.com/tps/i1/T1Gg8YXhpGXXXXXXXX-320-320.png");
		CONTENT_DO.setId(0L);
		CONTENT_DO.setClassId(-1L);
		CONTENT_DO.setType(0);
		CONTENT_DO.setContentId(0L);
	}

	public List<ContentClassDO> getContentClassList(String templateId, Long siteCategoryId,
			Long... contentClassIDs) {
		OpenUserDO userDO = getCurrentShopOwner();
		if (userDO == null) {
			return new ArrayList<ContentClassDO>();
		}
		return contentDAO.getContentClassList(userDO.getId(), siteCategoryId, contentClassIDs);
	}

	public List<ContentTypeDO> getContentTypeList(String templateId, Long siteCategoryId) {
		OpenUserDO userDO = getCurrentShopOwner();
		if (userDO == null) {
			return new ArrayList<ContentTypeDO>();
		}
		return contentDAO.getContentTypeList(userDO.getId(), siteCategoryId);
	}

	/**
	 * The order matters: a missing record returns the placeholder before any owner check. A found
	 * record returns null both when no shop owner is resolved and when its user id differs from
	 * the owner's.
	 */
	public ContentDO queryById(Long id) {
		ContentDO content = contentDAO.findById(id);
		if (content == null) {
			return CONTENT_DO;
		}

		OpenUserDO user = getCurrentShopOwner();
		if (user == null) {
			return null;
		} else if (user.getId().equals(content.getUserId())) {
			return content;
		}
		return null;
	}

}
