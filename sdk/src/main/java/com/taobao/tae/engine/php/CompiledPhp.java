/*
 * Runs a compiled Quercus PHP page for one request. It either renders the page to a writer or
 * stream, or calls one PHP function or method after the page's top-level code has run. Each call
 * builds a fresh Env through PhpEnvHelper and initializes it with the context, the source file and
 * the optional include interceptor. It then executes the page and closes the Env in finally. PHP
 * die and exit count as normal completion and flush buffered output; other failures are wrapped in
 * TaePhpEngineException together with the Env.
 */
package com.taobao.tae.engine.php;

import com.caucho.quercus.QuercusDieException;
import com.caucho.quercus.QuercusExitException;
import com.caucho.quercus.env.Env;
import com.caucho.quercus.env.QuercusClass;
import com.caucho.quercus.env.StringBuilderValue;
import com.caucho.quercus.env.Value;
import com.caucho.quercus.page.QuercusPage;
import com.taobao.com.caucho.quercus.ext.TaobaoEnv;
import com.taobao.com.caucho.quercus.ext.WriteStreamAdapter;
import com.taobao.tae.common.context.TaeContext;
import com.taobao.tae.common.util.FileUtil;
import com.taobao.tae.engine.CodeUnit;
import com.taobao.tae.engine.CompiledCode;
import com.taobao.tae.engine.TaeEngineException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.UndeclaredThrowableException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompiledPhp extends CompiledCode<QuercusPage, Value> {
    private static final Log log = LogFactory.getLog(CompiledCode.class);

    /**
     * Passed to every initEnv call; stays null unless set, and must be set before eval or invoke
     * for it to apply.
     */
    private PhpIncludeInterceptor phpIncludeInterceptor = null;

    public CompiledPhp(CodeUnit codeUnit, QuercusPage phpPage) {
        super(codeUnit, phpPage);
    }

    public QuercusPage getQuercusPage() {
        return compiledObject;
    }

    /**
     * @see com.taobao.tae.engine.CompiledCode#eval(com.taobao.tae.common.context.TaeContext,
     *      java.io.Writer)
     */
    @Override
    public void eval(TaeContext ectx, Writer writer) {
        ectx.dotTime("evalPhp.begin." + codeKey);
        QuercusPage phpPage = compiledObject;
        File phpFile = codeFile;
        // Created outside the try, so a failure while creating the Env is not wrapped and skips
        // the finally block.
        Env env = PhpEnvHelper.createEnv(ectx, phpPage, writer);
        try {
            PhpEnvHelper.initEnv(ectx, env, phpFile, phpIncludeInterceptor);
            phpPage.executeTop(env);
            // Flushed before finally closes the Env, so buffered output reaches the writer.
            env.getOut().flush();
        } catch (QuercusDieException e) {
            // Normal quit
            log.info("", e);
            flush(env, "die");
        } catch (QuercusExitException e) {
            // Normal exit
            log.debug("", e);
            flush(env, "exit");
        } catch (UndeclaredThrowableException e) {
            // Unwraps the checked exception carried by an UndeclaredThrowableException, so the
            // engine error reports the real cause.
            throw new TaePhpEngineException(e.getUndeclaredThrowable(), env);
        } catch (Exception e) {
            throw new TaePhpEngineException(e, env);
        } finally {
            if (env != null) {
                env.close();
            }
            ectx.dotTime("evalPhp.end");
            if (env instanceof TaobaoEnv) {
                log.debug("Total php method called:" + ((TaobaoEnv) env).getMethodCallTotal());
            }
        }
    }

    /**
     * Used after die or exit; a flush IOException becomes a TaeEngineException whose message is
     * "die" or "exit".
     */
    private void flush(Env env, String msg) {
        try {
            env.getOut().flush();
        } catch (IOException e) {
            throw new TaeEngineException(msg, e);
        }
    }

    @Override
    public Value invoke(TaeContext ectx, String methodName, Object[] args) {
        ectx.dotTime("invokePhp.begin." + codeKey);
        QuercusPage phpPage = compiledObject;
        File phpFile = codeFile;

        // Uses the createEnv overload without a writer, since only the return value of the call is
        // wanted.
        Env env = PhpEnvHelper.createEnv(ectx, phpPage);
        try {
            PhpEnvHelper.initEnv(ectx, env, phpFile, phpIncludeInterceptor);
            // Top-level code runs first so that the functions and classes the page declares exist
            // before the lookup.
            phpPage.executeTop(env);
            // The class name is the file name without its suffix. For Foo.php, a declared class
            // Foo is instantiated and methodName is called on it; otherwise methodName is called
            // as a global function.
            return callMethod(env, FileUtil.nameWithoutSuffix(phpFile), methodName, args);
        } catch (UndeclaredThrowableException e) {
            throw new TaePhpEngineException(e.getUndeclaredThrowable(), env);
        } catch (Exception e) {
            throw new TaePhpEngineException(e, env);
        } finally {
            if (env != null) {
                env.close();
            }
            ectx.dotTime("invokePhp.end");
            if (env instanceof TaobaoEnv) {
                log.debug("Total php method called:" + ((TaobaoEnv) env).getMethodCallTotal());
            }
        }
    }

    private Value callMethod(Env env, String className, String methodName, Object[] args) {
        // findClassDef checks for a declaration and findClass resolves it; a declared class that
        // cannot be resolved raises a RuntimeException wrapping ClassNotFoundException.
        if (className != null && env.findClassDef(className) != null) {
            QuercusClass clazz = env.findClass(className);
            if (clazz == null) {
                throw new RuntimeException(new ClassNotFoundException("PHP:" + className));
            }
            // A new instance is built with no constructor arguments on every invoke.
            Value objValue = clazz.callNew(env, new Value[] {});
            return invokeMethod(objValue, env, methodName, args);
        }
        String fxName = methodName;
        Value[] values = toValueArray(env, args);
        return env.call(env.createString(fxName), values);
    }

    /**
     * A PHP Value passes through unchanged; anything else, null included, is wrapped with
     * wrapJava.
     */
    public static Value toValue(Env env, Object obj) {
        if (obj == null) {
            return env.wrapJava(obj);
        } else if (obj instanceof Value) {
            return (Value) obj;
        }
        return env.wrapJava(obj);
    }

    private static Value[] toValueArray(Env env, Object[] args) {
        Value[] values = null;
        // Null or empty args yield a zero-length array, so PHP calls never receive a null argument
        // list.
        if (args != null && args.length > 0) {
            values = new Value[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = toValue(env, args[i]);
            }
        } else {
            values = new Value[0];
        }
        return values;
    }

    /**
     * callMethod passes its Object[] straight into the varargs, so the arguments are spread rather
     * than nested in a one-element array.
     */
    private final Value invokeMethod(Value wrapped, Env env, String name, Object... args) {
        Value[] values = toValueArray(env, args);
        return wrapped.callMethod(env, new StringBuilderValue(name), values);
    }

    @Override
    public byte[] eval2bytes(TaeContext ectx) throws TaeEngineException {
        // Buffers the whole rendered output in memory and delegates with a null charset.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        eval(ectx, out);
        return out.toByteArray();
    }

    @Override
    public void eval(TaeContext ectx, OutputStream out) throws TaeEngineException {
        eval(ectx, out, null);
    }

    @Override
    public void eval(TaeContext ectx, OutputStream out, String charset) throws TaeEngineException {
        ectx.dotTime("evalPhp2.begin." + codeKey);
        QuercusPage phpPage = compiledObject;
        File phpFile = codeFile;
        // The adapter lets the Env write PHP text into the byte stream using the given charset.
        WriteStreamAdapter adapter = new WriteStreamAdapter(out, charset);
        Env env = PhpEnvHelper.createEnv(ectx, phpPage, adapter);
        try {
            PhpEnvHelper.initEnv(ectx, env, phpFile, phpIncludeInterceptor);
            phpPage.executeTop(env);
            env.getOut().flush();
        } catch (QuercusDieException e) {
            // Normal quit
            log.info("", e);
            // die and exit end the script early; flushing keeps the output produced before them.
            flush(env, "die");
        } catch (QuercusExitException e) {
            // Normal exit
            log.debug("", e);
            flush(env, "exit");
        } catch (UndeclaredThrowableException e) {
            throw new TaePhpEngineException(e.getUndeclaredThrowable(), env);
        } catch (Exception e) {
            throw new TaePhpEngineException(e, env);
        } finally {
            if (env != null) {
                env.close();
            }
            ectx.dotTime("evalPhp2.end");
            if (env instanceof TaobaoEnv) {
                log.debug("Total php method called:" + ((TaobaoEnv) env).getMethodCallTotal());
            }
        }
    }

    public void setPhpIncludeInterceptor(PhpIncludeInterceptor phpIncludeInterceptor) {
        this.phpIncludeInterceptor = phpIncludeInterceptor;
    }

}
