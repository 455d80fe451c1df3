package com.taobao.tae.common.util;

import java.io.IOException;

public class Test {
	public static void main(String[] args) throws IOException {
		StringBuilder sb=new StringBuilder();
		sb.append("##adfadf").append("\n").append("##adfadf\n").append("##  adfadf\n").append("   adfadfadfadf").append("\n").append("adfadf\r\n");
		String str=sb.toString();
		System.out.println(str.toString());
		// Splitting on an optional CR before LF handles both Unix and Windows line endings.
		String[] strArray = str.split("\r?\n");
		for (String it : strArray) {
			// Trimming first means indented lines starting with "##" are skipped as well.
			if(!it.trim().startsWith("##")){
				System.out.println(it.trim());
			}
		}
	}

}
