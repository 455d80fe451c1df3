package com.taobao.com.caucho.quercus.ext;

import com.caucho.vfs.VfsStream;
import com.caucho.vfs.WriteStream;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A Quercus output stream that writes to an OutputStream in the given charset.
 */
public class WriteStreamAdapter extends WriteStream {

	public WriteStreamAdapter(OutputStream out, String charset) throws UnsupportedEncodingException {
		super(new VfsStream(null, out));
		setEncoding(charset);
	}
}
