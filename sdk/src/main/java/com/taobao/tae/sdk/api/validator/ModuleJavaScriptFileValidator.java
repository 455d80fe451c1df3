/*
 * Validates the JavaScript of modules that FileSystemUtil identifies as using JavaScript; all
 * other modules are skipped. Every error uses major code 130 and the directory name as the module
 * ID. It reports too many .js files in the folder (28), a main script over the configured byte
 * size (27), a blank script (45), a script whose secured form does not report success (29), and
 * read failures (30). The main script is read once here to test for blank content, and again
 * inside validateJavaScriptFileContent.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.util.scanner.FileScanner;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.JavaScriptUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * 模块JavaScript出错校验器。
 */
public class ModuleJavaScriptFileValidator extends AbstractSDKValidator<File>{
    private static final int majorErrorCode=130;
    /**
     * Shared across calls; it supplies the number passed to getSecureJavaScriptContent.
     */
    private static final Random random=new Random();

    public static final ModuleJavaScriptFileValidator INSTANCE=new ModuleJavaScriptFileValidator();

    /**
     *  JS模板节点类型测试的用户访问TOKEN上下文名称。
     */
    public static final String JS_TEST_USER_TOKEN_CONTEXT_NAME="js.test.user.token.key";

    /**
     *  JS模板节点类型测试的用户访问TOKEN上下文值。
     */
    public static final String JS_TEST_USER_TOKEN_VALUE="js.test.user.token.value";

    private ModuleJavaScriptFileValidator() {
    }

    @Override
    protected void doValidate(final File moduleDirectory,
            final Map<String, Object> context,
            final ValidationResults<String> results)
                    throws NullPointerException, IllegalArgumentException,
                    RuntimeException {

        if (!FileSystemUtil.isJavaScriptedModule(moduleDirectory)) {
            return;
        }

        String moduleID = moduleDirectory.getName();
        File moduleJavaScriptFile = FileSystemUtil.moduleJavaScriptFile(moduleDirectory);
        // The count and size checks run before the file is read, so they and a content error can
        // all be reported.
        validateJavaScriptFileNumber(moduleDirectory, results);
        validateJavaScriptFileSize(moduleID, moduleJavaScriptFile, results);
        try {
            String rawJavaScriptContent=FileUtils.readFileToString(moduleJavaScriptFile,SystemUtils.FILE_ENCODING);
            // Blank content gets code 45 and skips the content check.
            if(StringUtils.isBlank(rawJavaScriptContent)){
                results.add(newErrorResult(45,moduleID));
            } else {
                validateJavaScriptFileContent(moduleID, moduleJavaScriptFile, results);
            }
        } catch (final IOException e) {
            // A read failure here adds code 30; a failure of the second read inside
            // validateJavaScriptFileContent adds its own code 30 result.
            results.add(newErrorResult(30,moduleID));
        }
        return;
    }

    /**
     * 校验模块JavaScript文件内容。
     *
     * @param moduleID
     * @param moduleJavaScriptFile
     * @param results
     */
    protected void validateJavaScriptFileContent(final String moduleID,
            final File moduleJavaScriptFile,
            final ValidationResults<String> results) {
        String rawJavaScriptContent=null;
        try {
            rawJavaScriptContent = FileUtils.readFileToString(moduleJavaScriptFile,SystemUtils.FILE_ENCODING);
            // The random integer is made non-negative with Math.abs before being passed as the
            // second argument.
            String securedJavaScriptContent=JavaScriptUtil.getSecureJavaScriptContent(rawJavaScriptContent,
                    Math.abs(random.nextInt()));
            if(StringUtils.isNotBlank(securedJavaScriptContent)){
                securedJavaScriptContent=securedJavaScriptContent.trim();
            }
            // Success is recognized only when the trimmed output starts with "code:0-". Any other
            // output, including null, adds code 29, because the lang3 startsWith returns false for
            // a null input.
            if(!StringUtils.startsWith(securedJavaScriptContent, "code:0-")){
                results.add(newErrorResult(29, moduleID));
            }
        } catch (final IOException e) {
            results.add(newErrorResult(30, moduleID));
        }
    }

    private ValidationResult<String> newErrorResult(int minorErrorCode, Object...arguments){
        return ValidatorUtil
                .newErrorResult(majorErrorCode, minorErrorCode, arguments);
    }

    /**
     * 校验模块JavaScript文件个数不能大于{@link Configs#getModuleJavaScriptFileMaxNumber() 最大允许的JavaScript个数}。
     *
     * @param moduleDirectory
     * @param results
     */
    protected void validateJavaScriptFileNumber(final File moduleDirectory,
            final ValidationResults<String> results) {
        String moduleID = moduleDirectory.getName();
        FileScanner fileScanner = FileScanner.getSingleton();
        Set<File> jsFiles = fileScanner.scan(moduleDirectory, new SuffixFileFilter(".js"), true);
        int actualFileSize = jsFiles.size();
        int maxFileSize = Configs.getModuleJavaScriptFileMaxNumber();
        // The test is strictly greater, so a count equal to the maximum passes. Example: with a
        // maximum of 3, four .js files give code 28 with 4 and 3.
        if(actualFileSize > maxFileSize){
            results.add(
                    ValidatorUtil.newErrorResult(majorErrorCode, 28, moduleID, actualFileSize, maxFileSize)
                    );
        }
    }
    /**
     * 校验模块JavaScript文件大小不能大于{@link Configs#getModuleJavaScriptFileMaxSpace() 最大允许的JavaScript文件大小}.
     *
     * @param moduleID
     * @param moduleJavaScriptFile
     * @param results
     */
    protected void validateJavaScriptFileSize(final String moduleID,
            final File moduleJavaScriptFile,
            final ValidationResults<String> results) {

        // File.length() returns 0 for a file that does not exist, so a missing script passes this
        // check.
        long fileSize = moduleJavaScriptFile.length();
        long maxSize = Configs.getModuleJavaScriptFileMaxSpace();
        if(fileSize>maxSize){
            // Example: a 20480-byte file with a limit of 10240 reports 20.0 KB actual against 10
            // KB allowed. The limit uses integer division, so a 10000-byte limit is shown as 9.
            double actualSizeInKB=fileSize/1024.0;
            results.add(
                    ValidatorUtil.newErrorResult(majorErrorCode, 27, moduleID, actualSizeInKB, maxSize / 1024)
                    );
        }
    }
}
