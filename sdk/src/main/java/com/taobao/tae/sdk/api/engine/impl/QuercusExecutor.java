/*
 * Runs PHP code through a lazily built, shared Quercus engine and writes the page output to a
 * caller-supplied Writer. Each execute call adapts the Writer to a Caucho WriteStream. It then
 * parses the page from a file or from source text. It builds a TaobaoEnv from the class and
 * function whitelists and the servlet response held in the RenderContext, and injects the merged
 * context maps as values the script can read. The page is either run at top level, or run for its
 * definitions and then one named function is called. The stream is flushed and closed and the Env
 * closed in a finally block, whether the run succeeds or throws.
 */
package com.taobao.tae.sdk.api.engine.impl;

import com.caucho.quercus.env.Env;
import com.caucho.quercus.env.Value;
import com.caucho.quercus.function.AbstractFunction;
import com.caucho.quercus.page.QuercusPage;
import com.caucho.vfs.FilePath;
import com.caucho.vfs.Path;
import com.caucho.vfs.ReadStream;
import com.caucho.vfs.Vfs;
import com.caucho.vfs.WriteStream;
import com.caucho.vfs.WriterStreamImpl;
import com.taobao.com.caucho.quercus.ext.TaobaoEnv;
import com.taobao.com.caucho.quercus.ext.TaobaoQuercus;
import com.taobao.com.caucho.quercus.ext.WriteStreamWriterAdapter;
import com.taobao.commons.web.servlet.RedirectOutputHttpServletResponse;
import com.taobao.tae.sdk.api.engine.RenderContext;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.PreDestroy;
import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.SimpleBindings;
import javax.script.SimpleScriptContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.SystemUtils;

public class QuercusExecutor {

	/**
	 * 允许使用的php类白名单的环境变量key
	 */
	public static final String PHP_CLASSES_WHITE_LIST_NAME_SET_CONTEXT_NAME = "_php.classes.white.list.name.set";

	/**
	 * 允许使用的php函数白名单的环境变量key
	 */
	public static final String PHP_FUNCTIONS_WHITE_LIST_NAME_SET_CONTEXT_NAME = "_php.functions.white.list.name.set";

	/**
	 * 保存javax.servlet.http.HttpServletResponse的环境变量key
	 */
	public static final String HTTP_SERVLET_RESPONSE_CONTEXT_NAME = "_javax.servlet.http.HttpServletResponse_";
	/**
	 * Engine shared by every Env this executor builds; it is null until init runs, either directly
	 * or through the first getQuercus call, and close releases it.
	 */
	private TaobaoQuercus quercus;

	/**
	 * Makes each context entry reachable from the script in several ways. All entries go into a
	 * fresh ENGINE_SCOPE Bindings, which becomes the Env's script context. Each name is then
	 * stored as the raw Java object in the special and script-global slots, and as its wrapped
	 * Value in the global and local value slots.
	 */
	protected static void injectContextIntoEnv(Env env, Map<String, Object> context) {
		// 将上下文设置为脚本上下文的ENGINE_SCOPE绑定
		Bindings bindings = new SimpleBindings();
		bindings.putAll(context);
		SimpleScriptContext simpleScriptContext = new SimpleScriptContext();
		simpleScriptContext.setBindings(bindings, ScriptContext.ENGINE_SCOPE);
		env.setScriptContext(simpleScriptContext);
		// 注入对象到环境变量
		for (Map.Entry<String, Object> entry : context.entrySet()) {
			String name = entry.getKey();
			Object valueObject = entry.getValue();
			// wrapJava converts the Java object into a Quercus Value once, and that same Value is
			// used for both setGlobalValue and setValue below.
			Value value = env.wrapJava(valueObject);
			env.setSpecialValue(name, valueObject);
			env.setGlobalValue(name, value);
			env.setScriptGlobal(name, valueObject);
			env.setValue(name, value);
		}
	}

	/**
	 * 初始化
	 */
	public void init() {

		quercus = new com.taobao.com.caucho.quercus.ext.TaobaoQuercus();
		quercus.setMaxExecutionTime(30);
		// Source encoding follows the platform file.encoding, the same encoding asWriteStream
		// gives the output stream.
		quercus.setScriptEncoding(SystemUtils.FILE_ENCODING);
		quercus.setUnicodeSemantics(true);
		// Settings are applied before init, and start follows init.
		quercus.init();
		quercus.start();
	}

