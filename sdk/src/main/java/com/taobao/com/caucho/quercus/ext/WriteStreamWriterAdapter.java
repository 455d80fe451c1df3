package com.taobao.com.caucho.quercus.ext;

import com.caucho.vfs.WriteStream;
import com.caucho.vfs.WriterStreamImpl;

import java.io.Writer;

/**
 * A Quercus output stream that writes to a Writer.
 */
public class WriteStreamWriterAdapter extends WriteStream {

	public WriteStreamWriterAdapter(Writer writer) {
		WriterStreamImpl stream = new WriterStreamImpl();
		stream.setWriter(writer);
		init(stream);
	}
}
