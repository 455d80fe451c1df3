/*
 * Turns a CodeUnit into a parsed Quercus page wrapped in CompiledPhp, using the Quercus instance
 * from PhpEngineInitializer. The CodeEngine base calls compile. The getCompiledCode overrides
 * return the base result narrowed to CompiledPhp, so callers get the PHP type without casting.
 */
package com.taobao.tae.engine.php;

import com.taobao.com.caucho.quercus.ext.TaobaoQuercus;

import com.caucho.quercus.QuercusContext;
import com.caucho.quercus.env.Value;
import com.caucho.quercus.page.QuercusPage;
import com.caucho.vfs.FilePath;
import com.caucho.vfs.Vfs;
import com.taobao.tae.engine.CodeEngine;
import com.taobao.tae.engine.CodeUnit;
import com.taobao.tae.engine.CompiledCode;
import com.taobao.tae.engine.TaeEngineException;

import java.io.IOException;
import java.io.StringReader;

import org.springframework.stereotype.Component;

/**
 * 描述:Quercus实现的PHP脚本引擎
 */
@Component("taePhpEngine")
public class TaePhpEngine extends CodeEngine<QuercusPage, Value> {

    /**
     * codeFile takes precedence and is parsed with codeFileEncoding. Otherwise codeContent is
     * parsed and must not be null, because StringReader rejects null. Read failures are rethrown
     * as TaeEngineException.
     */
    @Override
    protected CompiledCode<QuercusPage, Value> compile(CodeUnit codeUnit) throws TaeEngineException {
        // 读取后端代码
        try {
            QuercusPage phpPage;
            if (codeUnit.codeFile != null) {
                // The cast to TaobaoQuercus gives access to the parse overload that takes a file
                // encoding.
                TaobaoQuercus quercus = (TaobaoQuercus) PhpEngineInitializer.getQuercus();
                phpPage = quercus.parse(new FilePath(codeUnit.codeFile.getAbsolutePath()), codeUnit.codeFileEncoding);
            } else {
                // Inline source is already a Java String, so no encoding is passed; it is read
                // from memory through a Vfs stream.
                phpPage = PhpEngineInitializer.getQuercus().parse(Vfs.openRead(new StringReader(codeUnit.codeContent)));
            }
            return new CompiledPhp(codeUnit, phpPage);
        } catch (IOException e) {
            throw new TaeEngineException(e);
        }
    }

    @Override
    public CompiledPhp getCompiledCode(CodeUnit codeUnit) throws TaeEngineException {
        // This cast holds because compile returns a CompiledPhp for every unit this engine builds.
        return (CompiledPhp) super.getCompiledCode(codeUnit);
    }

    @Override
    public CompiledPhp getCompiledCode(String codekey) throws TaeEngineException {
        return (CompiledPhp) super.getCompiledCode(codekey);
    }
}