	/**
	 * 获取quercus对象
	 * 
	 * @return the quercus
	 */
	@Nonnull
	public TaobaoQuercus getQuercus() {
		// Lazy creation: the first caller triggers init, so callers need not call init themselves.
		if (quercus == null) {
			init();
		}
		return quercus;
	}

	/**
	 * 执行php页面中的某个函数
	 * 
	 * @param phpPageFile
	 *            php页面文件
	 * @param renderContext
	 *            渲染环境
	 * @param writer
	 *            输出对象
	 * @param functionName
	 *            函数名
	 * @param args
	 *            函数参数
	 * @return
	 * @throws Exception
	 */
	public Value executeFunction(File phpPageFile, RenderContext renderContext, Writer writer, String functionName,
			Value... args) throws Exception {
		Value value = null;
		WriteStream writeStream = null;
		Env env = null;
		try {
			// The writer is adapted first so createEnv can bind the PHP output to it; a null
			// writer yields a null stream, which the finally block skips.
			writeStream = asWriteStream(writer);
			env = createEnv(phpPageFile, renderContext, writeStream);
			// Running the page first registers the functions it defines, so the lookup below can
			// find them; any top-level output of the page is written as well.
			env.execute();
			// Function names are looked up as Quercus strings. A missing name ends the call with
			// IllegalArgumentException, which still passes through the finally cleanup.
			AbstractFunction function = env.findFunction(env.createString(functionName));
			if (function == null) {
				throw new IllegalArgumentException("PHP function not defined in page: " + functionName);
			}
			// The PHP function's return Value becomes this method's result; anything the function
			// echoes goes to the writer.
			value = function.call(env, args);
		} catch (Exception e) {
			// Rethrowing unchanged keeps the original exception while the finally block still
			// releases the stream and Env.
			throw e;
		} finally {
			if (writeStream != null) {
				// Flush before close so buffered page output reaches the caller's writer; both
				// steps run on success and on failure.
				writeStream.flush();
				writeStream.close();
			}
			if (env != null) {
				// The Env is closed only if createEnv got far enough to return one.
				env.closeDuplex();
			}
		}
		return value;
	}

	/**
	 * 执行php页面中的某个函数
	 * 
	 * @param phpPageCode
	 *            php页面代码
	 * @param renderContext
	 *            渲染环境
	 * @param writer
	 *            输出对象
	 * @param functionName
	 *            函数名
	 * @param args
	 *            函数参数
	 * 
	 * @throws Exception
	 */
	public Value executeFunction(String phpPageCode, RenderContext renderContext, Writer writer, String functionName,
			Value... args) throws Exception {
		Value value = null;
		WriteStream writeStream = null;
		Env env = null;
		try {
			writeStream = asWriteStream(writer);
			// Same flow as the File variant, except that the page is parsed from source text.
			env = createEnv(phpPageCode, renderContext, writeStream);
			env.execute();
			AbstractFunction function = env.findFunction(env.createString(functionName));
			value = function.call(env, args);
		} catch (Exception e) {
			throw e;
		} finally {
			if (writeStream != null) {
				writeStream.flush();
				writeStream.close();
			}
			if (env != null) {
				env.closeDuplex();
			}
		}
		return value;
	}

	/**
	 * 执行php页面
	 * 
	 * @param phpPagFile
	 *            php页面文件
	 * @param renderContext
	 *            渲染环境
	 * @param writer
	 *            输出对象
	 * @throws Exception
	 */
	public Value executePage(File phpPagFile, RenderContext renderContext, Writer writer) throws Exception {
		Value value = null;
		WriteStream writeStream = null;
		Env env = null;
		try {
			writeStream = asWriteStream(writer);
			env = createEnv(phpPagFile, renderContext, writeStream);
			// executeTop runs the whole page at top level. Its output reaches the caller only
			// through the writer, and value keeps the null it started with.
			env.executeTop();
		} catch (Exception e) {
			throw e;
		} finally {
			if (writeStream != null) {
				writeStream.flush();
				writeStream.close();
			}
			if (env != null) {
				env.closeDuplex();
			}
		}
		return value;
	}

	/**
	 * 执行php页面
	 * 
	 * @param phpPageCode
	 *            php页面代码
	 * @param renderContext
	 *            渲染环境
	 * @param writer
	 *            输出对象
	 * @throws Exception
	 */
	public Value executePageCode(String phpPageCode, RenderContext renderContext, Writer writer) throws Exception {
		Value value = null;
		WriteStream writeStream = null;
		Env env = null;
		try {
			writeStream = asWriteStream(writer);
			env = createEnv(phpPageCode, renderContext, writeStream);
			// Page source text is parsed and run at top level; as in executePage, the returned
			// value stays null.
			env.executeTop();
		} catch (Exception e) {
			throw e;
		} finally {
			if (writeStream != null) {
				writeStream.flush();
				writeStream.close();
			}
			if (env != null) {
				env.closeDuplex();
			}
		}
		return value;
	}

