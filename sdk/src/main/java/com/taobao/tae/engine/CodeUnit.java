/*
 * Describes one piece of script source handed to the engines: a key plus either a file on disk or
 * the source text held in memory. The file constructors and the content constructors each funnel
 * into one full constructor, which rejects a null key or source and nulls the fields of the other
 * kind, so exactly one of codeFile and codeContent is set. Short forms default to CachePolicy.LRU
 * and a null lastModified.
 */
package com.taobao.tae.engine;

import com.taobao.tae.engine.CodeCache.CachePolicy;

import java.io.File;

public class CodeUnit {
    /**
     * Key the unit was requested under; SchemaCodeProvider rebuilds units so that this keeps any
     * schema prefix.
     */
    public final String codekey;

    public final File codeFile;
    public final String codeFileEncoding;

    public final String codeContent;
    public final String codeMd5;

    public final CachePolicy cachePolicy;

    /**
     * Boxed so that null can mean not supplied; for file units CompiledCode then falls back to the
     * file's own timestamp.
     */
    public final Long lastModified;

    public CodeUnit(String codekey, File codeFile) {
        this(codekey, codeFile, null, CachePolicy.LRU, null);
    }

    public CodeUnit(String codekey, File codeFile, String encoding) {
        this(codekey, codeFile, encoding, CachePolicy.LRU, null);
    }

    public CodeUnit(String codekey, File codeFile, CachePolicy cachePolicy, Long lastModified) {
        this(codekey, codeFile, null, cachePolicy, lastModified);
    }

    public CodeUnit(String codekey, File codeFile, String encoding, CachePolicy cachePolicy, Long lastModified) {
        // Fails fast with both values in the message, so a missing key can be told apart from a
        // missing file.
        if (codekey == null || codeFile == null) {
            throw new NullPointerException("codekey:" + codekey + ", codeFile:" + codeFile);
        }
        this.codekey = codekey;
        this.codeFile = codeFile;
        this.codeContent = null;
        this.codeMd5 = null;

        this.cachePolicy = cachePolicy;

        this.lastModified = lastModified;

        this.codeFileEncoding = encoding;
    }

    public CodeUnit(String codekey, String codeContent) {
        this(codekey, codeContent, null, CachePolicy.LRU, null);
    }
    public CodeUnit(String codekey, String codeContent, Long lastModified) {
        this(codekey, codeContent, null, CachePolicy.LRU, lastModified);
    }
    public CodeUnit(String codekey, String codeContent, String codeMd5) {
        this(codekey, codeContent, codeMd5, CachePolicy.LRU, null);
    }
    public CodeUnit(String codekey, String codeContent, String codeMd5, Long lastModified) {
        this(codekey, codeContent, codeMd5, CachePolicy.LRU, lastModified);
    }

    /**
     * Content units may carry an md5, which CompiledCode compares between two in-memory sources;
     * file units never have one.
     */
    public CodeUnit(String codekey, String codeContent, String codeMd5, CachePolicy cachePolicy, Long lastModified) {
        if (codekey == null || codeContent == null) {
            throw new NullPointerException("codekey:" + codekey + ", codeContent:" + codeContent);
        }
        this.codekey = codekey;
        this.codeFile = null;
        this.codeFileEncoding = null;
        this.codeContent = codeContent;
        this.codeMd5 = codeMd5;

        this.cachePolicy = cachePolicy;

        this.lastModified = lastModified;
    }

    /**
     * Prints only the length of in-memory source, which keeps large scripts out of logs.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("CodeUnit{codekey:").append(this.codekey);
        if (this.codeFile != null) {
            sb.append(",codeFile:").append(this.codeFile);
        }
        if (this.codeContent != null) {
            sb.append(",codeContentLength:").append(this.codeContent.length());
        }
        sb.append(",codeMd5:").append(this.codeMd5).append("}");

        return sb.toString();
    }
}
