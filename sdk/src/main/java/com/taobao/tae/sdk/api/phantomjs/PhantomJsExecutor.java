/*
 * At class load, relocates the "/phantomjs/" classpath resource into the Java temp directory,
 * finds the phantomjs program under its bin folder and makes sure it is marked executable.
 * Instances then run that program with caller-supplied arguments and send its output to a stream.
 * All state is static and set up once, and any setup IOException makes the class unusable.
 */
package com.taobao.tae.sdk.api.phantomjs;

import com.taobao.commons.io.resource.URLResourceRelocator;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.lang.ProcessExecutor;
import com.taobao.tae.sdk.api.util.FileSystemUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.annotation.Nonnull;

import org.apache.commons.lang.SystemUtils;

public class PhantomJsExecutor {
    private static final String PHANTOM_JS_NAME = "phantomjs";

    private static final String PHANTOM_JS_RESOURCE_PATH = "/phantomjs/";

    private static final String PHANTOM_JS_BIN_ROOT_RESOURCE_PATH = "/phantomjs/bin/";

    /**
     * The Java temporary directory the PhantomJS resources are relocated to.
     */
    private static final File destination = SystemUtils.getJavaIoTmpDir();

    /**
     * java.io.File resolves the child path against the parent even with its leading slash, so this
     * points into the temp directory.
     */
    private static final File PHANTOM_JS_BIN_ROOT_DIRECTORY = new File(destination, PHANTOM_JS_BIN_ROOT_RESOURCE_PATH);

    private static final File phantomJsExecutiveFile;

    private static final File phantomJsRootDirectory;

    static {
        try {
            URL phantomjsURL = ClassLoaderUtil.getResource(PHANTOM_JS_RESOURCE_PATH);
            URLResourceRelocator urlResourceRelocator = new URLResourceRelocator(phantomjsURL, destination);
            phantomJsRootDirectory = urlResourceRelocator.execute();

            phantomJsExecutiveFile = FileSystemUtil.findProgramFile(PHANTOM_JS_BIN_ROOT_DIRECTORY, PHANTOM_JS_NAME);

            if (!phantomJsExecutiveFile.canExecute()) {
                // The return value of setExecutable is ignored. If it fails, the later process
                // start is what fails.
                phantomJsExecutiveFile.setExecutable(true);
            }

        } catch (IOException e) {
            // Throwing an Error from the static initializer makes later uses of the class fail
            // with NoClassDefFoundError.
            throw new Error(e);
        }
    }

    @Nonnull
    public static File getPhantomJsRootDirectory() {
        return phantomJsRootDirectory;
    }

    public void execute(OutputStream outputStream, String... arguments) throws IOException {

        // If the program file has disappeared, the call returns silently and writes nothing to the
        // stream.
        if (phantomJsExecutiveFile.exists()) {
            ProcessExecutor processExecutor = new ProcessExecutor(phantomJsExecutiveFile.getPath(), arguments);
            processExecutor.execute(outputStream);
        }
    }
    
}
