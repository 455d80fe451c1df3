package com.taobao.com.caucho.quercus.ext;

import com.caucho.vfs.VfsStream;
import com.caucho.vfs.WriteStream;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A Quercus output stream that writes to an OutputStream in the given charset (null: the stream's
 * default); an unknown charset throws IllegalArgumentException.
 */
public class WriteStreamAdapter extends WriteStream {

	public WriteStreamAdapter(OutputStream out, String charset) {
		super(new VfsStream(null, out));
		if (charset != null) {
			try {
				setEncoding(charset);
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
	}
}
