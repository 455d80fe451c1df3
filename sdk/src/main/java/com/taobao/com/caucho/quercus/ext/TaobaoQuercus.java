package com.taobao.com.caucho.quercus.ext;

import com.caucho.quercus.Quercus;
import com.caucho.quercus.env.Env;
import com.caucho.quercus.module.QuercusModule;
import com.caucho.quercus.page.QuercusPage;
import com.caucho.quercus.servlet.api.QuercusHttpServletRequest;
import com.caucho.quercus.servlet.api.QuercusHttpServletResponse;
import com.caucho.quercus.servlet.api.QuercusServletContextImpl;
import com.caucho.vfs.Path;
import com.caucho.vfs.ReadStream;
import com.caucho.vfs.WriteStream;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The SDK's Quercus: takes the servlet types directly and runs pages in a {@link TaobaoEnv}.
 */
public class TaobaoQuercus extends Quercus {

	public void setServletContext(ServletContext servletContext) {
		super.setServletContext(new QuercusServletContextImpl(servletContext));
	}

	/** The longest a page may run, in seconds (max_execution_time). */
	public void setMaxExecutionTime(int seconds) {
		setIni("max_execution_time", String.valueOf(seconds));
	}

	public void addModule(QuercusModule module) {
		addInitModule(module);
	}

	/** The page of a file read in the given encoding. */
	public QuercusPage parse(Path path, String encoding) throws IOException {
		ReadStream stream = path.openRead();
		try {
			stream.setEncoding(encoding);
			return parse(stream);
		} finally {
			stream.close();
		}
	}

	/** An environment for the page; a null request gives a page without request values. */
	public Env createEnv(QuercusPage page, WriteStream out, HttpServletRequest request, HttpServletResponse response) {
		return new TaobaoEnv(this, page, out, request, response);
	}

	@Override
	public Env createEnv(QuercusPage page, WriteStream out, QuercusHttpServletRequest request, QuercusHttpServletResponse response) {
		return new TaobaoEnv(this, page, out, request, response);
	}
}
