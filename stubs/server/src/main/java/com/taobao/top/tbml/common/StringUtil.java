/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves). */
package com.taobao.top.tbml.common;

public final class StringUtil {

	private StringUtil() {
	}

	/** Replaces every NUL character with a space, in place (the name keeps the library's spelling). */
	public static void replceAscllZeroWithSpace(char[] text) {
		for (int i = 0; i < text.length; i++) {
			if (text[i] == 0) {
				text[i] = ' ';
			}
		}
	}
}