	/**
	 * 将java.io.Writer转换为com.caucho.vfs.WriteStream
	 * 
	 * @param writer
	 *            java.io.Writer对象
	 * @return com.caucho.vfs.WriteStream对象
	 * @throws UnsupportedEncodingException
	 */
	protected WriteStream asWriteStream(Writer writer) throws UnsupportedEncodingException {
		// A null writer is accepted and gives a null stream, which the execute methods skip when
		// cleaning up.
		if (writer == null) {
			return null;
		}
		WriteStream stream = null;
		// A StringWriter goes through WriteStreamWriterAdapter; any other writer is wrapped in a
		// WriterStreamImpl whose encoding is the platform file.encoding.
		if (writer instanceof StringWriter) {
			stream = new WriteStreamWriterAdapter(writer);
		} else {
			WriterStreamImpl writerStreamImpl = new WriterStreamImpl();
			writerStreamImpl.setWriter(writer);
			writerStreamImpl.setWriteEncoding(SystemUtils.FILE_ENCODING);
			stream = new WriteStream(writerStreamImpl);
		}
		// Newlines written by the script use the platform line separator, for example "\r\n" on
		// Windows.
		stream.setNewlineString(SystemUtils.LINE_SEPARATOR);
		stream.setEncoding(SystemUtils.FILE_ENCODING);
		return stream;
	}

	/**
	 * 创建Env
	 * 
	 * @param phpPageFile
	 *            php页面文件
	 * @return
	 */
	protected Env createEnv(File phpPageFile, RenderContext renderContext, WriteStream stream) throws IOException {
		TaobaoQuercus quercus = getQuercus();
		HttpServletResponse httpServletResponse = getHttpServletResponse(renderContext);
		RedirectOutputHttpServletResponse redirectOutputHttpServletResponse = null;
		// Without a response in the render context, the Env receives null instead of a redirecting
		// wrapper.
		if (httpServletResponse != null) {
			redirectOutputHttpServletResponse = new RedirectOutputHttpServletResponse(httpServletResponse, null);
		}
		// The absolute path is used so that parsing does not depend on the process working
		// directory.
		Path path = new FilePath(phpPageFile.getAbsolutePath());
		QuercusPage page = quercus.parse(path);
		TaobaoEnv env = new TaobaoEnv(quercus, page, stream, null, redirectOutputHttpServletResponse);
		// initEnv runs before the Env is returned, so the whitelists and context are in place
		// before the caller executes any script code.
		initEnv(env, renderContext);
		return env;
	}

	/**
	 * 创建Env
	 * 
	 * @param phpPageCode
	 *            php页面代码
	 * @param renderContext
	 * @param stream
	 *            php输出流
	 * @return env
	 */
	protected Env createEnv(String phpPageCode, RenderContext renderContext, WriteStream stream) throws IOException {
		HttpServletResponse httpServletResponse = getHttpServletResponse(renderContext);
		RedirectOutputHttpServletResponse redirectOutputHttpServletResponse = null;
		if (httpServletResponse != null) {
			redirectOutputHttpServletResponse = new RedirectOutputHttpServletResponse(httpServletResponse, null);
		}

		TaobaoQuercus quercus = getQuercus();

		// The source string is opened as an in-memory read stream so it can be parsed the same way
		// as a file.
		ReadStream readStream = Vfs.openString(phpPageCode);
		QuercusPage page = quercus.parse(readStream);
		TaobaoEnv env = new TaobaoEnv(quercus, page, stream, null, redirectOutputHttpServletResponse);
		initEnv(env, renderContext);
		return env;
	}

	/**
	 * 设置<code>RenderContext</code>的允许使用的php类白名单
	 * 
	 * @param phpClassesWhiteList
	 *            java.lang.String类型的Set
	 * @return 当前<code>QuercusExecutor</code>对象
	 */
	public QuercusExecutor setPhpClassesWhiteList(Set<String> phpClassesWhiteList, RenderContext renderContext) {
		Map<String, Object> envContext = renderContext.getEnvContext();
		// Only a non-empty set is stored; a null or empty set leaves any list already in the env
		// context in place.
		if (CollectionUtils.isNotEmpty(phpClassesWhiteList)) {
			envContext.put(PHP_CLASSES_WHITE_LIST_NAME_SET_CONTEXT_NAME, phpClassesWhiteList);
		}
		return this;
	}

