/*
 * Minifies CSS read from a Reader with the YUI compressor and writes it, in the given charset, to
 * a file or to standard output.
 */
package com.taobao.tae.sdk.api.util;

import com.yahoo.platform.yui.compressor.CssCompressor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.apache.commons.io.IOUtils;

/**
 * CSS压缩工具类
 * 
 *
 */
public class CssCompressorUtil {

	/**
	 * 将{@code in}中内容css压缩后，将结果输出到{@code outputFileName}所指向的文件。<br/>
	 * <p><b>注意：</b><ol>
	 * 	<li>{@code in}参数不能为<b>null</b></li>
	 *  <li>{@code outputFileName}如果为<b>null</b>，则表示压缩后的内容输出到系统控制台</li>
	 * </ol></p>
	 */
	public static void process(
			Reader in, String outputFileName, String charset) {
		Writer out = null;
		CssCompressor compressor = null;
		try {
			compressor = new CssCompressor(in);
			// The compressor has read all input by this point. Nulling the closed reader makes the
			// close in the finally block do nothing.
			in.close();
			in = null;
			
			if ( outputFileName == null ) {
				out = new OutputStreamWriter(System.out, charset);	
			} else {
				out = new OutputStreamWriter(new FileOutputStream(outputFileName), charset);
			}
			// A line-break position of -1 inserts no line breaks.
			compressor.compress(out, -1);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(in);
			// System.out is flushed but left open; only a file writer is closed.
			if ( outputFileName != null ) {
				IOUtils.closeQuietly(out);
			}
		}
	}
}
