package com.taobao.tae.openservice.domain;

/**
 * A link of a shop to a friend's shop: the columns of FRIEND_LINK_MAPPER.
 */
public class OpenFriendLinkDO {

	private Integer id;
	private Long userId;
	private String title;
	private String url;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
