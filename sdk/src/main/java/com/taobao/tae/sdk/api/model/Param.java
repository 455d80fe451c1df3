package com.taobao.tae.sdk.api.model;

import com.google.common.collect.Lists;
import com.taobao.commons.annotation.ReadOnly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * The following schema fragment specifies the expected   content contained within this class.
 * <p>
 * <pre>&lt;element ref="{}content" maxOccurs="unbounded" minOccurs="0"/>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "content"
})
@XmlRootElement(name = "param")
public class Param implements Cloneable {

    // Mixed content: the list holds String text chunks and Option elements together. A param with
    // any Option is treated as an option param, and its text is then ignored.
    @XmlElementRef(name = "option", type = Option.class)
    @XmlMixed
    protected List<java.lang.Object> content;
    @XmlAttribute(required = true)
    protected String description;
    @XmlAttribute(required = true)
    protected FormType formType;
    @XmlAttribute(required = true)
    protected String label;
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    @XmlAttribute(required = true)
    protected ParameterType ptype;
    @XmlAttribute
    protected Boolean readonly;
    // These are Boolean wrappers so an absent attribute stays distinct from false. The is-getters
    // read absent as false, while withLocalImage() reports presence.
    @XmlAttribute
    private String localImageSplit;
    @XmlAttribute
    private Boolean localImage;
    @XmlAttribute
    private Boolean disabled;
    
	// formType and ptype must both be set, or this throws NullPointerException. formType turns the
	// param into a string, and ptype converts that string.
	@Nullable
    public java.lang.Object resolveValue(){
		String value=formType.resolveValue(this);
		java.lang.Object resolvedValue=ptype.resolveValue(value);
		return resolvedValue;
    }
    
    public boolean isDisabled() {
    	return (disabled==null)?false:disabled.booleanValue();
    }

    public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isLocalImage() {
		return (localImage==null)?false:localImage.booleanValue();
	}

	// True whenever the attribute is present, even when it is false.
	public boolean withLocalImage(){
		return localImage!=null;
	}
	
	public void setLocalImage(boolean localImage) {
		this.localImage = localImage;
	}

	public String getLocalImageSplit() {
		return localImageSplit;
	}

	public void setLocalImageSplit(String localImageSplit) {
		this.localImageSplit = localImageSplit;
	}    
    
    // Text chunks, including whitespace between option elements, do not count; only an Option
    // instance makes this true.
    public boolean withOptions(){
    	if (null!=content&&!content.isEmpty()){
    		for(Object object:content){
    			if (object instanceof Option){
    				return true;
    			}
    		}
    		return false;
    	}
    	return false;
    }
    
    // With no options this returns an immutable empty list. Otherwise it returns a read-only list
    // of the same Option objects in document order, so changes made to an option are visible in
    // content.
    @Nonnull
    @ReadOnly
    public List<Option> getOptionsList(){
    	List<Option> optionsList = Collections.emptyList();
    	if(withOptions()){
    		optionsList=Lists.newArrayListWithCapacity(content.size());
    		for (Object object : content) {
				if(object instanceof Option){
					Option option=(Option) object;
					optionsList.add(option);
				} 
			}
    		optionsList=Collections.unmodifiableList(optionsList);
    	}
		return optionsList;
    }
    
    // Returns null for option params and for empty content. Otherwise only the first text chunk is
    // returned, trimmed, e.g. "  red " gives "red".
    public String getValue(){
    	if(withOptions()){
    		return null;
    	}
    	if (null==content||content.isEmpty()){
    		return null;
    	}
    	String value=(String) content.get(0);
    	if (null!=value){
    		value=value.trim();
    	}
		return value;
    }
    
    // Has no effect on option params. Otherwise all content is replaced by this single entry; null
    // is stored as a null entry, so getValue() then returns null.
    public void setValue(String value){
    	if (withOptions()){
    		return ;
    	}
    	List<java.lang.Object> content=this.getContent();
    	content.clear();
		content.add(value);
    }
    
    
    /**
	 * the optionlist also attached to this param. if you want to add a optoin to optionList, 
	 * please consider use this method otherwise use getContent().add 
	 */
	public Param addOption(Option option) {
		// Once an option is added, withOptions() is true, and getValue()/setValue() stop working
		// with the text.
		List<java.lang.Object> optionList = this.getContent();
		optionList.add(option);
		return this;
    }
    
