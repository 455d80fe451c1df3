/*
 * Holds a parsed Velocity Template and renders it to a Writer. The writer form of eval copies the
 * context's bindings into a fresh map and wraps that map in a VelocityContext. It then overlays
 * the tool objects, so a tool key replaces a binding of the same name, merges the template and
 * records timing marks at both ends. The stream forms of eval do nothing, and invoke throws.
 */
package com.taobao.tae.engine.velocity;

import com.taobao.tae.common.context.TaeContext;
import com.taobao.tae.engine.CodeUnit;
import com.taobao.tae.engine.CompiledCode;
import com.taobao.tae.engine.TaeEngineException;

import java.io.OutputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;

public class CompiledVelocity extends CompiledCode<Template, String> {
	private Map<String, Object> velocityTools;

	public CompiledVelocity(CodeUnit codeUnit, Template template, Map<String, Object> velocityTools) {
		super(codeUnit, template);
		this.velocityTools = velocityTools;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eval(TaeContext ectx, Writer writer) throws TaeEngineException {
		ectx.dotTime("evalVm.begin." + codeKey);
		Template template = this.compiledObject;

		try {
			// The copy keeps tool entries and values set by the template out of the caller's
			// binding map.
			Map<String, Object> context = new HashMap<String, Object>();
			context.putAll(ectx.getBinding());
			VelocityContext velocityContext = new VelocityContext(context);

			if (velocityTools != null) {
				for (String key : velocityTools.keySet()) {
					velocityContext.put(key, velocityTools.get(key));
				}
			}

			template.merge(velocityContext, writer);
		} catch (Exception e) {
			throw new TaeEngineException(e);
		} finally {
			// The end mark is recorded even when the merge fails.
			ectx.dotTime("evalVm.end");
		}
	}

	@Override
	public void eval(TaeContext ectx, OutputStream out) throws TaeEngineException {
		// Not supported!
	}

	@Override
	public void eval(TaeContext ectx, OutputStream out, String charset) throws TaeEngineException {
		// Not supported!
	}

	@Override
	public String invoke(TaeContext ectx, String methodName, Object[] args) {
		throw new IllegalStateException("Method not support");
	}
}
