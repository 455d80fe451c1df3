/*
 * Walks a directory tree and records an error for each regular file whose first three bytes read
 * "CWS" or "FWS". doValidate hands the directory to the recursive validateFlash, which skips
 * dot-named entries, descends into every other non-file entry, and asks isFlashFile about each
 * file; a match yields minor code 4 and an open, read or close failure yields minor code 3, both
 * under major code 150.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.ValidationResults;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

/**
 * 
 * flash验证器 <br/>
 * 
 * 
 * 
 */
public class FlashFilterValidator extends AbstractSDKValidator<File> {

    /**
     * The constructor is private, so this shared instance is the only one.
     */
    public final static FlashFilterValidator INSTANCE = new FlashFilterValidator();
    private static final int majorErrorCode = 150;

    private FlashFilterValidator() {

    }

    @Override
    protected void doValidate(File dir, Map<String, Object> contextArgs,
            ValidationResults<String> results) throws NullPointerException,
            IllegalArgumentException, RuntimeException {
        validateFlash(dir, contextArgs, results);
    }

    /**
     * 
     * 验证当前目录下所有文件，不允许出现flash文件<br/>
     * 
     * 
     * @param dir
     * @param results
     */
    private void validateFlash(File dir, Map<String, Object> contextArgs,
            ValidationResults<String> results) {
        File[] files = dir.listFiles();
        for (File file : files) {
            // 过滤掉隐藏文件
            if (file.getName() == null || file.getName().startsWith(".")) {
                // A dot-named directory is skipped too, so nothing beneath it is checked.
                continue;
            }

            if (file.isFile()) {
                try {
                    // 判断文件是否为flash文件
                    boolean isFlash = isFlashFile(file);
                    if (isFlash) {
                        // 添加对应的错误信息进入到result当中
                        this.addErrorResult(results, majorErrorCode, 4, file
                                .getName());
                    }
                } catch (Exception e) {
                    // Code 3 is recorded when the file cannot be opened, read or closed.
                    this.addErrorResult(results, majorErrorCode, 3, file
                            .getName());
                }
            } else {
                // 发现子目录迭代验证对应的文件情况
                validateFlash(file, contextArgs, results);
            }
        }
    }

    /**
     * 
     * 判断输入文件是否为Flash文件<br/>
     * 
     * 
     * @param file
     * @return
     * @throws Exception
     */
    public boolean isFlashFile(File file) throws Exception {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] b = new byte[3];
            // A file shorter than three bytes leaves the unread slots at zero, so a two-byte file
            // "CW" fails the 'S' test and is not flagged; an empty file likewise returns false.
            fis.read(b, 0, b.length);
            // flash文件判断 头文件有CWS或FWS
            if ((b[0] == 'C' || b[0] == 'F') && (b[1] == 'W') && (b[2] == 'S')) {
                return true;
            }

        } catch (Exception e) {
            logger.error("error in validate the file is flash:", e);
            // Rethrown so that validateFlash catches it and records minor code 3 for this file.
            throw e;

        } finally {
            if (fis != null) {
                fis.close();
            }
        }

        // 文件头不匹配时，视为不是flash文件
        return false;
    }

}
