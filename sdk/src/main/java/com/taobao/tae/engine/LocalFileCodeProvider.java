/*
 * Resolves a codekey as a path under a configured root directory and returns it as a file-backed
 * unit, so change detection goes by the file's timestamp.
 */
package com.taobao.tae.engine;

import java.io.File;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;

@Component(value = "localFileCodeProvider")
public class LocalFileCodeProvider implements CodeProvider {
    private static final Log logger = LogFactory.getLog(LocalFileCodeProvider.class);

    protected File fileRoot;

    @Override
    public CodeUnit fetchCode(String codekey) {
        // 从文件系统中获取
        if (this.fileRoot == null) {
            return null;
        }
        File file = new File(this.fileRoot, codekey);

        if (!file.exists()) {
            logger.warn("file:" + codekey + " not found in path:" + this.fileRoot);
            return null;
        }
        CodeUnit codeUnit = new CodeUnit(codekey, file);
        return codeUnit;
    }

    @Resource(name = "localFilePath")
    public void setFileRoot(String fileRoot) {
        this.fileRoot = new File(fileRoot);
    }

    @Override
    public boolean isModified(String codekey, long lastModified, String md5) {
        File file = new File(this.fileRoot, codekey);
        // A deleted file counts as modified, and so does any timestamp difference, earlier or
        // later.
        if (!file.exists()) {
            return true;
        }
        return file.lastModified() != lastModified;
    }

}
