/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): one kept CSS declaration. */
package com.taobao.top.tbml.css.filter;

public class CssAttribute {

	private String name;
	private String value;
	private int nameOffset;
	/** a hack prefix such as '*' or '_', or 0 */
	private char prefix;
	/** what follows the value, such as !important */
	private String valueTail = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getNameOffset() {
		return nameOffset;
	}

	public void setNameOffset(int nameOffset) {
		this.nameOffset = nameOffset;
	}

	/** The filter's callers hand the value's end over; nothing here reads it back. */
	public void setValueEndOffset(int valueEndOffset) {
	}

	public void setPrefix(char prefix) {
		this.prefix = prefix;
	}

	public void setValueTail(String valueTail) {
		this.valueTail = valueTail == null ? "" : valueTail;
	}

	/** Appends name:value (with prefix and tail) to the builder and returns it. */
	public StringBuilder toStringBuilder(StringBuilder builder) {
		if (prefix != 0) {
			builder.append(prefix);
		}
		builder.append(name).append(':').append(value);
		if (!valueTail.isEmpty()) {
			builder.append(' ').append(valueTail);
		}
		return builder;
	}
}
