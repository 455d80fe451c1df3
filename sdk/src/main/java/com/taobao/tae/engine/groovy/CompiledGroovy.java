/*
 * Wraps a compiled Groovy object and runs it for the engine. eval either runs a Script's body or
 * calls the object's main method, and returns the result as text; the Writer variant writes that
 * text, and invoke calls any named method directly. Each eval and invoke records begin and end
 * timing marks on the TaeContext, the end mark in a finally block. The byte and OutputStream
 * variants throw UnsupportedOperationException.
 */
package com.taobao.tae.engine.groovy;

import com.taobao.tae.common.context.TaeContext;
import com.taobao.tae.engine.CodeUnit;
import com.taobao.tae.engine.CompiledCode;
import com.taobao.tae.engine.TaeEngineException;
import com.taobao.tae.engine.groovy.helper.CustomFunction;

import groovy.lang.GroovyObject;
import groovy.lang.MissingPropertyException;
import groovy.lang.Script;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("rawtypes")
public class CompiledGroovy extends CompiledCode<GroovyObject,Object>{

	private static final Log logger = LogFactory.getLog(CompiledGroovy.class);

	public CompiledGroovy(CodeUnit codeUnit,GroovyObject script) {
		super(codeUnit,script);
	}

	public CustomFunction getCustomFunction(){
		return null;
	}
	
	/**
	 * The empty String array is wrapped in an Object array so that main receives one String[]
	 * argument.
	 */
	private final static Object[] EMPTY_MAIN_ARGS = new Object[]{new String[]{}};
	
	public String eval(TaeContext ectx) throws TaeEngineException {
		ectx.dotTime("evalGroovy.begin."+codeKey);
		try{
			// Script subclasses run their body through run(), and the main lookup below is
			// skipped.
			if (compiledObject instanceof Script){
				Object o =  ((Script)compiledObject).run();
				return o == null?null:o.toString();
			}
			Object args = null;
			try{
				args = compiledObject.getProperty("args");
			}
			catch(MissingPropertyException e){
				// no args property: main gets empty arguments
			}
			// Unless the object exposes an args property holding a String[], main gets the empty
			// default; a missing, null or differently typed args falls back to it.
			Object argsToPass = EMPTY_MAIN_ARGS;
			if (args != null && args instanceof String[]){
				argsToPass = args;
			}
			Object result = compiledObject.invokeMethod("main",argsToPass);
			return result == null?null:result.toString();
		}
		finally{
			ectx.dotTime("evalGroovy.end");
		}
	}

	public void eval(TaeContext ectx,Writer writer)throws TaeEngineException {
		try {
			String s = eval(ectx);
			// A null result writes nothing, and a writer IOException is wrapped in
			// TaeEngineException.
			if (s != null){
				writer.write(s);
			}
		} catch (IOException e) {
			throw new TaeEngineException(e);
		}
	}

	public Object invoke(TaeContext ectx,String methodName, Object[] params) {
		ectx.dotTime("invokeGroovy.begin."+codeKey+"."+methodName);
		try{
			return compiledObject.invokeMethod(methodName, params);
		}
		catch(RuntimeException e){
			logger.error("执行groovy异常"+methodName);
			throw e;
		}
		finally{
			ectx.dotTime("invokeGroovy.end.");
		}
	}
	
	@Override
	public byte[] eval2bytes(TaeContext ectx) throws TaeEngineException {
		throw new UnsupportedOperationException("This method will supported later");
	}
	@Override
	public void eval(TaeContext ectx, OutputStream out)
			throws TaeEngineException {
		throw new UnsupportedOperationException("This method will supported later");
		
	}
	@Override
	public void eval(TaeContext ectx, OutputStream out, String charset)
			throws TaeEngineException {
		throw new UnsupportedOperationException("This method will supported later");
	}
}
