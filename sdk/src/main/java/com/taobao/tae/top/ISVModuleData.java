/*
 * Bean describing a module through its name, price, app keys, service identifiers, visibility and
 * status fields, mostly via plain accessors. Two setters take lists and flatten them into
 * comma-separated strings. setAppWidthHeight also parses the leading number of each entry into
 * appWidths, which has no setter of its own, so the string and the array stay in step only when
 * both are set through that method.
 */
package com.taobao.tae.top;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ISVModuleData implements Serializable {
	
	private static final long serialVersionUID = 7938240651249724656L;

	private String name;
	
	private String logoUrl;
	
	private String description;
	
	private Integer price;
	
	private String frontendAppkey;
	
	private String backendAppkey;
	
	private String serviceCode;
	
	private Integer serviceId;
	
	private String shortName;
	
	private String appWidthHeight;
	
	private Integer[] appWidths;
	
	private Integer isPublic;
	@Deprecated
	private Long isvId;
	private String isvNick;
	
	private String whiteList;
	
	private Integer moduleStatus;
	
	private Long categoryId;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getPrice() {
		return price;
	}
	
	public void setPrice(Integer price) {
		this.price = price;
	}
	
	public String getFrontendAppkey() {
		return frontendAppkey;
	}

	public void setFrontendAppkey(String frontendAppkey) {
		this.frontendAppkey = frontendAppkey;
	}

	public String getBackendAppkey() {
		return backendAppkey;
	}

	public void setBackendAppkey(String backendAppkey) {
		this.backendAppkey = backendAppkey;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}
	
	public Integer getServiceId() {
		return serviceId;
	}

	public void setServiceId(Integer serviceId) {
		this.serviceId = serviceId;
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	
	public String getAppWidthHeight() {
		return appWidthHeight;
	}
	
	/**
	 * Entries are expected as "width:height"; for ["300:250", "190:100"] this stores "300:250,
	 * 190:100" and sets appWidths to {300, 190}.
	 */
	public void setAppWidthHeight(List<String> appWidthHeight) {
        // On null or empty input only the string is reset to empty; appWidths keeps whatever an
        // earlier call left in it.
        if(appWidthHeight == null || appWidthHeight.size() <= 0) {
        	this.appWidthHeight = "";
        	return;
        }
        
		// store the entries as a comma-separated string without the surrounding brackets
		String temp = Arrays.toString(appWidthHeight.toArray());
		// Arrays.toString joins the entries with ", " inside square brackets, so dropping the
		// first and last characters leaves just the joined entries.
		this.appWidthHeight = temp.substring(1, temp.length() - 1);
		
		// entries look like "width:height"; collect the widths
		List<Integer> widths = new ArrayList<Integer>();
		String[] tempArr = null;
		for(String entry : appWidthHeight) {
			tempArr = entry.split(":");
			// An entry with nothing before the colon, such as ":250" or "", is skipped, so
			// appWidths can be shorter than the list. An entry without a colon is read whole as
			// the width, and a non-numeric width throws NumberFormatException.
			if(tempArr[0].trim().length() > 0) {
				widths.add(new Integer(tempArr[0].trim()));
			}
		}
        
		this.appWidths = new Integer[widths.size()];
        widths.toArray(this.appWidths);
	}

	public Integer getIsPublic() {
		return isPublic;
	}
	
	public void setIsPublic(Integer isPublic) {
		this.isPublic = isPublic;
	}

	public Long getIsvId() {
		return isvId;
	}
	
	public void setIsvId(Long isvId) {
		this.isvId = isvId;
	}
	
	public String getIsvNick() {
		return isvNick;
	}
	
	public void setIsvNick(String isvNick) {
		this.isvNick = isvNick;
	}
	
	public String getWhiteList() {
		return whiteList;
	}

	public void setWhiteList(List<String> whiteList) {
		if(whiteList == null || whiteList.size() <= 0) {
			this.whiteList = "";
			return;
		}
		// Same flattening as setAppWidthHeight: ["a", "b"] becomes "a, b", and null or empty input
		// gives "".
		String temp = Arrays.toString(whiteList.toArray());
		this.whiteList = temp.substring(1, temp.length() - 1);
	}

	public Integer getModuleStatus() {
		return moduleStatus;
	}

	public void setModuleStatus(Integer moduleStatus) {
		this.moduleStatus = moduleStatus;
	}

	public Integer[] getAppWidths() {
		return appWidths;
	}
	
	public Long getCategoryId() {
		return categoryId;
	}
	
	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}
}
