/*
 * Holds one module's design rules, bound by JAXB from a module element: XML attributes fill the
 * fields directly, and the nested permissions element becomes a Permissions object. The supported
 * widths stay as raw text until getSupportWidth parses them through Rules.toSupportedWidth,
 * falling back to the default list when no text is set. Most setters are protected, so only this
 * package or subclasses change them; addable, showable and designable have public setters.
 * toString writes the rule back as module-element text. equals and hashCode compare the same set
 * of fields, and clone gives the copy its own Permissions.
 */
package com.taobao.tae.design.rules.core;

import com.google.common.collect.Sets;
import com.taobao.tae.design.rules.util.Rules;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.StringUtils;

/**
 * 模块规则信息
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "permissions" })
@XmlRootElement(name = "module")
public class ModuleRuleDO implements Cloneable, DesignRulesInfo{

    // The XML attribute is named moduleId, while the field and its accessors use
    // modulePrototypeId.
    @XmlAttribute(name = "moduleId", required = true)
    private int modulePrototypeId;

    @XmlAttribute(name = "name", required = true)
    private String moduleName;

    // Defaults apply whenever the XML leaves an attribute out. Editing, moving, deleting and
    // renaming are off, adding is on, and maxAppend is 40.
    @XmlAttribute(required = true)
    private boolean editable = false;

    @XmlAttribute(required = true)
    private boolean movable = false;

    @XmlAttribute(required = true)
    private boolean deleteable = false;

    @XmlAttribute
    private boolean addable = true;

    @XmlAttribute(required = true)
    private boolean required = false;

    @XmlAttribute(required = true)
    private int maxAppend = 40;

    // order and position are not read from or written to XML, but they are compared in equals and
    // hashCode.
    @XmlTransient
    private int order = 0;

    @XmlTransient
    private int position = 0;

    @XmlAttribute(required = true)
    private boolean renamable = false;

    // Kept as the raw comma-separated text from XML. getSupportWidth parses it on each call, so
    // changing this field changes the next returned set.
    @XmlAttribute(name = "supportWidth", required = true)
    private String supportWidthAsString = null;// 为空时默认：190，550，750，950

    // Stays null when the XML has no permissions element. getPermissions turns that case into an
    // empty list.
    @XmlElement(required = false)
    private Permissions permissions;

    // Never read from XML, so it stays null unless setDescription is called.
    @XmlTransient
    private String description; // 可以定义一个描述信息(modulePrototypeId所代表的模块)
    
    // designable and showable are left out of toString, equals and hashCode, so changing them does
    // not change a rule's identity.
    @XmlAttribute(required = false)
    private boolean designable = false;
    
    @XmlAttribute(required = false)
    private boolean showable = true;

    public String getSupportWidthAsString() {
        // Returns the default "190,550,750,950" when the field is null or empty, without writing
        // it into the field.
        if (StringUtils.isEmpty(supportWidthAsString)) {
            return "190,550,750,950";
        }
        return supportWidthAsString;
    }
    public int getModulePrototypeId() {
        return modulePrototypeId;
    }

    protected void setModulePrototypeId(int modulePrototypeId) {
        this.modulePrototypeId = modulePrototypeId;
    }

    public String getModuleName() {
        return moduleName;
    }

    protected void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public Set<Integer> getSupportWidth() {
        // Returns a new HashSet on every call, so callers can change it without touching this
        // object.
        return Sets.newHashSet(Rules.toSupportedWidth(getSupportWidthAsString()));
    }

    public boolean getEditable() {
        return editable;
    }

    protected void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean getMovable() {
        return movable;
    }

    protected void setMovable(boolean movable) {
        this.movable = movable;
    }
    public boolean getDeleteable() {
        return deleteable;
    }

    // The value passed in is stored in deleteable, whatever the parameter is called.
    protected void setDeleteable(boolean addable) {
        this.deleteable = addable;
    }

    public boolean getRequired() {
        return required;
    }

    protected void setRequired(boolean required) {
        this.required = required;
    }

    public int getMaxAppend() {
        return maxAppend;
    }

    protected void setMaxAppend(int maxAppend) {
        this.maxAppend = maxAppend;
    }

    public int getOrder() {
        return order;
    }

    protected void setOrder(int order) {
        this.order = order;
    }

    public int getPosition() {
        return position;
    }

    protected void setPosition(int position) {
        this.position = position;
    }

    public boolean getRenamable() {
        return renamable;
    }

    protected void setRenamable(boolean renamable) {
        this.renamable = renamable;
    }

    // Callers get an empty list both when the permissions element is missing and when it has no
    // entries, so they need no null check.
    public List<PermissionDO> getPermissions() {
        if (permissions == null) {
            // The empty list is immutable, so callers must not add to it.
            return Collections.emptyList();
        }
        return permissions.getPermissionsList();
    }

    public String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
    }



    /**
     * @return the addable
     */
    public boolean isAddable() {
        return addable;
    }
    /**
     * @param addable the addable to set
     */
    public void setAddable(boolean addable) {
        this.addable = addable;
    }

    /**
     * @return the showable
     */
    public boolean isShowable() {
        return showable;
    }
    /**
     * @param showable the showable to set
     */
    public void setShowable(boolean showable) {
        this.showable = showable;
    }
    
    /**
     * @return the designable
     */
    public boolean isDesignable() {
        return designable;
    }
    /**
     * @param designable the designable to set
     */
    public void setDesignable(boolean designable) {
        this.designable = designable;
    }
	// Attributes are written in a fixed order and appended without escaping. deleteable,
	// designable, showable, order, position and description are not written. For example, moduleId
	// 5 and name nav with defaults give <module moduleId="5" name="nav" editable="false"
	// maxAppend="40" movable="false" addable="true" required="false" renamable="false"
	// supportWidth="null" />.
	@Override
	public String toString() {
		// Reads supportWidthAsString directly, so it prints "null" when no width has been set.
		StringBuilder sb = new StringBuilder("<module ").//
				append("moduleId=").append("\"").append(
						getModulePrototypeId()).append("\" ").//
				append("name=").append("\"").append(getModuleName()).append(
						"\" ").//
				append("editable=").append("\"").append(getEditable()).append(
						"\" ").//
				append("maxAppend=").append("\"").append(getMaxAppend()).append(
						"\" ").//
				append("movable=").append("\"").append(getMovable()).append(
						"\" ").//
				append("addable=").append("\"").append(isAddable()).append(
						"\" ").//
				append("required=").append("\"").append(getRequired()).append(
						"\" ")
				.//
				append("renamable=").append("\"").append(getRenamable()).append(
						"\" ").//
				append("supportWidth=").append("\"").append(
						supportWidthAsString).append("\"");

		// Emptiness is tested through getPermissions, so a missing Permissions and an empty one
		// both produce the self-closing form.
		List<PermissionDO> permssions = getPermissions();
		// With no permissions the element is self-closing. Otherwise it wraps the Permissions
		// text.
		if (permssions.isEmpty()) {
			sb.append(" />");
		} else {
			// A non-empty list can only come from a non-null permissions field, so using the field
			// directly here does not reach a null.
			sb.append(">").append(permissions.toString()).append("</module>");
		}
		String xml = sb.toString();
		return xml;
	}

 

    // Uses the usual 31-multiplier fold over the same fields equals compares, so equal objects get
    // equal hashes. Booleans add 1231 or 1237 and null references add 0. Starting from 1 with
    // deleteable false, the first step gives 31 * 1 + 1237 = 1268.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // addable, designable, showable and description are not part of equals or hashCode.
        result = prime * result + (deleteable ? 1231 : 1237);
        result = prime * result + (editable ? 1231 : 1237);
        result = prime * result + maxAppend;
        result = prime * result + ((moduleName == null) ? 0 : moduleName.hashCode());
        result = prime * result + modulePrototypeId;
        result = prime * result + (movable ? 1231 : 1237);
        result = prime * result + order;
        result = prime * result + ((permissions == null) ? 0 : permissions.hashCode());
        result = prime * result + position;
        result = prime * result + (renamable ? 1231 : 1237);
        result = prime * result + (required ? 1231 : 1237);
        result = prime * result + ((supportWidthAsString == null) ? 0 : supportWidthAsString.hashCode());
        return result;
    }
    // The classes must match exactly, so a subclass instance never equals a plain ModuleRuleDO
    // even if every field matches.
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ModuleRuleDO other = (ModuleRuleDO) obj;
        if (deleteable != other.deleteable)
            return false;
        if (editable != other.editable)
            return false;
        if (maxAppend != other.maxAppend)
            return false;
        if (moduleName == null) {
            if (other.moduleName != null)
                return false;
        } else if (!moduleName.equals(other.moduleName))
            return false;
        if (modulePrototypeId != other.modulePrototypeId)
            return false;
        if (movable != other.movable)
            return false;
        if (order != other.order)
            return false;
        if (permissions == null) {
            if (other.permissions != null)
                return false;
        } else if (!permissions.equals(other.permissions))
            return false;
        if (position != other.position)
            return false;
        if (renamable != other.renamable)
            return false;
        if (required != other.required)
            return false;
        // The raw width text is compared, not the parsed set. A null value and the text
        // 190,550,750,950 are therefore unequal, even though getSupportWidth returns the same set
        // for both.
        if (supportWidthAsString == null) {
            if (other.supportWidthAsString != null)
                return false;
        } else if (!supportWidthAsString.equals(other.supportWidthAsString))
            return false;
        return true;
    }
    @Override
    public ModuleRuleDO clone() {
        ModuleRuleDO copy = null;
        try {
            // Object.clone makes a field-by-field copy, so until clonePermissions runs, both
            // objects share one Permissions instance.
            copy = (ModuleRuleDO) super.clone();
            // Gives the copy its own Permissions through Permissions.clone; the other fields are
            // primitives or Strings.
            clonePermissions(copy);
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here. This only
            // satisfies the checked exception.
            throw new RuntimeException(e);
        }

        return copy;
    }

    // Protected so subclasses can extend deep copying. When permissions is null, the copy keeps
    // the null it received from the shallow copy.
    protected void clonePermissions(ModuleRuleDO copy) {
        if (permissions != null) {
            copy.permissions = permissions.clone();
        }
    }

}
