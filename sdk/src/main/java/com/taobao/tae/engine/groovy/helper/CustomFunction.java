/*
 * Exposes template helper functions as a map of Groovy closures keyed by name, each forwarding to
 * the matching instance method. Request data comes from a TaeContext stored per thread by init.
 * init must run on the thread that evaluates the template; otherwise the context-based helpers
 * return null. The helpers read request, response, session and request-parameter entries from the
 * context binding, compress CSS, and convert to and from JSON with Gson.
 */
package com.taobao.tae.engine.groovy.helper;

import com.google.gson.Gson;
import com.taobao.tae.common.context.TaeContext;
import com.yahoo.platform.yui.compressor.CssCompressor;

import groovy.lang.Closure;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

/**
 * 用户在模板定义的自定义方法
 * 
 */
@Service
public class CustomFunction {
    private static final Log logger = LogFactory.getLog(CustomFunction.class);

    /**
     * Built once in the constructor and shared by every thread using this service; only the
     * thread-local context differs per thread.
     */
    private Map<String, Object> functions;

    public Map<String, Object> getFunctions() {
        return functions;
    }

    /**
     * Each thread sees only the context it passed to init, and keeps it until init is called again
     * on that thread.
     */
    private ThreadLocal<TaeContext> taeContext = new ThreadLocal<TaeContext>();

    /**
     * Holds the same nine names that the constructor uses as keys in the functions map.
     */
    public static String[] functionNames = new String[] { "getvariable", "request", "response", "session", "compressjs",
            "compresscss", "jsondecode", "jsonencode", "getreqparam" };

    public CustomFunction() {
        functions = new HashMap<String, Object>();
        // Each closure has no owner; when it is called, Groovy dispatches to the doCall whose
        // parameters match the arguments.
        functions.put("getvariable", new Closure(null) {
            public Object doCall(String name) {
                return getvariable(name);
            }
        });
        functions.put("getreqparam", new Closure(null) {
            public Object doCall(String name) {
                return getreqparam(name);
            }
        });
        functions.put("request", new Closure(null) {
            public Object doCall() {
                return request();
            }
        });
        functions.put("response", new Closure(null) {
            public Object doCall() {
                return response();
            }
        });
        functions.put("session", new Closure(null) {
            public Object doCall() {
                return session();
            }
        });
        functions.put("compressjs", new Closure(null) {
            public Object doCall(String js) {
                return compressjs(js);
            }
        });
        functions.put("compresscss", new Closure(null) {
            public Object doCall(String js) {
                return compresscss(js);
            }
        });
        functions.put("jsondecode", new Closure(null) {
            // Takes two arguments from the template, the JSON text and the target class, e.g.
            // jsondecode(text, Map).
            public Object doCall(String json, Class<?> clazz) {
                return jsondecode(json, clazz);
            }
        });
        functions.put("jsonencode", new Closure(null) {
            public Object doCall(Object obj) {
                return jsonencode(obj);
            }
        });
    }

    public void init(TaeContext engineContext) {
        taeContext.set(engineContext);
    }

    public Object getvariable(String name) {

        if (taeContext.get() != null) {
            return taeContext.get().getBinding().get(name);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public Object getreqparam(String name) {
        if (taeContext.get() != null) {
            // The "_REQUESTS" binding entry is read as a map from parameter names to values; an
            // absent or empty map, or an unknown name, yields null.
            Map<String, Object> reqParams = (Map<String, Object>) taeContext.get().getBinding().get("_REQUESTS");
            if (reqParams != null && reqParams.size() > 0) {
                return reqParams.get(name);
            }
        }
        return null;
    }

    public HttpServletRequest request() {
        if (taeContext.get() != null) {
            return (HttpServletRequest) taeContext.get().getBinding().get("_REQUEST");
        }
        return null;
    }

    public HttpServletResponse response() {
        if (taeContext.get() != null) {
            return (HttpServletResponse) taeContext.get().getBinding().get("_RESPONSE");
        }
        return null;
    }

    public HttpSession session() {
        if (taeContext.get() != null) {
            return (HttpSession) taeContext.get().getBinding().get("_SESSION");
        }
        return null;
    }

    public String compressjs(String js) {
        return js;
    }

    public String compresscss(String css) {
        // -1 tells the YUI compressor not to insert line breaks into the output.
        int linebreakpos = -1;
        Reader in = new StringReader(css);
        StringWriter sw = new StringWriter();
        try {
            CssCompressor cssCompressor = new CssCompressor(in);
            cssCompressor.compress(sw, linebreakpos);
            return sw.toString();
        } catch (IOException e) {
            // On an IOException only the message is logged, and the input is returned
            // uncompressed.
            logger.error(e.getMessage());
        }
        return css;
    }

    public Object jsondecode(String json, Class<?> clazz) {
        // A new Gson per call; the result is an instance of clazz built from the JSON text.
        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }

    public String jsonencode(Object jsonObj) {
        Gson gson = new Gson();
        return gson.toJson(jsonObj);
    }
}
