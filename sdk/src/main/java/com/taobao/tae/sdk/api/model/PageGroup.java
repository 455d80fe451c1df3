/*
 * Each constant pairs an id with comma-delimited lists of page type ids and apply-site ids, and
 * fromValue picks the group that holds a given page type and site. The label is looked up from
 * messages under the key "label." plus the id when the constants are built.
 */
package com.taobao.tae.sdk.api.model;

import com.taobao.commons.util.message.CallerClassMessage;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "pageGroup")
@XmlEnum
public enum PageGroup implements Comparable<PageGroup> {

	@XmlEnumValue("base")
	BASE(1, ",1,", ",1,2,3,58,66,"),
	@XmlEnumValue("detail")
	DETAIL(2, ",2,", ",1,2,3,"),
	@XmlEnumValue("list")
	LIST(3, ",5,", ",1,2,3,"),
	@XmlEnumValue("spuList")
	SPU_LIST(4, ",3,", ",58,"),
	@XmlEnumValue("spuDetail")
	SPU_DETAIL(5, ",2,", ",58,"), 
	@XmlEnumValue("sns")
	SNS(6, ",110,111,112,113,", ",58,"),
	@XmlEnumValue("self")
	SELF(7, ",4,", ",1,2,3,58,66,"),;

	private final int id;
	private final String pageTypes;
	private final String applySites;

	private final String label;

	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	private PageGroup(int id, String pageTypes, String applySites) {
		this.id = id;
		this.pageTypes = pageTypes;
		this.applySites = applySites;
		label = defaultMessage.getMessage("label." + id, new Object[0]);
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public static PageGroup fromValue(String pageTypes, String applySites) {
		for (PageGroup pageGroup : PageGroup.values()) {
			// Both inputs are wrapped in commas so only whole ids match, not digit fragments, and
			// the first group in declaration order wins. For ("2","58") DETAIL is skipped because
			// its sites lack 58, and SPU_DETAIL is returned; with no match the result is null.
			if (pageGroup.pageTypes.contains("," + pageTypes + ",")
					&& pageGroup.applySites.contains(("," + applySites + ","))) {
				return pageGroup;
			}
		}
		return null;
	}

}
