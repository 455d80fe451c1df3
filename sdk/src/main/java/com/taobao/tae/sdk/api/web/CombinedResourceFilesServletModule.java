package com.taobao.tae.sdk.api.web;

import com.google.common.collect.Lists;
import com.taobao.tae.sdk.api.util.HttpUtil;
import com.taobao.tae.sdk.api.util.ResourceFile;
import com.taobao.tae.sdk.api.util.ResourceFilesCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 
 * 
 * Servlet
 * 
 */
public class CombinedResourceFilesServletModule extends ResourceFileServletModule {

    public static final String COMBINED_QUERY_STRING_SEPARATOR = "?";

    /**
     * A constructor of this class
     * 
     * @param contextAbsolutePath
     */
    public CombinedResourceFilesServletModule(String contextAbsolutePath) {
        super(contextAbsolutePath);
    }

    /**
     * Service for combined resource
     * 
     * @param queryString
     * @param request
     * @param response
     * @throws IOException
     * @throws ServletException
     */
    protected void serviceCombinedResource(String queryString, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        // Parse request URI
        if (StringUtils.isNotBlank(queryString)) {
            // The request URI names a directory under the context. The query lists files relative
            // to it. Example: URI "/static/" with query "?a.js,b.js" serves a.js then b.js.
            String basePath = request.getRequestURI();
            File baseFile = new File(contextAbsolutePath, basePath);
            // Maybe a file which was obtained by the specified base path is not
            // a directory, do nothing.
            if (!baseFile.isDirectory()) {
            } else {
                // Query String
                String resourceRelativePathsCSV = StringUtils.substringAfter(queryString, COMBINED_QUERY_STRING_SEPARATOR);
                // Reference paths
                String[] resourceRelativePaths = StringUtils.split(resourceRelativePathsCSV, ",");
                int resourcesCount = resourceRelativePaths.length;
                // Whether has modified or not
                boolean isChanged = false;
                // Resources list
                List<ResourceFile<byte[]>> resourceFilesList = Lists.newArrayListWithExpectedSize(resourcesCount);
                for (int i = 0; i < resourcesCount; i++) {
                    File resourceSourceFile = new File(baseFile, resourceRelativePaths[i]);
                    // If the resource file is not exists, the iteration will be
                    // skipped.
                    if (!resourceSourceFile.exists()) { // If not exists this
                                                        // resource ,then skip;
                        continue;
                    }
                    // Resources outside of the context directory are skipped.
                    if (!isInsideContext(resourceSourceFile)) {
                        continue;
                    }
                    ResourceFile<byte[]> resourceFile = ResourceFilesCache.get(resourceSourceFile);
                    if (resourceFile == null) {
                        // A file seen for the first time forces a full combined response.
                        isChanged = true;
                        resourceFile = ResourceFilesCache.add(resourceSourceFile);
                    }
                    // Once one file is found changed, the rest are not checked, but they are still
                    // collected.
                    if (!isChanged) {
                        isChanged = resourceFile.isModified();
                    }
                    resourceFilesList.add(resourceFile);
                }
                // If has resource can be read
                if (!resourceFilesList.isEmpty()) {
                    // Headers and the ETag come from all listed files, so a change to any of them
                    // alters the ETag.
                    long latestModified = 0L;
                    int combinedHash = 0;
                    for (ResourceFile<byte[]> listedFile : resourceFilesList) {
                        File sourceFile = listedFile.getSourceFile();
                        long sourceModified = sourceFile.lastModified();
                        latestModified = Math.max(latestModified, sourceModified);
                        combinedHash = 31 * combinedHash + (sourceFile.hashCode() ^ (int) (sourceModified ^ (sourceModified >>> 32)));
                    }
                    // Setting headers
                    long lastModifiedInUTC = HttpUtil.getTimeInUTC(latestModified);
                    // ETag ID
                    String fileID = ResourceFile.generateID(combinedHash, latestModified);
                    // Resource response headers
                    setResourceResponseHeaders(fileID, lastModifiedInUTC, response);
                    // A 304 only where the request's conditional headers match; else all the files.
                    if (isChanged || !(resolveIfNotMatchRequestHeader(fileID, request, response)
                            || resolveIfModifiedSinceRequestHeader(false, lastModifiedInUTC, request, response))) {
                        // Read the combined resources
                        OutputStream outputStream = response.getOutputStream();
                        for (ResourceFile<byte[]> resourceFile : resourceFilesList) {
                            // read() reloads any stale entry before its bytes are written, so the
                            // output reflects current disk content.
                            byte[] bytes = ResourceFilesCache.read(resourceFile);
                            IOUtils.write(bytes, outputStream);
                            outputStream.flush();
                        }
                    }
                    // Returning here prevents the 404 below from overwriting a response that was
                    // already written.
                    return;
                }
            }
        }
        // Reached for a blank query, a base path that is not a directory, or when no listed file
        // exists inside the context.
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }

    private boolean isInsideContext(File file) throws IOException {
        String contextPath = new File(contextAbsolutePath, File.separator).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling like "/ctx-other" from passing as inside "/ctx".
        String prefix = contextPath.endsWith(File.separator) ? contextPath : contextPath + File.separator;
        return filePath.equals(contextPath) || filePath.startsWith(prefix);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.taobao.tae.sdk.api.web.ResourceFileServletModule#service(javax.servlet
     * .http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        String queryString = request.getQueryString();
        // A combined request is written as "dir/??a,b", so its raw query string itself starts with
        // "?".
        if (queryString != null && queryString.startsWith(COMBINED_QUERY_STRING_SEPARATOR)) {
            serviceCombinedResource(queryString, request, response);
        } else {
            super.service(request, response);
        }
    }

}
