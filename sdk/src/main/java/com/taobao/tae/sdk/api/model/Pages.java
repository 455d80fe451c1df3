package com.taobao.tae.sdk.api.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>pages element declaration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "page"
})
@XmlRootElement(name = "pages")
public class Pages {

    // Stays null after unmarshalling a document with no page elements, until getPage() is first
    // called.
    @XmlElement(required = true)
    protected List<Page> page;


    /**
     * Gets the value of the page property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the page property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPage().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Page }
     * 
     * @return
     *     The value of the page property.
     */
    public List<Page> getPage() {
        // Creating the list lazily means getPage() never returns null.
        if (page == null) {
            page = new ArrayList<Page>();
        }
        return this.page;
    }
}
