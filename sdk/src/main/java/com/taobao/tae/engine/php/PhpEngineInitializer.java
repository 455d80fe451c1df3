/*
 * Builds one Quercus context when the class is first loaded and shares it through getQuercus. The
 * context uses Unicode semantics and reads scripts as GBK.
 */
package com.taobao.tae.engine.php;

import com.caucho.quercus.QuercusContext;
import com.taobao.com.caucho.quercus.ext.TaobaoQuercus;

/**
 * 初始化 quercus 实例
 * 
 */
public class PhpEngineInitializer {
    public static final String DEFAULT_ENCODING = "GBK";

    private static QuercusContext quercus;
    static {
        init();
    }

    static QuercusContext getQuercus() {
        return quercus;
    }

    private static QuercusContext init() {
        quercus = new TaobaoQuercus();
        quercus.setUnicodeSemantics(true);
        quercus.setScriptEncoding(DEFAULT_ENCODING);
        // init must come before start.
        quercus.init();
        quercus.start();
        return quercus;
    }

}
