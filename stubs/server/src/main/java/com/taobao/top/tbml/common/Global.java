/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): the character classes of the CSS tokenizer, and rows and columns of offsets. */
package com.taobao.top.tbml.common;

public final class Global {

	/** White space. */
	public static final boolean[] spacesCharMap = map(" \t\r\n\f");
	/** What ends a piece of a selector: whitespace, the next selector or the declarations. */
	public static final boolean[] selectorEndCharMap = map(",{ \t\r\n\f");
	/** What ends a property name. */
	public static final boolean[] cssAttrNameEndCharMap = map(":;} \t\r\n\f");
	/** What ends a property value. */
	public static final boolean[] cssAttrValueEndCharMap = map(";}");

	private Global() {
	}

	private static boolean[] map(String chars) {
		boolean[] map = new boolean[128];
		for (char c : chars.toCharArray()) {
			map[c] = true;
		}
		return map;
	}

	/** The 1-based row and column of an offset in a text. */
	public static StringPosition getPosition(char[] text, int offset) {
		int row = 1;
		int col = 1;
		for (int i = 0; i < offset && i < text.length; i++) {
			if (text[i] == '\n') {
				row++;
				col = 1;
			} else {
				col++;
			}
		}
		return new StringPosition(row, col);
	}

	public static final class StringPosition {
		private final int row;
		private final int col;

		public StringPosition(int row, int col) {
			this.row = row;
			this.col = col;
		}

		public int getRow() {
			return row;
		}

		public int getCol() {
			return col;
		}
	}
}
