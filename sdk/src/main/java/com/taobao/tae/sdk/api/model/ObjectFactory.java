package com.taobao.tae.sdk.api.model;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * 此对象包含用于 Java 表示形式内容的工厂方法，该内容用于 com.taobao.tae.sdk.api.model 包中派生的 XML。
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _Id_QNAME = new QName("", "id");
	private final static QName _Thumbnail_QNAME = new QName("", "thumbnail");
	/**
	 * The declaration below gives this element a default value of "true".
	 */
	private final static QName _RequiredCache_QNAME = new QName("",
			"requiredCache");
	private final static QName _Description_QNAME = new QName("", "description");

	/**
	 * Declares the global elements below, and the factories JAXB uses when it builds the model
	 * classes of this package.
	 */
	private final static QName _File_QNAME = new QName("", "file");
	private final static QName _Name_QNAME = new QName("", "name");
	private final static QName _SupportedWidth_QNAME = new QName("",
			"supportedWidth");
	private final static QName _Css_QNAME = new QName("", "css");
	private final static QName _Version_QNAME = new QName("", "version");

	public ObjectFactory() {
	}

	/**
	 * 创建 {@link Section } 的新实例
	 * 
	 */
	public Section createSection() {
		return new Section();
	}

	/**
	 * 创建 {@link Group } 的新实例
	 * 
	 */
	public Group createGroup() {
		return new Group();
	}

	/**
	 * 创建 {@link Theme } 的新实例
	 * 
	 */
	public Theme createTheme() {
		return new Theme();
	}

	/**
	 * 创建 {@link Option } 的新实例
	 * 
	 */
	public Option createOption() {
		return new Option();
	}

	/**
	 * 创建 {@link Param } 的新实例
	 * 
	 */
	public Param createParam() {
		return new Param();
	}

	/**
	 * 创建 {@link Parameters } 的新实例
	 * 
	 */
	public Parameters createParameters() {
		return new Parameters();
	}

	/**
	 * 创建 {@link Themes } 的新实例
	 * 
	 */
	public Themes createThemes() {
		return new Themes();
	}

	/**
	 * 创建 {@link ModuleTemplate } 的新实例
	 * 
	 */
	public ModuleTemplate createModule() {
		return new ModuleTemplate();
	}

	/**
	 * 创建 {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "id")
	public JAXBElement<String> createId(String value) {
		// A null scope makes these global element declarations.
		return new JAXBElement<String>(_Id_QNAME, String.class, null, value);
	}

	/**
	 * 创建 {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "thumbnail")
	public JAXBElement<String> createThumbnail(String value) {
		return new JAXBElement<String>(_Thumbnail_QNAME, String.class, null,
				value);
	}

	/**
	 * 创建 {@link JAXBElement }{@code <}{@link Boolean }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "requiredCache", defaultValue = "true")
	public JAXBElement<Boolean> createRequiredCache(Boolean value) {
		return new JAXBElement<Boolean>(_RequiredCache_QNAME, Boolean.class,
				null, value);
	}

	/**
	 * 创建 {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "description")
	public JAXBElement<String> createDescription(String value) {
		return new JAXBElement<String>(_Description_QNAME, String.class, null,
				value);
	}

	/**
	 * 创建 {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "file")
	public JAXBElement<String> createFile(String value) {
		return new JAXBElement<String>(_File_QNAME, String.class, null, value);
	}

	/**
	 * 创建 {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "name")
	public JAXBElement<String> createName(String value) {
		return new JAXBElement<String>(_Name_QNAME, String.class, null, value);
	}

	/**
	 * 创建 {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "supportedWidth")
	public JAXBElement<String> createSupportedWidth(String value) {
		return new JAXBElement<String>(_SupportedWidth_QNAME, String.class,
				null, value);
	}

	/**
	 * 创建 {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "css")
	public JAXBElement<String> createCss(String value) {
		return new JAXBElement<String>(_Css_QNAME, String.class, null, value);
	}

	/**
	 * 创建 {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "version")
	public JAXBElement<String> createVersion(String value) {
		return new JAXBElement<String>(_Version_QNAME, String.class, null,
				value);
	}

}
