/*
 * Compiles LESS with the less module's lessc.js run through node. It can write a target CSS file,
 * or stream the output of lessc.js to a caller stream. A single instance is created eagerly when
 * the class loads. Its base constructor prepares the less and iconv-lite module directories and
 * fixes availability before the script path is resolved here.
 */
package com.taobao.tae.sdk.api.nodejs.less;

import com.taobao.tae.sdk.api.nodejs.AbstractNativeNodeJsProgramModule;
import com.taobao.tae.sdk.api.nodejs.NativeNodeJsExecutor;
import com.taobao.tae.sdk.api.nodejs.util.NodeJsUtil;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * 基于node.js的less编译器<br>
 */
public class NativeNodeJsLessCompiler extends AbstractNativeNodeJsProgramModule {

	/**
	 * 是否开启NativeNodeJsLessCompiler的系统属性名
	 */
	public static final String ENABLE_NATIVE_NODE_JS_LESS_COMPILER_JS_PROPERTY_NAME =
		"native.node.js.less.compiler.enabled";

	private static final String LESS_NODE_COMPILER_JS_FILE_NAME = "lessc.js";

	private final NativeNodeJsExecutor nativeNodeJsExecutor = new NativeNodeJsExecutor();

	public final String lessCompilerJsFilePath;

	public static final NativeNodeJsLessCompiler INSTANCE = new NativeNodeJsLessCompiler();

	private NativeNodeJsLessCompiler() {
		File lessNodeJsModuleDirectory = NodeJsUtil.getNodeJsModuleDirectory("less");
		final File lessCompilerJsFile = new File(lessNodeJsModuleDirectory, LESS_NODE_COMPILER_JS_FILE_NAME);
		lessCompilerJsFilePath = lessCompilerJsFile.getAbsolutePath();
	}

	@Override
	@Nonnull
	public List<String> getRequiredNodeJsModulesList() {

		return Arrays.asList("less", "iconv-lite");
	}

	/**
	 * 模块可用的开关系统属性名称
	 * 
	 * @return 系统属性名称
	 */
	@Override
	@Nonnull
	protected String getEnabledSystemPropertyName() {

		return ENABLE_NATIVE_NODE_JS_LESS_COMPILER_JS_PROPERTY_NAME;
	}

	public void compile(File lessFile, File targetCssFile) throws Exception {
		// When the module is not enabled, this overload returns silently without compiling.
		if (isAvailable()) {
			String lessFilePath = lessFile.getAbsolutePath();
			String targetCssFilePath = targetCssFile.getAbsolutePath();
			// Passes script, source and target paths; stdout is discarded, so the CSS only reaches
			// the target through whatever lessc.js writes.
			nativeNodeJsExecutor.execute(lessCompilerJsFilePath, lessFilePath, targetCssFilePath);
		}
	}

	/**
	 * This overload skips the module switch; it runs whenever node is available, and the executor
	 * throws UnsupportedOperationException otherwise.
	 */
	public void compile(File lessFile, OutputStream outputStream) throws Exception {

		String lessFilePath = lessFile.getAbsolutePath();
		// Only the source path is passed, and the process's stdout is copied to the given stream,
		// or discarded if it is null.
		nativeNodeJsExecutor.execute(outputStream, lessCompilerJsFilePath, lessFilePath);
	}

}
