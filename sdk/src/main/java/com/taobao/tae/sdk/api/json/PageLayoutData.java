/*
 * Holds a page layout split into three ordered lists of LayoutData, which Jackson maps under the
 * short keys "hd", "bd" and "ft" for header, body and footer. Each getter creates an empty linked
 * list on first read when its field is null, so readers never get null and can add to the returned
 * list directly. Setters store the given list as is, and a list set to null is replaced by a fresh
 * empty one on the next get.
 */
package com.taobao.tae.sdk.api.json;

import com.google.common.collect.Lists;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class PageLayoutData {

	@JsonProperty("hd")
	private List<LayoutData> headerLayoutDataList;
	@JsonProperty("bd")
	private List<LayoutData> bodyLayoutDataList;
	@JsonProperty("ft")
	private List<LayoutData> footerLayoutDataList;

	/**
	 * @return the headerLayoutSegmentsList
	 */
	@JsonProperty("hd")
	public List<LayoutData> getHeaderLayoutDataList() {
		// The list created here is stored in the field, so later calls return the same instance
		// and additions made through it stay on this object.
		if (headerLayoutDataList == null) {
			headerLayoutDataList = Lists.newLinkedList();
		}
		return headerLayoutDataList;
	}

	/**
	 * @param headerLayoutSegmentsList
	 *            the headerLayoutSegmentsList to set
	 */
	public void setHeaderLayoutDataList(
			List<LayoutData> headerLayoutSegmentsList) {
		this.headerLayoutDataList = headerLayoutSegmentsList;
	}

	/**
	 * @return the bodyLayoutSegmentsList
	 */
	@JsonProperty("bd")
	public List<LayoutData> getBodyLayoutDataList() {
		if (bodyLayoutDataList == null) {
			bodyLayoutDataList = Lists.newLinkedList();
		}
		return bodyLayoutDataList;
	}

	/**
	 * @param bodyLayoutSegmentsList
	 *            the bodyLayoutSegmentsList to set
	 */
	public void setBodyLayoutDataList(List<LayoutData> bodyLayoutSegmentsList) {
		this.bodyLayoutDataList = bodyLayoutSegmentsList;
	}

	/**
	 * @return the footerLayoutSegmentsList
	 */
	@JsonProperty("ft")
	public List<LayoutData> getFooterLayoutDataList() {
		if (footerLayoutDataList == null) {
			footerLayoutDataList = Lists.newLinkedList();
		}
		return footerLayoutDataList;
	}

	/**
	 * @param footerLayoutSegmentsList
	 *            the footerLayoutSegmentsList to set
	 */
	public void setFooterLayoutDataList(
			List<LayoutData> footerLayoutSegmentsList) {
		this.footerLayoutDataList = footerLayoutSegmentsList;
	}
}
