/*
 * Provides one stateless Callback that PhpEnvHelper.createEnv registers through
 * env.setErrorHandler with its errormask, and only when the system env is online, predeploy or
 * daily. Quercus then calls the five-argument call for each error covered by the mask. The
 * exception it throws ends the script. No other Callback method is meant to be reached.
 */
package com.taobao.tae.engine.php;

import com.caucho.quercus.QuercusErrorException;
import com.caucho.quercus.env.Callback;
import com.caucho.quercus.env.Env;
import com.caucho.quercus.env.Value;
import com.caucho.quercus.program.Arg;

/**
 * Installed in fail-fast environments. It turns each reported PHP error into a
 * QuercusErrorException reading "file:line: message".
 */
public class QuercusFailFastErrorHandler extends Callback {
    private static final long serialVersionUID = 1L;

    /**
     * A single shared instance serves every fail-fast env. The handler has no instance fields, so
     * sharing it carries no per-request state.
     */
    public static final QuercusFailFastErrorHandler instance = new QuercusFailFastErrorHandler();

    @Override
    public String getCallbackName() {
        // A fixed label for this callback, set as a literal rather than taken from the class name.
        return "QuercusFastFailErrorHandler";
    }

    @Override
    public Value call(Env env, Value mask, Value msg, Value fileNameV, Value lineV, Value context) {
        throw new QuercusErrorException(fileNameV + ":" + lineV + ": " + msg);
    }

    /**
     * Only the five-argument error call is expected; every other callback entry point throws.
     */
    @Override
    public Value call(Env env, Value[] args) {
        throw new IllegalStateException("Should not happen.");
    }

    @Override
    public boolean isValid(Env env) {
        throw new IllegalStateException("Should not happen.");
    }

    @Override
    public boolean isInternal(Env env) {
        throw new IllegalStateException("Should not happen.");
    }

    @Override
    public String getDeclFileName(Env env) {
        throw new IllegalStateException("Should not happen.");
    }

    @Override
    public int getDeclStartLine(Env env) {
        throw new IllegalStateException("Should not happen.");
    }

    @Override
    public int getDeclEndLine(Env env) {
        throw new IllegalStateException("Should not happen.");
    }

    @Override
    public String getDeclComment(Env env) {
        throw new IllegalStateException("Should not happen.");
    }

    @Override
    public boolean isReturnsReference(Env env) {
        throw new IllegalStateException("Should not happen.");
    }

    @Override
    public Arg[] getArgs(Env env) {
        throw new IllegalStateException("Should not happen.");
    }
}
