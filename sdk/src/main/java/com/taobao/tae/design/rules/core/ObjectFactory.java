package com.taobao.tae.design.rules.core;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in this package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * All elements declared by this factory share this namespace.
     */
    private final static String DESIGN_NAMESPACE = "http://design.example/tae-design-rules";

    private final static QName _ScriptCode_QNAME = new QName(DESIGN_NAMESPACE, "scriptcode");

    public ObjectFactory() {
    }

    /**
     * Create a new Permissions object.
     * 
     * @return Permissions
     */
    public Permissions createPermissions() {
        return new Permissions();
    }

    /**
     * Create a new Permission object.
     * 
     * @return Permission
     */
    public PermissionDO createPermissionDO() {
        return new PermissionDO();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}.
     * 
     */
    @XmlElementDecl(namespace = DESIGN_NAMESPACE, name = "scriptcode")
    public JAXBElement<String> createScriptCode(String value) {
        // Wraps the string as a global element; the null scope means it is not tied to any
        // enclosing type. The QName supplies the element's name and namespace when it is written.
        return new JAXBElement<String>(_ScriptCode_QNAME, String.class, null, value);
    }

}
