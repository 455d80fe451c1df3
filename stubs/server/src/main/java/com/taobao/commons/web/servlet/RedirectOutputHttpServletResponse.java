/* Stand-in for the outside library com.taobao.commons (not served by any registry): a response whose body goes to another stream (none: it is dropped), while headers, status and redirects reach the response. */
package com.taobao.commons.web.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class RedirectOutputHttpServletResponse extends HttpServletResponseWrapper {

	private final ServletOutputStream out;

	public RedirectOutputHttpServletResponse(HttpServletResponse response, final OutputStream target) {
		super(response);
		this.out = new ServletOutputStream() {
			@Override
			public void write(int b) throws IOException {
				if (target != null) {
					target.write(b);
				}
			}
		};
	}

	@Override
	public ServletOutputStream getOutputStream() {
		return out;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		return new PrintWriter(new OutputStreamWriter(out, getCharacterEncoding()), true);
	}
}
