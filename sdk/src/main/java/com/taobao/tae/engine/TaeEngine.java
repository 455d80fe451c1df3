/*
 * Routes script execution to three injected engines, for PHP, Groovy and Velocity, each taken by
 * bean name. Each method first gets a compiled unit from the engine, either from a CodeUnit the
 * caller built or from a codekey the engine resolves. It then evaluates that unit into a String, a
 * Writer or an OutputStream, or invokes a named function. The codekey forms turn a null lookup
 * into CodeNotFoundException, while the CodeUnit forms use the engine's result directly. No state
 * is kept between calls beyond the three engine references.
 */
package com.taobao.tae.engine;

import com.caucho.quercus.env.Value;
import com.taobao.tae.common.context.TaeContext;
import com.taobao.tae.engine.groovy.CompiledGroovy;
import com.taobao.tae.engine.groovy.TaeGroovyEngine;
import com.taobao.tae.engine.php.CompiledPhp;
import com.taobao.tae.engine.php.TaePhpEngine;
import com.taobao.tae.engine.velocity.CompiledVelocity;
import com.taobao.tae.engine.velocity.TaeVelocityEngine;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class TaeEngine {

    public static final String Binding_Key_Context = "context";
    public static final String Binding_Key_App = "app";
    /**
     * Injected by bean name, so the Groovy engine used here is the bean named
     * dependSupportedGroovyEngine, not just any TaeGroovyEngine.
     */
    @Resource(name = "dependSupportedGroovyEngine")
    private TaeGroovyEngine groovyEngine;
    @Resource(name = "taeVelocityEngine")
    private TaeVelocityEngine velocityEngine;
    @Resource(name = "taePhpEngine")
    private TaePhpEngine phpEngine;

    /**
     * Buffers the whole PHP output in a StringWriter and returns it, so a large page is held in
     * memory as one String.
     */
    public String evalPhp(CodeUnit codeUnit, TaeContext ectx) throws TaeEngineException {
        StringWriter writer = new StringWriter();
        evalPhp(codeUnit, ectx, writer);
        return writer.toString();
    }

    /**
     * Compiles or reuses through the PHP engine from the caller's unit; unlike the codekey
     * overloads, there is no null check before eval.
     */
    public void evalPhp(CodeUnit codeUnit, TaeContext ectx, Writer writer) throws TaeEngineException {
        CompiledPhp compiledPhp = this.phpEngine.getCompiledCode(codeUnit);
        compiledPhp.eval(ectx, writer);
    }

    public void evalPhp(CodeUnit codeUnit, TaeContext ectx, OutputStream os) throws TaeEngineException {
        CompiledPhp compiledPhp = this.phpEngine.getCompiledCode(codeUnit);
        compiledPhp.eval(ectx, os);
    }

    /**
     * A missing key surfaces as CodeNotFoundException from the Writer overload before anything is
     * written.
     */
    public String evalPhp(String codekey, TaeContext ectx) throws TaeEngineException {
        StringWriter writer = new StringWriter();
        evalPhp(codekey, ectx, writer);
        return writer.toString();
    }

    /**
     * The engine resolves codekey itself; a null result is reported as CodeNotFoundException
     * rather than failing later at eval.
     */
    public void evalPhp(String codekey, TaeContext ectx, Writer writer) throws TaeEngineException {
        CompiledPhp compiledPhp = this.phpEngine.getCompiledCode(codekey);
        if (compiledPhp == null) {
            throw new CodeNotFoundException(codekey);
        }
        compiledPhp.eval(ectx, writer);
    }

    /**
     * Byte counterpart of the Writer form; how characters become bytes is left to
     * CompiledPhp.eval(ectx, os).
     */
    public void evalPhp(String codekey, TaeContext ectx, OutputStream os) throws TaeEngineException {
        CompiledPhp compiledPhp = this.phpEngine.getCompiledCode(codekey);
        if (compiledPhp == null) {
            throw new CodeNotFoundException(codekey);
        }
        compiledPhp.eval(ectx, os);
    }

    /**
     * Calls the named PHP function and flattens its Value result with toString, so callers get
     * text whatever type the function returned.
     */
    public String invokePhp(CodeUnit codeUnit, TaeContext ectx, String methodName, Object[] args)
            throws IOException, TaeEngineException {
        CompiledPhp compiledPhp = this.phpEngine.getCompiledCode(codeUnit);
        Value result = compiledPhp.invoke(ectx, methodName, args);
        return result.toString();
    }

    /**
     * Same as the CodeUnit form, but the engine resolves the key and a missing unit raises
     * CodeNotFoundException.
     */
    public String invokePhp(String codekey, TaeContext ectx, String methodName, Object[] args)
            throws IOException, TaeEngineException {
        CompiledPhp compiledPhp = this.phpEngine.getCompiledCode(codekey);
        if (compiledPhp == null) {
            throw new CodeNotFoundException(codekey);
        }
        Value result = compiledPhp.invoke(ectx, methodName, args);
        return result.toString();
    }

    /**
     * Delegates to CompiledCode.eval(ectx), which renders into a StringWriter and returns its
     * text.
     */
    public String evalGroovy(CodeUnit codeUnit, TaeContext ectx) throws TaeEngineException {
        CompiledGroovy compiledGroovy = this.groovyEngine.getCompiledCode(codeUnit);
        String groovyResult = compiledGroovy.eval(ectx);
        return groovyResult;
    }

    public void evalGroovy(CodeUnit codeUnit, TaeContext ectx, Writer writer) throws TaeEngineException {
        CompiledGroovy compiledGroovy = this.groovyEngine.getCompiledCode(codeUnit);
        compiledGroovy.eval(ectx, writer);
    }

    public void evalGroovy(CodeUnit codeUnit, TaeContext ectx, OutputStream os) throws TaeEngineException {
        CompiledGroovy compiledGroovy = this.groovyEngine.getCompiledCode(codeUnit);
        compiledGroovy.eval(ectx, os);
    }

    /**
     * Groovy mirrors the PHP codekey forms: resolve, report null as CodeNotFoundException, then
     * evaluate.
     */
    public String evalGroovy(String codekey, TaeContext ectx) throws TaeEngineException {
        CompiledGroovy compiledGroovy = this.groovyEngine.getCompiledCode(codekey);
        if (compiledGroovy == null) {
            throw new CodeNotFoundException(codekey);
        }
        String groovyResult = compiledGroovy.eval(ectx);
        return groovyResult;
    }

    public void evalGroovy(String codekey, TaeContext ectx, Writer writer) throws TaeEngineException {
        CompiledGroovy compiledGroovy = this.groovyEngine.getCompiledCode(codekey);
        if (compiledGroovy == null) {
            throw new CodeNotFoundException(codekey);
        }
        compiledGroovy.eval(ectx, writer);
    }

    public void evalGroovy(String codekey, TaeContext ectx, OutputStream os) throws TaeEngineException {
        CompiledGroovy compiledGroovy = this.groovyEngine.getCompiledCode(codekey);
        if (compiledGroovy == null) {
            throw new CodeNotFoundException(codekey);
        }
        compiledGroovy.eval(ectx, os);
    }

    /**
     * Returns the raw Groovy return value without conversion, unlike invokePhp, which turns its
     * result into a String.
     */
    public Object invokeGroovy(CodeUnit codeUnit, TaeContext ectx, String methodName, Object[] args)
            throws TaeEngineException {
        CompiledGroovy compiledGroovy = this.groovyEngine.getCompiledCode(codeUnit);
        Object groovyResult = compiledGroovy.invoke(ectx, methodName, args);
        return groovyResult;
    }

    /**
     * Wraps raw source in an in-memory CodeUnit keyed by fileName, with LRU policy and no md5. Its
     * execute method runs with the map as the only argument and a newly constructed TaeContext, so
     * no caller context reaches the script.
     */
    public Object invokeGroovy(String codeContent, String fileName, Map<String, Object> map)
            throws TaeEngineException {
        CodeUnit codeUnit = new CodeUnit(fileName, codeContent);
        CompiledGroovy compiledGroovy = this.groovyEngine.getCompiledCode(codeUnit);
        return compiledGroovy.invoke(new TaeContext(), "execute", new Object[] { map });
    }

    /**
     * Codekey form of invokeGroovy; a missing unit raises CodeNotFoundException before any call is
     * made.
     */
    public Object invokeGroovy(String codekey, TaeContext ectx, String methodName, Object[] args)
            throws TaeEngineException {
        CompiledGroovy compiledGroovy = this.groovyEngine.getCompiledCode(codekey);
        if (compiledGroovy == null) {
            throw new CodeNotFoundException(codekey);
        }
        Object groovyResult = compiledGroovy.invoke(ectx, methodName, args);
        return groovyResult;
    }

    /**
     * Velocity is offered here only as eval-to-String; streaming and invoke forms exist only for
     * PHP and Groovy.
     */
    public String evalVelocity(CodeUnit codeUnit, TaeContext ectx) throws TaeEngineException {
        CompiledVelocity compiledVelocity = this.velocityEngine.getCompiledCode(codeUnit);
        String result = compiledVelocity.eval(ectx);
        return result;
    }

    public String evalVelocity(String codekey, TaeContext ectx) throws TaeEngineException {
        CompiledVelocity compiledVelocity = this.velocityEngine.getCompiledCode(codekey);
        if (compiledVelocity == null) {
            throw new CodeNotFoundException(codekey);
        }
        String result = compiledVelocity.eval(ectx);
        return result;
    }

    /**
     * @return the groovyEngine
     */
    public TaeGroovyEngine getGroovyEngine() {
        return groovyEngine;
    }

    /**
     * @param groovyEngine
     *            the groovyEngine to set
     */
    public void setGroovyEngine(TaeGroovyEngine groovyEngine) {
        // The setters let the engines injected through @Resource be replaced after construction.
        this.groovyEngine = groovyEngine;
    }

    /**
     * @return the velocityEngine
     */
    public TaeVelocityEngine getVelocityEngine() {
        return velocityEngine;
    }

    /**
     * @param velocityEngine
     *            the velocityEngine to set
     */
    public void setVelocityEngine(TaeVelocityEngine velocityEngine) {
        this.velocityEngine = velocityEngine;
    }

    /**
     * @return the phpEngine
     */
    public TaePhpEngine getPhpEngine() {
        return phpEngine;
    }

    /**
     * @param phpEngine
     *            the phpEngine to set
     */
    public void setPhpEngine(TaePhpEngine phpEngine) {
        this.phpEngine = phpEngine;
    }

}
