package com.taobao.tae.sdk.api.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.util.message.CallerClassMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p> 
 * parameters
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "param",
    "group"
})
@XmlRootElement(name = "parameters")
public class Parameters implements Cloneable {
   
	// Params that belong to no group. getAllGroups() shows them through a default group it builds
	// on each call.
	protected List<Param> param;
    protected List<Group> group;
    private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
    
	/**
	 * 创建并返回默认分类. 如果不带任何参数,那么返回null.
	 * 
	 * @return 默认分类.
	 */
	protected Group getDefaultGroup() {

		final List<Param> params = this.getParam();
		final Group defaultGroup = toDefaultGroup(params);
		return (defaultGroup);
	}

	/**
	 * 创建并返回默认分类. 如果不带任何参数,那么返回null.
	 * 
	 * @return 默认分类.
	 */	
	protected static Group toDefaultGroup(Collection<Param> params){
		
		// No default group is made when there are no ungrouped params, so an empty one never
		// appears.
		if(params==null||params.isEmpty()) return (null);

		// A new group is built on every call with id "_default_" and one section with a null
		// title. The section holds the same Param objects, not copies.
		final Group group = new Group();
        group.setId("_default_");
        final String groupTitle = getMessage("default.group.title");  
        final String groupDescription = getMessage("default.group.description");
        group.setTitle(groupTitle);
        group.setDescription(groupDescription);

		final List<Section> sectionsList = group.getSection();
		final Section section = new Section();
		final String sectionTitle = null;     
        final String sectionDescription = getMessage("default.section.description");  
        section.setTitle(sectionTitle);
		section.setDescription(sectionDescription);
		section.getParam().addAll(params);
		sectionsList.add(section);
		
		return (group);
	}

	
	private static String getMessage(String messageKey, Object... formatArguments) {

		return defaultMessage.getMessage(messageKey, formatArguments);
	}
    
    /**
	 * 返回所有设置项分类, 未分组的参数放在末尾的默认分类中.
	 * 
	 * @return 所有设置项分类
	 */
	@Nonnull @ReadOnly
	public List<Group> getAllGroups() {

		// With no ungrouped params, the live group list is returned. Otherwise the result is a
		// read-only copy with the default group appended last.
		final Group defaultGroup = this.getDefaultGroup();
		if(defaultGroup==null) return this.getGroup();
		final List<Group> groupsList = Lists.newArrayList(this.getGroup());
		groupsList.add(defaultGroup);
		return (Collections.unmodifiableList(groupsList));
	}
	/**
	 * 返回所有设置项列表
	 * 
	 * @return 设置项列表
	 */
	@Nonnull @ReadOnly
	public List<Param> getAllParamsList() {

		// The order is groups, then sections, then params, so ungrouped params come last.
		final List<Param> paramsList = Lists.newLinkedList();
		for (final Group group : this.getAllGroups()) {
			for (final Section section : group.getSection()) {
				for (Param param : section.getParam()) {
					paramsList.add(param);
				}
			}
		}

		return (Collections.unmodifiableList(paramsList));
	}
	
    /**
     * Gets the value of the group property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the group property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGroup().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Group }
     * @return The value of the group property.
     */    
	public List<Group> getGroup() {
        if (group == null) {
            group = new ArrayList<Group>();
        }
        return this.group;
    }
    /**
	 * 获取未分组的参数集合. 参数意义, 请参阅 <code>Param</code>
	 * 
	 * @return 参数集合.
	 * @see Param
	 */
	public List<Param> getParam() {
        if (param == null) {
            param = new ArrayList<Param>();
        }
        return this.param;
    }

	/**
	 * 返回所有参数<name, param>键值对
	 * @return 参数<name, param>键值对
	 */
	@Nonnull
	public Map<String, Param> getParamsMap() {

		final List<Param> params = this.getAllParamsList();
		final Map<String, Param> paramsMap = Maps.newLinkedHashMap();
		for (final Param param : params) {
			final String paramName = param.getName();
			// If two params share a name, the later Param replaces the earlier one, but the key
			// keeps its first position. A null name becomes a null key.
			paramsMap.put(paramName, param);
		}
		return (paramsMap);
	}

	
	// Shallow copy: the clone shares the param and group lists, and the objects in them, with the
	// original.
	@Override
	public Parameters clone() {
		
		Parameters clone = null;
		try {
			clone = (Parameters) super.clone();
		} catch (final CloneNotSupportedException e) {
		}
		return clone;
	}
	
	// These methods read the raw fields and treat a null list the same as an empty one, so
	// calling getParam() or getGroup() does not change equality or the hash code.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((group == null || group.isEmpty()) ? 0 : group.hashCode());
		result = prime * result + ((param == null || param.isEmpty()) ? 0 : param.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Parameters other = (Parameters) obj;
		if (group == null) {
			if (other.group != null && !other.group.isEmpty())
				return false;
		} else if (other.group != null ? !group.equals(other.group) : !group.isEmpty())
			return false;
		if (param == null) {
			if (other.param != null && !other.param.isEmpty())
				return false;
		} else if (other.param != null ? !param.equals(other.param) : !param.isEmpty())
			return false;
		return true;
	}


    
}
