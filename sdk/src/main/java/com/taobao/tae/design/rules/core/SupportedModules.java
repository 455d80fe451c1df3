/*
 * JAXB-bound list of module rules, written as a "supportedModules" root element with one "module"
 * child per entry. Equality and hash depend only on the list. The getter creates an empty linked
 * list on first use, so callers never get null. Clone copies each module into a new list, and
 * toString wraps each module's own text in supportedModules tags.
 */
package com.taobao.tae.design.rules.core;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "supportedModules")
@XmlType(name = "", propOrder = { "modulesList" })
public class SupportedModules implements Cloneable, DesignRulesInfo {
	// With field access JAXB reads and writes this field directly, so it can stay null until the
	// getter or unmarshalling sets it.
	@XmlElement(name = "module", required = true)
	private List<ModuleRuleDO> modulesList = null;
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((modulesList == null) ? 0 : modulesList.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		SupportedModules other = (SupportedModules) obj;
		// A null list and an empty list are unequal here, but once the getter has run on the null
		// side they compare equal.
		if (modulesList == null) {
			if (other.modulesList != null) {
				return false;
			}
		} else if (!modulesList.equals(other.modulesList)) {
			return false;
		}
		return true;
	}

	public List<ModuleRuleDO> getModulesList() {
		if (this.modulesList == null) {
			this.modulesList = Lists.newLinkedList();
		}
		return this.modulesList;
	}

	@Override
	public SupportedModules clone() {
		SupportedModules clone = null;
		try {
			// super.clone copies only the reference to the same list, so the list is replaced
			// below to keep the copies independent.
			clone = (SupportedModules) super.clone();
			// Going through the getter creates an empty list in the original if it was null, so
			// the clone gets an empty ArrayList rather than null.
			List<ModuleRuleDO> modulesList = getModulesList();
			List<ModuleRuleDO> clonedModulesList = Lists
					.newArrayListWithCapacity(modulesList.size());
			for (ModuleRuleDO module : modulesList) {
				clonedModulesList.add(module.clone());
			}
			clone.modulesList = clonedModulesList;
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public String toString() {
		List<ModuleRuleDO> supportedModules = getModulesList();
		StringBuilder sb = new StringBuilder("<supportedModules>");
		// Entries are joined with no separator and no escaping.
		for (ModuleRuleDO module : supportedModules) {
			sb.append(module.toString());
		}
		sb.append("</supportedModules>");
		return sb.toString();
	}
}
