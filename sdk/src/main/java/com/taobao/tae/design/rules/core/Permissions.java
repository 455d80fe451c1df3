/*
 * JAXB binding for a permissions element: a list of PermissionDO entries plus an optional version
 * attribute. getPermissionsMap builds an index keyed by permission id from the list once and
 * caches it in a field kept out of the XML, so list changes made after the first call do not show
 * up in the map. clone clears that cache and puts cloned permissions in a new list. equals and
 * hashCode use only the list and the version.
 */
package com.taobao.tae.design.rules.core;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "permissionsList" })
@XmlRootElement(name = "permissions")
public class Permissions implements Cloneable, DesignRulesInfo {

    @XmlElement(name = "permission", required = true)
    private List<PermissionDO> permissionsList = null;

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    @XmlAttribute(name = "version", required = false)
    private String version;

    // Cache filled by getPermissionsMap; null means it has not been built yet.
    @XmlTransient
    private Map<String, PermissionDO> permissionsMap = null;

    public Map<String, PermissionDO> getPermissionsMap() {
        if (permissionsMap == null) {
            // A LinkedHashMap follows list order; when two permissions share an id, the later one
            // is stored at the first one's position.
            permissionsMap = Maps.newLinkedHashMap();
            for (PermissionDO permission : this.getPermissionsList()) {
                String permissionID = permission.getId();
                permissionsMap.put(permissionID, permission);
            }
        }
        return permissionsMap;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The cached map is derived from the list, so leaving it out of the hash and of equals
        // keeps both consistent.
        result = prime * result + ((permissionsList == null) ? 0 : permissionsList.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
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
        Permissions other = (Permissions) obj;
        if (permissionsList == null) {
            if (other.permissionsList != null)
                return false;
        } else if (!permissionsList.equals(other.permissionsList))
            return false;
        if (version == null) {
            if (other.version != null)
                return false;
        } else if (!version.equals(other.version))
            return false;
        return true;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public List<PermissionDO> getPermissionsList() {
        if (permissionsList == null) {
            // When no list is set, a mutable LinkedList is created so callers can add entries;
            // clone gives copies an ArrayList instead.
            permissionsList = Lists.newLinkedList();
        }
        return this.permissionsList;
    }

    protected void setPermissionsList(List<PermissionDO> permissionsList) {
        this.permissionsList = permissionsList;
    }

    @Override
    public Permissions clone() {
        Permissions clone = null;
        try {
            clone = (Permissions) super.clone();
            // super.clone copied the cached map reference; clearing it makes the clone rebuild its
            // map from its own cloned permissions on first use.
            clone.permissionsMap = null;
            // Going through the getter means a null list on the source is replaced by an empty one
            // as a side effect.
            List<PermissionDO> permissionsList = this.getPermissionsList();
            List<PermissionDO> clonedPermissionsList = Lists.newArrayListWithCapacity(permissionsList.size());
            for (PermissionDO permission : permissionsList) {
                clonedPermissionsList.add(permission.clone());
            }
            clone.setPermissionsList(clonedPermissionsList);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        List<PermissionDO> permissionsList = this.getPermissionsList();
        // An empty list renders as an empty string rather than an empty permissions element, so
        // PageInfo.toString adds nothing for it.
        if (permissionsList.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("<permissions>");
        for (PermissionDO permission : permissionsList) {
            sb.append(permission.toString());
        }
        sb.append("</permissions>");
        return sb.toString();
    }
}
