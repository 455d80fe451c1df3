/*
 * Base for a compiled script of type C whose named-function calls return R. The constructor
 * snapshots the key, a change marker and the file from a CodeUnit. isModified later compares a
 * freshly fetched unit against that snapshot, so a caller can decide whether to recompile.
 * Subclasses supply the three streaming eval forms and invoke; the String and byte[] forms here
 * are built on top of them.
 */
package com.taobao.tae.engine;

import com.taobao.tae.common.context.TaeContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class CompiledCode<C, R> {
	private static final Log log = LogFactory.getLog(CompiledCode.class);
	
	protected final String codeKey;
	protected final C compiledObject;
	
	
	public final long lastModified;
	public final String codeMd5;
	
	protected final File codeFile;
	
	public CompiledCode(CodeUnit codeUnit, C compiledObject) {
		this.codeKey = codeUnit.codekey;
		this.compiledObject = compiledObject;
		
		if(codeUnit.codeContent != null){
			this.lastModified = codeUnit.lastModified == null?codeUnit.codeContent.length():codeUnit.lastModified;
			this.codeMd5 = codeUnit.codeMd5;
			this.codeFile = null;
		} else if(codeUnit.codeFile != null) {
			// A file unit without lastModified takes the file's timestamp at construction, and
			// isModified later compares against that value.
			this.lastModified = codeUnit.lastModified == null?codeUnit.codeFile.lastModified():codeUnit.lastModified;
			this.codeMd5 = codeUnit.codeMd5;
			this.codeFile = codeUnit.codeFile;
		} else {
			throw new IllegalStateException("Both codeContent and codeFile is null. codeUnit:" + codeUnit);
		}
	}
	
	private static final SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Units of the same kind are compared by marker: files by any timestamp difference, in-memory
	 * sources by md5, where two null md5 values count as unchanged. A switch between file and
	 * in-memory source always counts as modified.
	 */
	public boolean isModified(CodeUnit newCodeUnit) {
		if(newCodeUnit.codeFile != null) {
			if(codeFile != null) {//文件-文件
				long newModified = newCodeUnit.codeFile.lastModified();
				boolean modified = (lastModified != newModified);
				if (modified) {
					// SimpleDateFormat is not thread-safe, so the shared formatter is locked while
					// it formats.
					synchronized (DF) {
						log.info("file changed from [" + DF.format(new Date(lastModified)) + "] to [" + DF.format(new Date(newModified)) + "]");
					}
				}
				return modified;
			} else { //包内文件-文件
				return true;
			}
		} else if(newCodeUnit.codeContent != null) {
			if(codeFile != null) {//文件-包内文件
				return true;
			} else {//包内文件-包内文件
				boolean modified =  !StringUtils.equals(newCodeUnit.codeMd5, this.codeMd5);
				if (modified && log.isInfoEnabled()) {
					log.info("file changed from [" + codeMd5 + "] to [" + newCodeUnit.codeMd5 + "]");
				}
				return modified;
			}
		} else {
			throw new IllegalStateException("Both codeContent and codeFile is null. codeUnit:" + newCodeUnit);
		}
	}
	
	/**
	 * No-op hook that subclasses may override to release the compiled object.
	 */
	public void destory(){}
	
	public abstract void eval(TaeContext ectx, OutputStream os) throws TaeEngineException;
	
	public abstract void eval(TaeContext ectx, OutputStream os, String encoding) throws TaeEngineException;
	
	public abstract void eval(TaeContext ectx, Writer writer) throws TaeEngineException;
	
	/**
	 * Collects the Writer form's output in memory and returns it as one String.
	 */
	public String eval(TaeContext ectx) throws TaeEngineException {
		StringWriter writer=new StringWriter();
		eval(ectx, writer);	
		return writer.toString();
	}
	
	/**
	 * Goes through the OutputStream form, so the byte encoding is whatever that subclass method
	 * uses.
	 */
	public byte[] eval2bytes(TaeContext ectx) throws TaeEngineException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        eval(ectx, out);
        return out.toByteArray();
    }
	
	
	public C getCompiledObject(){
		return compiledObject;
	}
	
	public abstract R invoke(TaeContext ectx, String methodName, Object[] args) throws TaeEngineException;
}
