/*
 * Adapts the platform Response to HttpServletResponse for PHP code. Header and content-type values
 * have CR and LF stripped before they are passed on. A binary content type, or a
 * "Content-Transfer-Encoding: binary" header, switches both the response charset and the Env
 * output encoding to ISO-8859-1. Redirects, status codes and charset are forwarded; most other
 * servlet methods throw IllegalStateException. setEnv must be called before any call that changes
 * the encoding, because those calls write to the Env's output.
 */
package com.taobao.tae.engine.php;

import com.caucho.quercus.env.Env;
import com.taobao.tae.common.context.Response;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class HookHttpServletResponse implements HttpServletResponse {
    private final Response response;
    /**
     * Set after construction; enableBinary and setCharacterEncoding dereference it, so they throw
     * NullPointerException while it is unset.
     */
    private Env env;

    public HookHttpServletResponse(Response response) {
        this.response = response;
    }

    public void setEnv(Env env) {
        this.env = env;
    }

    public boolean isBinaryHeader(String headerName, String headerValue) {
        // Both name and value compare case-insensitively and in full: "Binary" matches, "binary;
        // x" does not.
        if ("Content-Transfer-Encoding".equalsIgnoreCase(headerName) && "binary".equalsIgnoreCase(headerValue)) {
            return true;
        }
        return false;
    }

    private static boolean isBinaryContentType(String contentType) {
        // A substring test, so "application/octet-stream; name=x" counts as binary; null never
        // does.
        if (contentType != null
                && (contentType.contains("application/octet-stream") || contentType.contains("application/binary"))) {
            return true;
        }
        return false;
    }

    private void enableBinary() {
        // ISO-8859-1 maps each of the 256 byte values to one character, so bytes written as
        // characters come out unchanged.
        response.setCharset("ISO-8859-1");
        try {
            env.getOut().setEncoding("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            // A failure is only printed; the response charset has already been changed by then.
            e.printStackTrace();
        }
    }

    @Override
    public void setContentType(String type) {
        // 替换成功，type=aaa[bbb]，但相当于直接使用部分内容，不太安全。
        type = type.replaceAll("\n", "").replaceAll("\r", "");
        response.setContentType(type);
        // The sanitized type is stored first; a binary type then also switches the encoding.
        if (isBinaryContentType(type)) {
            enableBinary();
        }
    }

    @Override
    public void setHeader(String name, String value) {
        // 处理Header注入问题，如替换\n\r。
        // 替换成功，type=aaa[bbb]，但相当于直接使用部分内容，不太安全。
        name = name.replaceAll("\n", "").replaceAll("\r", "");
        // Both name and value must be non-null, since replaceAll is called on them directly.
        value = value.replaceAll("\n", "").replaceAll("\r", "");
        response.setHeader(name, value);

        // Content-Type goes through setContentType so binary detection applies; the response then
        // receives the same value a second time.
        if (name.equalsIgnoreCase("Content-Type")) {
            setContentType(value);
        } else if (isBinaryHeader(name, value)) {
            enableBinary();
        }
    }

    @Override
    public void addHeader(String name, String value) {
        // Appends to an existing header: existing "a" plus "b" becomes "a,b". The merged value
        // then goes through setHeader, so it is stripped and checked too.
        String originValue = response.getHeader(name);
        if (originValue != null) {
            value = originValue + "," + value;
        }
        setHeader(name, value);
    }

    /**
     * Changes both the declared response charset and the encoding of the Env output, so written
     * text matches the declared charset.
     */
    public void setCharacterEncoding(String charset) {
        response.setCharset(charset);
        try {
            env.getOut().setEncoding(charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getCharacterEncoding() {
        return response.getCharset();
    }

    public String getContentType() {
        return response.getContentType();
    }

    /**
     * Output is written through the Env's own writer, so no servlet stream or writer is offered.
     */
    public ServletOutputStream getOutputStream() throws IOException {
        throw new IllegalStateException("Method not support");
    }

    public PrintWriter getWriter() throws IOException {
        throw new IllegalStateException("Method not support");
    }

    public void setContentLength(int len) {
        throw new IllegalStateException("Method not support");
    }

    public void setBufferSize(int size) {
        throw new IllegalStateException("Method not support");
    }

    public int getBufferSize() {
        throw new IllegalStateException("Method not support");
    }

    public void flushBuffer() throws IOException {
        throw new IllegalStateException("Method not support");
    }

    public void resetBuffer() {
        throw new IllegalStateException("Method not support");
    }

    public boolean isCommitted() {
        throw new IllegalStateException("Method not support");
    }

    public void reset() {
        throw new IllegalStateException("Method not support");
    }

    public void setLocale(Locale loc) {
        throw new IllegalStateException("Method not support");
    }

    public Locale getLocale() {
        throw new IllegalStateException("Method not support");
    }

    public void addCookie(Cookie cookie) {
        throw new IllegalStateException("Method not support");
    }

    public boolean containsHeader(String name) {
        throw new IllegalStateException("Method not support");
    }

    public String encodeURL(String url) {
        throw new IllegalStateException("Method not support");
    }

    public String encodeRedirectURL(String url) {
        throw new IllegalStateException("Method not support");
    }

    public String encodeUrl(String url) {
        throw new IllegalStateException("Method not support");
    }

    public String encodeRedirectUrl(String url) {
        throw new IllegalStateException("Method not support");
    }

    public void sendError(int sc, String msg) throws IOException {
        throw new IllegalStateException("Method not support");
    }

    public void sendError(int sc) throws IOException {
        throw new IllegalStateException("Method not support");
    }

    public void sendRedirect(String location) throws IOException {
        // Only records the target on the Response; nothing is sent at this point.
        response.setRedirect(location);
    }

    public void setDateHeader(String name, long date) {
        throw new IllegalStateException("Method not support");
    }

    public void addDateHeader(String name, long date) {
        throw new IllegalStateException("Method not support");
    }

    public void setIntHeader(String name, int value) {
        throw new IllegalStateException("Method not support");
    }

    public void addIntHeader(String name, int value) {
        throw new IllegalStateException("Method not support");
    }

    /**
     * Status codes pass straight to the wrapped Response.
     */
    public void setStatus(int sc) {
        response.setStatus(sc);
    }

    public void setStatus(int sc, String sm) {
        response.setStatus(sc, sm);
    }

    /**
     * Prints a sample before and after stripping: "aaa\r\nbbb\rccc\nddd" becomes "aaabbbcccddd".
     */
    public static void main(String[] args) {
        String value = "aaa\r\nbbb\rccc\nddd";
        System.out.println(value);
        value = value.replaceAll("\n", "").replaceAll("\r", "");
        System.out.println(value);
    }

}