    /**
     * Gets the value of the content property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the content property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getContent().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Option }
     * {@link String }
     * 
     * 
     * @return
     *     The value of the content property.
     */
    public List<java.lang.Object> getContent() {
        if (content == null) {
            content = new ArrayList<java.lang.Object>();
        }
        return this.content;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the formType property.
     * 
     * @return
     *     possible object is
     *     {@link FormType }
     *     
     */
    public FormType getFormType() {
        return formType;
    }

    /**
     * Sets the value of the formType property.
     * 
     * @param value
     *     allowed object is
     *     {@link FormType }
     *     
     */
    public void setFormType(FormType value) {
        this.formType = value;
    }

    /**
     * Gets the value of the label property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the value of the label property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLabel(String value) {
        this.label = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the ptype property.
     * 
     * @return
     *     possible object is
     *     {@link ParameterType }
     *     
     */
    public ParameterType getPtype() {
        return ptype;
    }

    /**
     * Sets the value of the ptype property.
     * 
     * @param value
     *     allowed object is
     *     {@link ParameterType }
     *     
     */
    public void setPtype(ParameterType value) {
        this.ptype = value;
    }

    /**
     * Gets the value of the readonly property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isReadonly() {
        if (readonly == null) {
            return false;
        } else {
            return readonly;
        }
    }

    /**
     * Sets the value of the readonly property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setReadonly(Boolean value) {
        this.readonly = value;
    }

	// Shallow copy: the clone shares the same content list and Option objects, so getContent().add
	// on the clone also changes the original. Because the class implements Cloneable, the catch is
	// never reached and null is not returned.
	@Override
	public Param clone() {
		Param clone=null;
		try {
			clone = (Param) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return clone;
	}

	// Must stay consistent with equals: the same fields, with disabled in neither, so params that
	// differ only in disabled are equal.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((formType == null) ? 0 : formType.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + ((localImage == null) ? 0 : localImage.hashCode());
		result = prime * result + ((localImageSplit == null) ? 0 : localImageSplit.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((ptype == null) ? 0 : ptype.hashCode());
		result = prime * result + ((readonly == null) ? 0 : readonly.hashCode());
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
		Param other = (Param) obj;
		if (content == null) {
			if (other.content != null)
				return false;
		} else if (!content.equals(other.content))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		// Enum fields are compared by identity.
		if (formType != other.formType)
			return false;
		if (label == null) {
			if (other.label != null)
				return false;
		} else if (!label.equals(other.label))
			return false;
		if (localImage == null) {
			if (other.localImage != null)
				return false;
		} else if (!localImage.equals(other.localImage))
			return false;
		if (localImageSplit == null) {
			if (other.localImageSplit != null)
				return false;
		} else if (!localImageSplit.equals(other.localImageSplit))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (ptype != other.ptype)
			return false;
		if (readonly == null) {
			if (other.readonly != null)
				return false;
		} else if (!readonly.equals(other.readonly))
			return false;
		return true;
	}

    // A blank default gives null without calling ptype; otherwise ptype converts the string.
    @Nullable
	public Object getDefaultValue()
	{
    	String defaultValueAsString=getDefaultValueAsString();
		return (StringUtils.isNotBlank(defaultValueAsString))?  ptype.resolveValue(defaultValueAsString):null;
	}
	
    @Nullable
	public String getDefaultValueAsString()
	{
		if (withOptions()){
			List<Option> optionsList=this.getOptionsList();
			if (optionsList.isEmpty()){
				return null;
			}
			// Checkbox: the values of all options with a non-blank selected attribute are joined
			// with "@_@", e.g. "a@_@b". When none are selected, the result is "".
			if (FormType.CHECKBOX.equals(this.formType)){
				StringBuilder valueBuilder=new StringBuilder();
				for (Option option : optionsList) {
					if(StringUtils.isNotBlank(option.getSelected())){
						valueBuilder.append(option.getValue())
									.append("@_@");
					}
				}
				String value=valueBuilder.toString();
				if (StringUtils.isNotBlank(value)){
					// Removes only the trailing separator left by the loop, e.g. "a@_@b@_@"
					// becomes "a@_@b".
					value=StringUtils.substringBeforeLast(value, "@_@");
				}
				return value;
			}
			else {
				// Other form types default to the first option; if several options are selected,
				// the last one wins.
				Option defaultOption=optionsList.get(0);
				for (Option option : optionsList) {
					if(StringUtils.isNotBlank(option.getSelected())){
						defaultOption=option;
					}
				}
				return defaultOption.getValue();
				
			}
		}
		// With no options, the default is the trimmed text value, or null when there is none.
		return this.getValue();
	}
    
 
}
