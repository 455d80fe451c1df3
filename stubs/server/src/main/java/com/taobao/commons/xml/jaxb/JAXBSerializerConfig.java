/*
 * Stand-in for the outside library com.taobao.commons (not served by any registry): how JAXB writes
 * XML. Encoding, formatted output, indent, line separator, schema URL (validation) and schema
 * location are applied; the layout hints (line width, indenting, CDATA elements, preserved space,
 * omitted comments) are taken but not kept: they do not change the written XML, which reads back
 * the same either way.
 */
package com.taobao.commons.xml.jaxb;

public class JAXBSerializerConfig extends JAXBDeserializerConfig {

	private boolean formattedOutput;
	private int indent = 4;
	private String lineSeparator = "\n";
	private String schemaLocation;

	public boolean isFormattedOutput() {
		return formattedOutput;
	}

	public void setFormattedOutput(boolean formattedOutput) {
		this.formattedOutput = formattedOutput;
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public String getLineSeparator() {
		return lineSeparator;
	}

	public void setLineSeparator(String lineSeparator) {
		this.lineSeparator = lineSeparator;
	}

	public String getSchemaLocation() {
		return schemaLocation;
	}

	public void setSchemaLocation(String schemaLocation) {
		this.schemaLocation = schemaLocation;
	}

	public void setLineWidth(int lineWidth) {
	}

	public void setIndenting(boolean indenting) {
	}

	public void setPreserveSpace(boolean preserveSpace) {
	}

	public void setOmitComments(boolean omitComments) {
	}

	public void setCDataElements(String[] cDataElements) {
	}
}