	/**
	 * 设置httpServletResponse
	 * 
	 * @param response
	 *            <code>javax.servlet.http.HttpServletResponse</code>对象
	 * @return 当前<code>QuercusExecutor</code>对象
	 */
	public QuercusExecutor setHttpServletResponse(HttpServletResponse response, RenderContext renderContext) {
		Map<String, Object> envContext = renderContext.getEnvContext();
		// Stored under HTTP_SERVLET_RESPONSE_CONTEXT_NAME, the key createEnv reads when building
		// the redirecting wrapper.
		envContext.put(HTTP_SERVLET_RESPONSE_CONTEXT_NAME, response);
		return this;
	}

	/**
	 * 获取httpServletResponse
	 * 
	 * @return <code>javax.servlet.http.HttpServletResponse</code>对象
	 */
	@Nullable
	public HttpServletResponse getHttpServletResponse(RenderContext renderContext) {
		Map<String, Object> envContext = renderContext.getEnvContext();
		// Returns null when nothing was stored; an object of another type under this key fails
		// with ClassCastException.
		HttpServletResponse response = (HttpServletResponse) envContext.get(HTTP_SERVLET_RESPONSE_CONTEXT_NAME);
		return response;
	}

	/**
	 * 获取php类白名单
	 * 
	 * @return java.lang.String类型的Set
	 */
	@Nullable
	@SuppressWarnings("unchecked")
	public Set<String> getPhpClassesWhiteList(RenderContext renderContext) {
		Map<String, Object> envContext = renderContext.getEnvContext();
		// Null when setPhpClassesWhiteList was never given a non-empty set for this context.
		Set<String> phpClassesWhiteList = (Set<String>) envContext.get(PHP_CLASSES_WHITE_LIST_NAME_SET_CONTEXT_NAME);
		return phpClassesWhiteList;
	}

	/**
	 * 设置php函数白名单
	 * 
	 * @param phpFunctionsWhiteList
	 *            java.lang.String类型的Set
	 * @return 当前<code>QuercusExecutor</code>对象
	 */
	public QuercusExecutor setPhpFunctionsWhiteList(Set<String> phpFunctionsWhiteList, RenderContext renderContext) {
		Map<String, Object> envContext = renderContext.getEnvContext();
		if (CollectionUtils.isNotEmpty(phpFunctionsWhiteList)) {
			envContext.put(PHP_FUNCTIONS_WHITE_LIST_NAME_SET_CONTEXT_NAME, phpFunctionsWhiteList);
		}
		return this;
	}

	/**
	 * 获取php函数白名单
	 * 
	 * @return java.lang.String类型的Set
	 */
	@Nullable
	@SuppressWarnings("unchecked")
	public Set<String> getPhpFunctionsWhiteList(RenderContext renderContext) {
		Map<String, Object> envContext = renderContext.getEnvContext();
		Set<String> phpFunctionsWhiteList = (Set<String>) envContext.get(PHP_FUNCTIONS_WHITE_LIST_NAME_SET_CONTEXT_NAME);
		return phpFunctionsWhiteList;
	}

	/**
	 * 初始化Java环境
	 * 
	 * @param env
	 *            Java环境变量
	 */
	protected void initEnv(TaobaoEnv env, RenderContext renderContext) {
		// Either whitelist may be null. Both are handed to the Env as read, before start is
		// called.
		Set<String> phpClassesWhiteList = getPhpClassesWhiteList(renderContext);
		Set<String> phpFunctionsWhiteList = getPhpFunctionsWhiteList(renderContext);
		env.setClassWhiteList(phpClassesWhiteList);
		env.setFunctionWhiteList(phpFunctionsWhiteList);
		env.start();
		// Env context entries such as the whitelists and the response are copied over context
		// entries with the same keys. The script therefore also sees them under their
		// underscore-prefixed names.
		Map<String, Object> context = renderContext.getContext();
		context.putAll(renderContext.getEnvContext());
		injectContextIntoEnv(env, context);
	}

	@PreDestroy
	public void close() {
		// Guards against close before the engine was ever created; the container calls this
		// through @PreDestroy.
		if (quercus != null) {
			quercus.close();
		}
	}

}
