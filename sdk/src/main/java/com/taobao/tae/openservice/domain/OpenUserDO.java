/*
 * A mutable bean for one user of the open services. The no-argument constructor leaves every field
 * null, and the two-argument form fills only the id and nick. Location, registration date and good
 * rate are strings, and credit is a nullable Integer.
 */
package com.taobao.tae.openservice.domain;

/**
 * A user of the open services: the columns of the users data in TemplateConstants.USER_MAPPER order.
 */
public class OpenUserDO {

	private Long id;
	private String nick;
	private String country;
	private String province;
	private String city;
	/**
	 * The registration date is plain text and is never parsed, so its format is whatever the
	 * producer supplied.
	 */
	private String registrationDate;
	private Integer credit;
	private String goodRate;

	/**
	 * All fields start as null here, which suits frameworks that build the bean and then call its
	 * setters.
	 */
	public OpenUserDO() {
	}

	/**
	 * The primitive id is boxed into the Long field, so this constructor can never produce a null
	 * id; for example, new OpenUserDO(5, "a") gives id 5 with every other field still null.
	 */
	public OpenUserDO(long id, String nick) {
		this.id = id;
		this.nick = nick;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(String registrationDate) {
		this.registrationDate = registrationDate;
	}

	public Integer getCredit() {
		return credit;
	}

	public void setCredit(Integer credit) {
		this.credit = credit;
	}

	public String getGoodRate() {
		return goodRate;
	}

	public void setGoodRate(String goodRate) {
		this.goodRate = goodRate;
	}
}
