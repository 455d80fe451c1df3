package com.taobao.tae.sdk.api.web;

import static com.taobao.tae.sdk.api.constants.HttpHeaderConstants.Request.IF_MODIFIED_SINCE;
import static com.taobao.tae.sdk.api.constants.HttpHeaderConstants.Request.IF_NONE_MATCH;
import static com.taobao.tae.sdk.api.constants.HttpHeaderConstants.Response.CACHE_CONTROL;
import static com.taobao.tae.sdk.api.constants.HttpHeaderConstants.Response.DATE;
import static com.taobao.tae.sdk.api.constants.HttpHeaderConstants.Response.EXPIRES;
import static com.taobao.tae.sdk.api.constants.HttpHeaderConstants.Response.E_TAG;
import static com.taobao.tae.sdk.api.constants.HttpHeaderConstants.Response.LAST_MODIFIED;

import com.taobao.commons.annotation.state.Stateless;
import com.taobao.tae.sdk.api.util.HttpUtil;
import com.taobao.tae.sdk.api.util.ResourceFile;
import com.taobao.tae.sdk.api.util.ResourceFilesCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.concurrent.ThreadSafe;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * 
 * 
 * Servlet
 * 
 */
@ThreadSafe
@Stateless
public class ResourceFileServletModule {

    /**
     * Root directory that request URIs are resolved against. Nothing outside it is served.
     */
    protected final String contextAbsolutePath;

    public ResourceFileServletModule(String contextAbsolutePath) {
        this.contextAbsolutePath = contextAbsolutePath;
    }

    /**
     * Resolve the If Not Match Request Header
     * 
     * @param fileID
     * @param request
     * @param response
     */
    protected boolean resolveIfNotMatchRequestHeader(String fileID, HttpServletRequest request,
            HttpServletResponse response) {
        boolean isNotModified = false;
        String ifNoneMatch = request.getHeader(IF_NONE_MATCH);
        // Exact, unquoted string comparison with the ID sent as ETag. A missing header gives null,
        // which never matches.
        if (fileID.equals(ifNoneMatch)) {
            isNotModified = true;
            response.setStatus(304);
        }
        return isNotModified;
    }

    /**
     * Resolve the If Modified Since Request Header
     * 
     * @param isModified
     * @param lastModifiedInUTC
     * @param request
     * @param response
     */
    protected boolean resolveIfModifiedSinceRequestHeader(boolean isModified, long lastModifiedInUTC,
            HttpServletRequest request, HttpServletResponse response) {
        // getDateHeader returns -1 when the header is absent. The difference is then large and the
        // response is not a 304.
        long ifModifiedSinceTime = request.getDateHeader(IF_MODIFIED_SINCE);
        long difference = lastModifiedInUTC - ifModifiedSinceTime;
        // HTTP dates carry whole seconds, hence the tolerance under 1000 ms. Example: a file at
        // 10:00:00.750 against a header of 10:00:00 differs by 750 ms, giving 304. A header later
        // than the file also gives 304.
        boolean isNotModified = (!isModified && difference < 1000);
        if (isNotModified) {
            response.setStatus(304);
        }
        return isNotModified;
    }

    /**
     * Serve the specified file.
     * 
     * @param sourceFile
     * @param request
     * @param response
     * @throws IOException
     * @throws ServletException
     */
    public void service(File sourceFile, HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServletException {
        // Firstly, resolves the source file is exists or not.
        if (!sourceFile.exists()) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // Add to cache or get from cache
        ResourceFile<byte[]> resourceFile = ResourceFilesCache.add(sourceFile);
        // Setting headers
        long lastModifiedInUTC = HttpUtil.getTimeInUTC(sourceFile.lastModified());
        // Resolve the resource is not modified or not
        boolean isModified = resourceFile.isModified();
        // ETag ID
        String fileID = isModified ? resourceFile.regenerateID() : resourceFile.getId();
        // Headers are set before the conditional checks so a 304 response carries them too.
        setResourceResponseHeaders(fileID, lastModifiedInUTC, response);
        // Resolve the If-None-Match header
        if (resolveIfNotMatchRequestHeader(fileID, request, response)) { // Not
                                                                         // Modified
            return;
        }
        // Resolve the If-Modified-Since header
        if (resolveIfModifiedSinceRequestHeader(isModified, lastModifiedInUTC, request, response)) { // Not
                                                                                                     // Modified
            return;
        }
        // Get the resource as bytes
        byte[] bytes = ResourceFilesCache.read(resourceFile);
        InputStream resourceInputStream = null;
        try {
            resourceInputStream = new ByteArrayInputStream(bytes);
            ServletOutputStream servletOutputStream = response.getOutputStream();
            IOUtils.copy(resourceInputStream, servletOutputStream);
        } finally {
            IOUtils.closeQuietly(resourceInputStream);
        }
    }

    /**
     * Service for the requested resource
     * 
     * @param request
     *            see {@link HttpServletRequest}
     * @param response
     *            see {@link HttpServletResponse}
     * @throws IOException
     * @throws ServletException
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        String requestURI = request.getRequestURI();
        File sourceFile = new File(this.contextAbsolutePath, requestURI);
        // Canonical-path check: URIs containing ".." or leading through symlinks out of the
        // context get a 404.
        if (!isInsideContext(sourceFile)) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        service(sourceFile, request, response);
    }

    private boolean isInsideContext(File file) throws IOException {
        String contextPath = new File(this.contextAbsolutePath, File.separator).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = contextPath.endsWith(File.separator) ? contextPath : contextPath + File.separator;
        return filePath.equals(contextPath) || filePath.startsWith(prefix);
    }

    /**
     * Setting the headers for each resources
     * 
     * @param fileID
     * @param lastModifiedInUTC
     * @param response
     */
    protected void setResourceResponseHeaders(String fileID, long lastModifiedInUTC, HttpServletResponse response) {
        long currentTime = System.currentTimeMillis();
        long currentTimeInUTC = HttpUtil.getTimeInUTC(currentTime);
        // ETag to cache client
        response.setHeader(E_TAG, fileID);
        // Date
        response.setDateHeader(DATE, currentTimeInUTC);
        // Last-Modified
        response.setDateHeader(LAST_MODIFIED, lastModifiedInUTC);
        // Max Age
        long oneYearInSecond = 60 * 60 * 24 * 365;
        // 60*60*24*365 = 31,536,000 s fits in an int. Multiplying by 1000 happens in long:
        // 31,536,000,000 ms.
        long expired = currentTimeInUTC + oneYearInSecond * 1000;
        response.setHeader(CACHE_CONTROL, "max-age=" + oneYearInSecond);
        response.setDateHeader(EXPIRES, expired);
    }

}
