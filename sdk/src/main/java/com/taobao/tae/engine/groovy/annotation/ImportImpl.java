/*
 * Injects other compiled Groovy code into a Groovy object as properties, driven by the Import
 * annotation on the object's class. onClass splits codekey and bindto on commas and pairs the
 * entries by position. It looks each key up through the engine and sets the compiled object on the
 * property named by the matching bindto entry. A missing code unit or an engine failure is logged
 * for that key and the remaining keys still run.
 */
package com.taobao.tae.engine.groovy.annotation;

import com.taobao.tae.engine.TaeEngineException;
import com.taobao.tae.engine.groovy.CompiledGroovy;
import com.taobao.tae.engine.groovy.Import;
import com.taobao.tae.engine.groovy.TaeGroovyEngine;

import groovy.lang.GroovyObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;

/**
 * 用于包含代码，可以设置在groovy类中或者方法中
 * 
 */
@Component
public class ImportImpl {
    private static final Log log = LogFactory.getLog(TaeGroovyEngine.class);

    public static void onMethod(Object object, String methodName, Object[] arguments) {
    }

    public static void onClass(TaeGroovyEngine engine, GroovyObject object) {
        Import include = object.getClass().getAnnotation(Import.class);
        if (include != null) {
            // Entries pair by index and are not trimmed: codekey "a,b" with bindto "x,y" binds a
            // to x and b to y, while "a, b" looks up the key " b".
            String[] codekeys = include.codekey().split(",");
            String[] bindtos = include.bindto().split(",");
            if (codekeys.length != bindtos.length) {
                throw new IllegalArgumentException("count of codekey and bindto not match");
            }
            for (int i = 0; i < codekeys.length; i++) {
                String codekey = codekeys[i];
                String bindto = bindtos[i];
                try {
                    CompiledGroovy importedGroovy = engine.getCompiledCode(codekey);
                    if (importedGroovy != null) {
                        // A blank bindto entry, as in "x, ,z", still loads its code but binds
                        // nothing; a non-blank entry is used untrimmed as the property name.
                        if (bindto.trim().length() > 0) {
                            object.setProperty(bindto, importedGroovy.getCompiledObject());
                        }
                    } else {
                        log.error("No include found. codekey:" + codekey);
                    }
                } catch (TaeEngineException e) {
                    log.error("Execute Import failed. codekey:" + codekey, e);
                }
            }
        }
    }

}
