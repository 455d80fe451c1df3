package com.taobao.tae.sdk.api.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.util.scanner.FileScanner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GET, POST, uploading and downloading resources via URI utility class<p>
 * Notes: the utility class is based on the commons-httpclient framework<br/>
 *
 */
public abstract class HttpClientUtil {

    /**
     * The directory under the Java Temporary Directory to cache the resources
     */
    public static final File CACHE_DIRECTORY;

    /**
     * The property name of The max size of cache directory
     */
    public static final String MAX_CACHE_DIRECTORY_SPACE_SIZE_PROPERTY_NAME = "hc.max.cache.dir.space.size";

    /**
     * The property name of the number of {@link org.apache.commons.httpclient.HttpClient} thread pool size.
     */
    public static final String HTTP_CLIENT_THREAD_NUMBER_PROPERTY_NAME = "http.client.thread.pool.size";

    /**
     * The property name of offline mode for {@link org.apache.commons.httpclient.HttpClient}
     */
    public static final String OFFLINE_MODE_PROPERTY_NAME = "hc.offline.mode";

    /**
     * The number of {@link org.apache.commons.httpclient.HttpClient} thread pool size, see
     * system property : {@link #HTTP_CLIENT_THREAD_NUMBER_PROPERTY_NAME}
     */
    public static final int HTTP_CLIENT_THREAD_NUMBER = Integer.getInteger(HTTP_CLIENT_THREAD_NUMBER_PROPERTY_NAME, 2);

    /**
     * Default max space size (in MB) of the cache directory
     */
    public static final long DEFAULT_MAX_CACHE_DIRECTORY_SPACE_SIZE = 10L;

    /**
     * Max space size (in MB) of the cache directory
     */
    public static long MAX_CACHE_DIRECTORY_SPACE_SIZE;

    /**
     * the Empty Name-Value array
     */
    public static final NameValuePair[] EMPTY_NAME_VALUE_PAIR_ARRAY = new NameValuePair[0];

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(HttpClientUtil.class);

    private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    /**
     * one instance HttpClient loading resource from Internet
     */
    private static final HttpClient httpClient;

    /**
     * URL and Last Modified Caching Mapping
     */
    private static final ConcurrentMap<String, String> URL_LAST_MODIFIED_MAPPING = Maps.newConcurrentMap();

    /**
     * {@link java.util.concurrent.ExecutorService} instance to
     * {@link org.apache.commons.httpclient.HttpClient} load resources asynchronously
     */
    private static final ExecutorService executorService = initExecutorService();

    /**
     * The array is zero-length, so sharing it is harmless and toArray calls allocate a correctly
     * sized array.
     */
    private static final Part[] EMPTY_PARTS_ARRAY = new Part[0];

    /**
     * the flag of offline mode
     */
    private static volatile boolean offlineMode = System.getProperty(OFFLINE_MODE_PROPERTY_NAME) != null;

    static {
        // Static initializers run in text order, so the logger, URL_LAST_MODIFIED_MAPPING and
        // executorService above already exist when this block calls methods that use them.
        MultiThreadedHttpConnectionManager multiThreadedHttpConnectionManager = new MultiThreadedHttpConnectionManager();
        HttpConnectionManagerParams httpConnectionManagerParams = new HttpConnectionManagerParams();
        multiThreadedHttpConnectionManager.setParams(httpConnectionManagerParams);
        // With the default pool size of 2 this allows 2 connections per host and 4 in total.
        // Connecting gives up after 20 s.
        httpConnectionManagerParams.setDefaultMaxConnectionsPerHost(HTTP_CLIENT_THREAD_NUMBER);
        httpConnectionManagerParams.setMaxTotalConnections(HTTP_CLIENT_THREAD_NUMBER * 2);
        httpConnectionManagerParams.setConnectionTimeout(20000);
        httpClient = new HttpClient(multiThreadedHttpConnectionManager);

        String maxCacheItemsSize = System.getProperty(MAX_CACHE_DIRECTORY_SPACE_SIZE_PROPERTY_NAME);
        // Only a string of digits is accepted. Values such as "-1", "1.5" or "20MB" fall back to
        // the 10 MB default.
        if (StringUtils.isNumeric(maxCacheItemsSize)) {
            MAX_CACHE_DIRECTORY_SPACE_SIZE = Long.parseLong(maxCacheItemsSize);
        }
        else {
            MAX_CACHE_DIRECTORY_SPACE_SIZE = DEFAULT_MAX_CACHE_DIRECTORY_SPACE_SIZE;
        }

        // The cache directory under the Java Temporary Directory
        CACHE_DIRECTORY = new File(SystemUtils.getJavaIoTmpDir(), ".http-client-cache");

        // Check Cache Directory
        if (!CACHE_DIRECTORY.exists()) {
            CACHE_DIRECTORY.mkdirs(); // make the cache directory if it doesn't exist
        }
        else {
            // This runs before the mapping is built, so a cleared directory yields an empty
            // mapping.
            clearCacheDirectoryIfOverSize(); // clear the cache directory if the space size is more than max size that
                                             // was setting
        }
        // Initialize URI and Last Modified Mapping
        initUriLastModifiedMapping();
    }

    /**
     * 查询是否在离线模式
     * 
     * @return if {@link #offlineMode} is <code>true</code> , return <code>true</code>, or <code>false</code>
     */
    public static boolean isOfflineMode() {
        return offlineMode;
    }

    /**
     * Enable offline mode
     * 
     * @return if success, return <code>true</code>, or <code>false</code>
     */
    public static boolean enableOfflineMode() {
        // Offline mode only makes getResource try the cache first. The flag is volatile so pool
        // threads see the change, and this always returns true.
        offlineMode = true;
        return offlineMode;
    }

    /**
     * Disable offline mode
     * 
     * @return if success, return <code>true</code>, or <code>false</code>
     */
    public static boolean disableOfflineMode() {
        // This always returns false, the new value of the flag.
        offlineMode = false;
        return offlineMode;
    }

    /**
     * Initialize the {@link java.util.concurrent.ExecutorService}
     * 
     * @return {@link java.util.concurrent.ExecutorService} instance
     */
    @Nonnull
    private static ExecutorService initExecutorService() {
        // This is a fixed pool of HTTP_CLIENT_THREAD_NUMBER threads, 2 by default. Extra refresh
        // tasks wait in the executor's unbounded queue.
        ExecutorService executorService = Executors.newFixedThreadPool(HTTP_CLIENT_THREAD_NUMBER,
                new HttpClientThreadFactory());
        return executorService;
    }

    /**
     * Load Resource asynchronously
     * 
     * @param uri
     */
    public static void loadResourceAsynchronously(final String uri) {
        // Each call queues one refresh. The task runs getResource without forcing, so it still
        // honours offline mode and If-Modified-Since. Failures are only logged.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getResource(uri, false);
                }
                catch (Exception e) {
                    if (logger.isErrorEnabled()) {
                        logger.error(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Initialize URI and Last Modified Caching Mapping
     * <ul>
     * <li>1st, Scan {@link #CACHE_DIRECTORY}</li>
     * <li>2nd,Find out all of cached {@link File}s and their URIs</li>
     * <li>3rd, For each {@link File},caculate its Last Modified Date</li>
     * </ul>
     */
    private static void initUriLastModifiedMapping() {

        FileScanner fileScanner = FileScanner.getSingleton();

        // Find out all of files cached on the local machine
        Set<File> cachedFilesSet = fileScanner.scan(CACHE_DIRECTORY, FileFileFilter.FILE, true); // Recursive

        // The cache path stores no scheme, so every restored key starts with http. Each file's
        // modification time becomes the If-Modified-Since value sent for its key.
        for (File cachedFile : cachedFilesSet) {

            // Relative Path is URI
            String relativePath = FileUtil.relativePath(CACHE_DIRECTORY, cachedFile);

            // URI
            String uri = "http:/" + relativePath;

            // last modified long value ( Relative UTC Time)
            long lastModified = cachedFile.lastModified();

            // Format the UTC Time to be GMT Text
            String lastModifiedInUTC = HttpUtil.formatUTC(lastModified, true);

            // Entries loaded here may later be overwritten by Last-Modified headers from
            // responses.
            URL_LAST_MODIFIED_MAPPING.put(uri, lastModifiedInUTC);
        }
    }

    /**
     * Get Resource from Remote URL or Local Cached Resource
     * 
     * @param url {@link URL Object URL}
     * @param forceGet if <code>true</code>, always get the resource from remote URL
     * @return Resource {@link InputStream}
     * @throws IOException
     * @throws java.net.URISyntaxException
     */
    public static InputStream getResource(URL url, boolean forceGet) throws IOException, URISyntaxException {
        return getResource(url.toString(), forceGet);
    }

    /**
     * Get Resource from Remote {@link String URL} or Local Cached Resource
     * 
     * @param url URL value Text
     * @return Resource {@link InputStream}
     * @throws IOException
     * @throws java.net.URISyntaxException
     */
    public static InputStream getResource(String url) throws IOException, URISyntaxException {
        return getResource(url, false);
    }

    /**
     * Get the local cached resource {@link File}
     * 
     * @param url
     * @return
     */
    @Nonnull
    public static File getLocalCachedResourceFile(String url) {
        // This only resolves the path; nothing is created on disk.
        File localCacheResourceFile = new File(CACHE_DIRECTORY, getLocalCachedResourceFileRelativePath(url));
        return localCacheResourceFile;
    }

    /**
     * the {@link HttpClient} tool to forward the upload action
     * 
     * @param forwardedURL The text of URL to forward
     * @param request {@link HttpServletRequest}
     * @param extraParts Extra Parts
     * @return result
     * @throws java.io.IOException
     * @throws FileUploadException
     */
    public static synchronized String forwardUpload(String forwardedURL, HttpServletRequest request, Part... extraParts)
            throws IOException, FileUploadException {

        // Current State will be kept in previousHttpState
        HttpState previousHttpState = httpClient.getState();

        // httpClient is a single static instance. The upload methods are synchronized on this
        // class, so no other upload swaps its state in until the finally block restores this one.
        try {
            // Not Null
            HttpState httpState = new HttpState();

            // Convert Servlet Cookies to HttpClient Cookies
            List<Cookie> cookiesList = convertHttpClientCookiesList(request);

            // add all of Cookies to HttpState
            for (Cookie cookie : cookiesList) {
                httpState.addCookie(applyTargetIfMissing(cookie, forwardedURL));
            }

            // set HttpState
            httpClient.setState(httpState);
            // convert Multiple type of data
            Part[] parts = convertFileItemsToParts(request);
            List<Part> partsList = Lists.newArrayList(parts);
            // The return below passes no cookies, so it binds to the Servlet-cookie overload with
            // an empty varargs array. That overload then leaves the cookie state installed above
            // in effect for the POST.
            partsList.addAll(Arrays.asList(extraParts));
            // execute uploading
            return executeUpload(forwardedURL, partsList.toArray(EMPTY_PARTS_ARRAY));
        }
        finally {
            // recover the previous HttpState
            httpClient.setState(previousHttpState);
        }
    }

    /**
     * Execute upload action
     * 
     * @param url Target URL
     * @param parts Upload Parts
     * @param cookies Servlet Cookies
     * @return Response Content
     * @throws java.io.IOException
     * @throws FileUploadException
     */
    protected static synchronized String executeUpload(String url, Part[] parts, javax.servlet.http.Cookie... cookies)
            throws IOException, FileUploadException {

        // Current State will be kept in previousHttpState
        HttpState previousHttpState = httpClient.getState();
        try {
            if (cookies != null) {
                // Not Null
                HttpState httpState = new HttpState();
                // setState is called inside the loop, so an empty cookies array changes nothing
                // and the client's current state is used. The overload taking HttpClient cookies
                // differs: any non-null array, even an empty one, installs a fresh state.
                for (javax.servlet.http.Cookie cookie : cookies) {
                    httpState.addCookie(applyTargetIfMissing(convertHttpClientCookie(cookie), url));
                    httpClient.setState(httpState); // set HttpState
                }
            }

            // No form parameters are set here, so the multipart entity below becomes the whole
            // body.
            PostMethod postMethod = createPostMethod(url);
            // send request entity
            MultipartRequestEntity requestEntity = new MultipartRequestEntity(parts, postMethod.getParams());

            postMethod.setRequestEntity(requestEntity);

            // A 4xx or 5xx response is thrown as an HttpException carrying the parameters and the
            // response body.
            return executeMethodAsString(postMethod);
        }
        finally {
            // recover
            httpClient.setState(previousHttpState);
        }
    }

    /**
     * Execute upload action
     * 
     * @param url Target URL
     * @param parts Upload Parts
     * @param cookies Request Cookies
     * @return Response Content
     * @throws java.io.IOException
     * @throws FileUploadException
     */
    protected static synchronized String executeUpload(String url, Part[] parts, org.apache.commons.httpclient.Cookie[] cookies)
            throws IOException, FileUploadException {

        // Current State will be kept in previousHttpState
        HttpState previousHttpState = httpClient.getState();
        try {
            if (cookies != null) {
                // Not Null
                HttpState httpState = new HttpState();
                for (org.apache.commons.httpclient.Cookie cookie : cookies) {
                    httpState.addCookie(cookie);
                }
                // This is installed even when the array is empty, which sends the request with no
                // cookies at all.
                httpClient.setState(httpState); // set HttpState
            }

            PostMethod postMethod = createPostMethod(url);
            // send request entity
            MultipartRequestEntity requestEntity = new MultipartRequestEntity(parts, postMethod.getParams());

            postMethod.setRequestEntity(requestEntity);

            return executeMethodAsString(postMethod);
        }
        finally {
            // recover
            httpClient.setState(previousHttpState);
        }
    }

    /**
     * Execute single file uploading
     *
     * @param url The text of URL to forward
     * @param fileRequestParameterName file request parameter name
     * @param uploadedFile {@link File} and uploading
     * @return response text
     * @throws java.io.IOException
     * @throws FileUploadException
     */
    public static String executeUpload(String url, String fileRequestParameterName, File uploadedFile)
            throws IOException, FileUploadException {
        Part[] parts = { new FilePart(fileRequestParameterName, uploadedFile) };
        return executeUpload(url, parts);
    }

    /**
     * Convert {@link org.apache.commons.fileupload.FileItem} array from {@link HttpServletRequest} that is multipart
     * content to {@link Part} array
     * 
     * @param request {@link HttpServletRequest}
     * @return {@link Part} array
     * @throws java.io.IOException
     * @throws FileUploadException
     */
    public static Part[] convertFileItemsToParts(HttpServletRequest request) throws IOException, FileUploadException {

        // the flag to check multipart or not.
        // an empty array is returned if the request is not multipart
        boolean isMultipart = ServletFileUpload.isMultipartContent(request);
        // A non-multipart request yields the shared empty array, so forwardUpload then sends only
        // extraParts.
        if (isMultipart) {
            ServletFileUpload upload = new ServletFileUpload();
            FileItemIterator fileItemIterator = upload.getItemIterator(request);
            // The request encoding is used to decode items whose Content-Type names no charset.
            return convertFileItemsToParts(fileItemIterator, request.getCharacterEncoding());
        }
        return EMPTY_PARTS_ARRAY;
    }

    /**
     * extract filitem and convert to multi type of data
     * 
     * @param fileItemIterator File item iterator
     * @param charset default Character encoding
     * @return filtetype multi Part array
     * @throws java.io.IOException
     * @throws FileUploadException
     */
    @Nonnull
    protected static Part[] convertFileItemsToParts(@Nonnull FileItemIterator fileItemIterator, @Nonnull String charset)
            throws IOException, FileUploadException {
        List<Part> partsList = Lists.newArrayList();
        while (fileItemIterator.hasNext()) {
            FileItemStream item = fileItemIterator.next();
            String name = item.getFieldName();
            String contentType = item.getContentType();

            // get Charset by Content-Type
            String encoding = HttpUtil.getCharset(contentType);
            // Check Empty.If has no, with default
            encoding = encoding == null ? charset : encoding;

            InputStream stream = item.openStream();

            // The streaming iterator invalidates an item's stream once next() is called, so the
            // whole item is read into memory before the loop continues. Every uploaded file is
            // therefore held in memory in full.
            byte[] bytes = IOUtils.toByteArray(stream);

            Part part = null;

            // Judge Multiple FormField or File
            if (item.isFormField()) {
                String value = new String(bytes, encoding == null ? SystemUtils.FILE_ENCODING : encoding);
                part = new StringPart(name, value);
            }
            else {
                // The field name is also passed as the part's file name, so the client's original
                // file name is not carried to the forwarded request.
                ByteArrayPartSource partSource = new ByteArrayPartSource(name, bytes);
                part = new FilePart(name, partSource, contentType, encoding);
            }

            // add the part
            partsList.add(part);
        }
        // convert all of Part to Array and return that
        return partsList.toArray(EMPTY_PARTS_ARRAY);
    }

    /**
     * Get Upload File {@link InputStream} from {@link HttpServletRequest}
     * 
     * @param request {@link HttpServletRequest}
     * @return {@link InputStream}, or <code>null</code> if the request is not multipart
     * @throws IOException the step that has exception
     * @throws FileUploadException
     */
    public static InputStream getUploadFileInputStream(HttpServletRequest request) throws IOException,
            FileUploadException {

        InputStream inputStream = null;

        // Judge Multi type of data
        boolean isMultipart = ServletFileUpload.isMultipartContent(request);

        // define response content to save
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        if (isMultipart) {
            // parse FileItem
            ServletFileUpload upload = new ServletFileUpload();
            // FileItem Iterator
            FileItemIterator iter = upload.getItemIterator(request);
            // All items, form fields and files alike, are concatenated in order into one stream. A
            // non-multipart request returns null.
            while (iter.hasNext()) {
                FileItemStream item = iter.next();
                item.getFieldName();
                InputStream stream = item.openStream();
                // save source file into response content
                IOUtils.copy(stream, outputStream);
            }
            // Get InputStream by its Bytes Array
            inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        }
        return inputStream;
    }

    /**
     * Get the local cached resource file relative path.
     * 
     * @param url the Text of URL Resource
     * @return the local cached relative path
     */
    protected static String getLocalCachedResourceFileRelativePath(String url) {
        // scheme index
        int startIndexOfPath = url.indexOf("://");

        // With no scheme, the whole text up to the query is the path, e.g. "host/a.js".
        if (startIndexOfPath < 0) {
            startIndexOfPath = 0;
        }
        else {
            startIndexOfPath += 3; // reset the offset after the scheme separator
        }

        // query string index
        int indexOfQueryString = url.indexOf("?", startIndexOfPath);

        // The test is greater than zero, not non-negative. A '?' at index 0 can only occur without
        // a scheme and is then kept as part of the path.
        boolean containsQueryString = indexOfQueryString > 0;

        indexOfQueryString = containsQueryString ? indexOfQueryString : url.length();

        // The Path of URI
        String path = url.substring(startIndexOfPath, indexOfQueryString);
        path = StringUtils.replace(path, ":", "_"); // If port exists, replace it with '_'
        path = removeDotSegments(path); // resolve "." and ".." segments within the cache directory

        // The part of local cached resource file relative path
        StringBuilder pathBuilder = new StringBuilder(path);

        if (containsQueryString) { // Has query String
            String queryString = url.substring(indexOfQueryString);
            String suffix = HttpUtil.urlencode(queryString);
            pathBuilder.append(" ").append(suffix);
        }

        // return the text of the local cached resource file relative path
        return pathBuilder.toString();
    }

    /**
     * Resolve "." and ".." segments of the path so that it never goes above its root.
     * 
     * @param path the path of URI
     * @return the resolved path
     */
    private static String removeDotSegments(String path) {
        // Both '/' and the platform separator split segments, and empty segments are dropped, so
        // "a//b" becomes "a/b" and a leading separator disappears.
        String[] segments = StringUtils.split(path, "/" + File.separatorChar);
        List<String> resolvedSegments = new ArrayList<String>(segments.length);
        for (String segment : segments) {
            if (".".equals(segment)) {
                continue;
            }
            // ".." removes the previous segment and is ignored at the root, e.g.
            // "a/./b/../../../c" resolves to "c". The result contains no "." or ".." segment.
            if ("..".equals(segment)) {
                if (!resolvedSegments.isEmpty()) {
                    resolvedSegments.remove(resolvedSegments.size() - 1);
                }
                continue;
            }
            resolvedSegments.add(segment);
        }
        return StringUtils.join(resolvedSegments.iterator(), '/');
    }

    /**
     * Create local cached resource file if not exists
     * 
     * @param url
     * @return {@link File} instance
     */
    @Nonnull
    private static File createLocalCachedResourceFileIfNotExists(String url) {
        File localCacheResourceFile = null;
        try {
            localCacheResourceFile = getLocalCachedResourceFile(url);
            // Callers must still check exists(): when directory or file creation fails, the File
            // is returned anyway.
            if (localCacheResourceFile.exists()) { // If it exists, just return it.
                return localCacheResourceFile;
            }

            // The Parent Directory
            File parentDirectory = localCacheResourceFile.getParentFile();

            if (!parentDirectory.exists()) { // If it doesn't exist, make it
                if (parentDirectory.mkdirs()) { // success
                    // nothing to do
                }
            }
            localCacheResourceFile.createNewFile();
        }
        catch (IOException e) { // From File#createNewFile
            if (logger.isErrorEnabled()) {
                String message = defaultMessage.getMessage("local.cached.resource.file.create.failed",
                        new Object[] { localCacheResourceFile });
                logger.error(message, e);
            }
        }
        return localCacheResourceFile;
    }

    /**
     * Load Resource from Local Cached Resource (refreshing it asynchronously), or from Remote if no cached resource
     * is found.
     * 
     * @param url Resource URL {@link String Text}
     * @return {@link InputStream}
     * @throws IOException
     * @throws java.net.URISyntaxException
     * @see {@link #getLocalCachedResourceFile(String)}
     */
    @Nonnull
    public static InputStream loadResource(String url) throws IOException, URISyntaxException {
        File localCachedResourceFile = getLocalCachedResourceFile(url);
        byte[] contentBytesArray = ResourceFilesCache.read(localCachedResourceFile, true); // from cache
        // An empty cache file counts as a miss. On a hit the cached bytes, possibly stale, are
        // returned at once, and a background refresh updates the file for later calls.
        if (ArrayUtils.isNotEmpty(contentBytesArray)) { // cached resource has been found
            loadResourceAsynchronously(url); // load url asynchronously
            return new ByteArrayInputStream(contentBytesArray);
        }
        else {
            if (logger.isInfoEnabled()) {
                String message = String.format("Load Resource using remote resource: %s", url);
                logger.info(message);
            }
            // Get Resource From Remote URL
            return getResource(url);
        }
    }

    /**
     * Get Resource from Remote {@link URL} or Local {@link #CACHE_DIRECTORY Cache Directory}
     * 
     * @param url Resource URL
     * @param forceGet If <code>true</code> , ignore cache and force client to access {@link URL Remote URL}
     * @return Resource {@link InputStream}
     * @throws IOException
     * @see {@link #getLocalCachedResourceFile(String)}
     */
    @Nonnull
    @SuppressWarnings("deprecation")
    public static InputStream getResource(String url, boolean forceGet) throws IOException {
        File localCachedResourceFile = null;
        byte[] contentBytesArray = null;

        // Only offline mode reads the cache first, and forceGet overrides it. Even offline, an
        // empty or missing cache entry still falls through to the remote request.
        if (!forceGet && offlineMode) {
            localCachedResourceFile = getLocalCachedResourceFile(url);
            contentBytesArray = ResourceFilesCache.read(localCachedResourceFile, true); // from cache
        }

        // Without offline mode every call reaches the server. The cache then only supplies the
        // If-Modified-Since value and a fallback when the request fails.
        if (contentBytesArray == null || contentBytesArray.length < 1) { // not taken from cache, request remote URL
            HttpGet get = new HttpGet(url);

            if (!forceGet) {
                String lastModifiedDateFromCache = URL_LAST_MODIFIED_MAPPING.get(url);

                if (StringUtils.isNotBlank(lastModifiedDateFromCache)) {
                    // send the header of Last Modified of cached resource
                    get.setHeader("If-Modified-Since", lastModifiedDateFromCache);
                }
            }
            HttpResponse httpResponse = null;
            IOException failure = null;
            // Each call builds its own client with a 10 s connect timeout and a 10 s read timeout,
            // and follows redirects. It does not share the pooled commons-httpclient instance or
            // its cookie state. An IOException is logged and leaves contentBytesArray null, which
            // selects the cache fallback below.
            try {
                HttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                // The default value is zero, that means the timeout is not used.
                int timeoutConnection = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 10000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                // Set the socket buffer size
                int bufferZize = 8192;
                HttpConnectionParams.setSocketBufferSize(httpParameters, bufferZize);
                org.apache.http.client.HttpClient httpclient = new DefaultHttpClient(httpParameters);
                httpclient.getParams().setParameter("http.protocol.handle-redirects", true);
                httpResponse = httpclient.execute(get);
                if (httpResponse.getStatusLine().getStatusCode() >= 400) {
                    throw new IOException("Unexpected HTTP status " + httpResponse.getStatusLine() + " : " + url);
                }
                contentBytesArray = httpResponse.getEntity() == null ? new byte[0]
                        : EntityUtils.toByteArray(httpResponse.getEntity());
            }
            catch (IOException e) {
                failure = e;
                if (logger.isErrorEnabled()) {
                    logger.error(e.getMessage(), e);
                }
            }

            // This runs after the request whether or not it succeeded, so a failed first download
            // still leaves an empty cache file. The exists() check below reflects this call.
            localCachedResourceFile = createLocalCachedResourceFileIfNotExists(url);

            boolean localCachedResourceFileExists = localCachedResourceFile.exists();

            if (contentBytesArray == null) { // Failed to load Resource from remote and catch exceptions
                if (localCachedResourceFileExists) { // file exists
                    contentBytesArray = ResourceFilesCache.read(localCachedResourceFile, true);
                }
                if (contentBytesArray == null && failure != null) {
                    throw failure;
                }
            }
            else { // Load Resource from remote and catch gotten bytes array
                boolean updated = true;
                boolean again = false;
                // A 304 is trusted only when a local file exists. The cached bytes then replace
                // the response body and the file is not rewritten. A 304 with no local file falls
                // through with updated still true.
                if (httpResponse.getStatusLine().getStatusCode() == 304 && localCachedResourceFileExists) {
                    updated = false;
                    byte[] cachedContentBytesArray = ResourceFilesCache.read(localCachedResourceFile, true);
                    if (cachedContentBytesArray == null) {
                        updated = true;
                        again = true;

                    }
                    else {
                        contentBytesArray = cachedContentBytesArray;
                        again = false;
                    }
                }

                // This is reached only on a 304 whose cached copy could not be read. The same
                // HttpGet is sent again, still carrying any If-Modified-Since header. The call
                // sits outside the try, so an IOException here propagates to the caller.
                if (again) {
                    HttpParams httpParameters = new BasicHttpParams();
                    // Set the timeout in milliseconds until a connection is established.
                    // The default value is zero, that means the timeout is not used.
                    int timeoutConnection = 10000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for
                    // data.
                    int timeoutSocket = 10000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    // Set the socket buffer size
                    int bufferZize = 8192;
                    HttpConnectionParams.setSocketBufferSize(httpParameters, bufferZize);
                    org.apache.http.client.HttpClient httpclient = new DefaultHttpClient(httpParameters);
                    httpclient.getParams().setParameter("http.protocol.handle-redirects", true);
                    httpResponse = httpclient.execute(get);
                    contentBytesArray = httpResponse.getEntity() == null ? new byte[0]
                            : EntityUtils.toByteArray(httpResponse.getEntity());
                }

                // Only an existing local file is refreshed. If the file could not be created, the
                // downloaded bytes are returned without being cached.
                if (updated && localCachedResourceFileExists) { // If resource was updated ,sync
                    // the Latest modified Date from Response Header
                    Header lastModifiedResponseHeader = httpResponse.getLastHeader("Last-Modified");

                    String lastModifiedFromResponse = lastModifiedResponseHeader == null ? null
                            : lastModifiedResponseHeader.getValue().trim();

                    // A missing or blank Last-Modified header leaves both the mapping and the
                    // file's modification time unchanged, so the next request reuses the old
                    // If-Modified-Since value.
                    if (StringUtils.isNotBlank(lastModifiedFromResponse)) {
                        // Cache the lastModified date from Response Header
                        URL_LAST_MODIFIED_MAPPING.put(url, lastModifiedFromResponse);
                        // Parse the lastModified date to be epoch time unit
                        long currentTime = HttpUtil.parseTime(lastModifiedFromResponse);
                        // Synchronize the modified time of local cached resource file with the latest remote resource
                        // file
                        localCachedResourceFile.setLastModified(currentTime);
                    }

                    byte[] contentBytesArrayFromLocalFile = ResourceFilesCache.read(localCachedResourceFile, true);

                    // Comparing first avoids rewriting unchanged content.
                    if (!Arrays.equals(contentBytesArray, contentBytesArrayFromLocalFile)) {
                        // If byte array is not the same, write the byte array to local cached resource file again
                        FileUtils.writeByteArrayToFile(localCachedResourceFile, contentBytesArray);
                    }
                }
            }
        }

        InputStream inputStream = new ByteArrayInputStream(contentBytesArray);

        return inputStream;
    }

    /**
     * Clear cache directory if over size
     * 
     * @return If cleared , return <code>true</code> ,or <code>false</code>
     */
    public static boolean clearCacheDirectoryIfOverSize() {
        // Flag
        boolean cleared = false;

        // Get Space Size of Cache Directory
        long cacheDirectorySpaceSize = getCacheDirectorySpaceSize();

        // If Space Size is larger than the max size that was setting.
        if (cacheDirectorySpaceSize > MAX_CACHE_DIRECTORY_SPACE_SIZE) {
            // Clear the cache quietly
            if (FileUtils.deleteQuietly(CACHE_DIRECTORY)) {
                // This is reached only when the truncated size exceeds the limit: 10.9 MB counts
                // as 10 and is not over the default of 10. The whole directory is removed, not
                // only old entries.
                cleared = true; // deleted successfully
                if (!CACHE_DIRECTORY.exists()) {
                    // mkdir suffices because the parent temporary directory still exists.
                    CACHE_DIRECTORY.mkdir(); // make the cache directory if it doesn't exist
                }
            }
        }

        // return the flag of cleared
        return cleared;
    }

    /**
     * 
     * @return the space size (in MB) of Cache Directory
     */
    public static long getCacheDirectorySpaceSize() {
        // Integer division truncates: 15,728,640 bytes give 15, and anything under 1,048,576 bytes
        // gives 0.
        return CACHE_DIRECTORY.exists() ? FileUtils.sizeOf(CACHE_DIRECTORY) / 1024 / 1024 : 0;
    }

    /**
     * Convert Servlet {@link javax.servlet.http.Cookie Cookies} Array to
     * {@link org.apache.commons.httpclient.Cookie HttpClient Cookies}
     * 
     * @param request Http Servlet Request Object
     * @return {@link org.apache.commons.httpclient.Cookie HttpClient Cookies}
     */
    @Nonnull
    public static List<org.apache.commons.httpclient.Cookie> convertHttpClientCookiesList(HttpServletRequest request) {

        javax.servlet.http.Cookie[] cookies = request.getCookies();

        // A request without cookies yields an empty list, never null.
        int size = cookies == null ? 0 : cookies.length;

        List<org.apache.commons.httpclient.Cookie> cookiesList = Lists.newArrayListWithExpectedSize(size);

        for (int i = 0; i < size; i++) {
            javax.servlet.http.Cookie cookie = cookies[i];
            cookiesList.add(convertHttpClientCookie(cookie));
        }
        // return Cookie List
        return cookiesList;
    }

    /**
     * Convert servlet {@link javax.servlet.http.Cookie} instance to a {@link org.apache.commons.httpclient.Cookie
     * HttpClient Cookie} instance
     * 
     * @param cookie servlet {@link javax.servlet.http.Cookie} instance
     * @return a {@link org.apache.commons.httpclient.Cookie HttpClient Cookie} instance
     */
    private static org.apache.commons.httpclient.Cookie convertHttpClientCookie(javax.servlet.http.Cookie cookie) {

        org.apache.commons.httpclient.Cookie clientCookie = new org.apache.commons.httpclient.Cookie();

        String name = cookie.getName();

        String path = cookie.getPath();

        String domain = cookie.getDomain();

        String comment = cookie.getComment();

        int maxAge = cookie.getMaxAge();

        boolean secure = cookie.getSecure();

        String value = cookie.getValue();

        int version = cookie.getVersion();

        // the milliseconds of maxAge
        long maxAgeInMilliSeconds = maxAge == -1 ? Long.MAX_VALUE : TimeUnit.SECONDS.toMillis(maxAge);

        // Expiry Date
        Date expiryDate = new Date(maxAgeInMilliSeconds);

        // setting all of properties
        clientCookie.setComment(comment);
        clientCookie.setDomain(domain);
        // A max age of -1 maps to Long.MAX_VALUE, a date that never passes.
        clientCookie.setExpiryDate(expiryDate);
        clientCookie.setName(name);
        clientCookie.setPath(path);
        clientCookie.setSecure(secure);
        clientCookie.setValue(value);
        clientCookie.setVersion(version);

        // returns HttpClient Cookie instance
        return clientCookie;
    }

    /**
     * Fill in the domain and path of a cookie from the target URL when they are not set
     */
    private static org.apache.commons.httpclient.Cookie applyTargetIfMissing(
            org.apache.commons.httpclient.Cookie cookie, String url) throws IOException {
        if (cookie.getDomain() == null) {
            cookie.setDomain(new URL(url).getHost());
        }
        if (cookie.getPath() == null) {
            cookie.setPath("/");
        }
        return cookie;
    }

    /**
     * Create {@link PostMethod}
     * 
     * @param uri Request URI
     * @param params
     * @return {@link PostMethod}
     */
    private static PostMethod createPostMethod(String uri, NameValuePair... params) {
        PostMethod method = new PostMethod(uri);
        // Parameters are set as a form body only when there are any. Upload callers pass none and
        // set a multipart entity afterwards.
        if (params != null && params.length > 0) {
            method.setRequestBody(params);
        }
        // The element and form body charsets come from the platform's file.encoding, so request
        // text encoding can differ between JVMs.
        method.getParams().setHttpElementCharset(SystemUtils.FILE_ENCODING);
        method.getParams().setParameter("http.protocol.content-charset", SystemUtils.FILE_ENCODING);
        return method;
    }

    private static GetMethod createGetMethod(String uri, String queryString) {
        GetMethod method = new GetMethod(uri);
        method.setQueryString(queryString);
        String host = StringUtils.substringBetween(uri, "//", "/");
        method.setRequestHeader("Host", host);
        method.setRequestHeader("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.1 (KHTML, like Gecko) Chrome/21.0.1180.89 Safari/537.1");
        method.setRequestHeader("Connection", "keep-alive");
        method.setRequestHeader("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.3");
        method.setRequestHeader("Accept-Language", "zh-CN,zh;q=0.8");
        // gzip is advertised alongside deflate and sdch, but executeMethodAsBytesArray decodes
        // only a Content-Encoding of exactly "gzip".
        method.setRequestHeader("Accept-Encoding", "gzip,deflate,sdch");
        // set content charset
        method.getParams().setParameter("http.protocol.content-charset", SystemUtils.FILE_ENCODING);

        return method;
    }

    /**
     * Convert {@link URL} to {@link NameValuePair} array
     * 
     * @param url {@link URL}
     * @return {@link NameValuePair} array
     */
    public static NameValuePair[] toNameValuePairArray(URL url) {
        // Get Request Query String
        String queryString = url.getQuery();
        // Check Empty
        if (StringUtils.isEmpty(queryString)) {
            return EMPTY_NAME_VALUE_PAIR_ARRAY;
        }

        // get parameters
        List<NameValuePair> nameValuePairsList = Lists.newArrayList();
        // Separate Name/Value Pairs
        String[] queryParams = StringUtils.split(queryString, "&");
        // Separate Name/Value from a Name/Value Pair
        for (String queryParam : queryParams) {
            String[] paramNameAndValue = StringUtils.split(queryParam, "=");
            // If it has Name/Value
            if (paramNameAndValue.length > 1) {
                String paramName = paramNameAndValue[0]; // Name
                String paramValue = paramNameAndValue[1]; // Value
                NameValuePair nameValuePair = new NameValuePair(paramName, paramValue);
                nameValuePairsList.add(nameValuePair);
            }
        }
        // return a Name/Value Pair array
        return nameValuePairsList.toArray(EMPTY_NAME_VALUE_PAIR_ARRAY);
    }

    /**
     * Create Default Http Client
     * 
     * @return {@link org.apache.commons.httpclient.HttpClient}
     */
    @SuppressWarnings("deprecation")
    private static HttpClient createHttpClient() {
        HttpClient client = new HttpClient();
        HttpClientParams params = client.getParams();

        // Socket Read timeout
        params.setSoTimeout((int) TimeUnit.SECONDS.toMillis(60));
        return client;
    }

    /**
     * Execute GET request
     * 
     * @param url Request URL
     * @return Response type of text content
     * @throws IOException
     * @throws java.net.URISyntaxException
     */
    public static String executeGet(URL url) throws IOException, URISyntaxException {
        String urlString = url.toString();
        return executeGet(urlString);
    }

    public static String executeGet(String url) throws IOException {
        GetMethod method = createGetMethod(url);
        return executeMethodAsString(method);
    }

    /**
     * Create {@link GetMethod} from the URL, encoding the query string values
     */
    @Nonnull
    protected static GetMethod createGetMethod(String url) throws IOException {
        // split drops empty tokens and splits at every '?', so for "a?x=1?y=2" only "x=1" is kept
        // as the query.
        String[] uriAndQueryString = StringUtils.split(url, "?");
        String uri = uriAndQueryString[0];
        String queryString = uriAndQueryString.length > 1 ? uriAndQueryString[1] : null;
        if (queryString != null) {

            StringBuilder queryStringBuilder = new StringBuilder();
            String[] nameAndValuePairs = StringUtils.split(queryString, "&");

            for (String nameAndValuePair : nameAndValuePairs) {
                // Names are kept as given, but values are URL-encoded with the platform encoding,
                // so "%20" becomes "%2520". Only the first value token survives: "k=a=b" sends
                // "k=a", and "=v" is read as a name "v" with no value.
                String[] nameAndValue = StringUtils.split(nameAndValuePair, "=");
                String name = nameAndValue[0];
                queryStringBuilder.append(name);
                if (nameAndValue.length > 1) { // has value
                    String value = URLEncoder.encode(nameAndValue[1], SystemUtils.FILE_ENCODING); // encode value
                    queryStringBuilder.append("=").append(value);
                }
                queryStringBuilder.append("&");
            }

            // Every pair was appended with a trailing '&'. This drops the last one, e.g. "a=1&b&"
            // becomes "a=1&b".
            int lastIndex = queryStringBuilder.lastIndexOf("&");
            if (lastIndex == queryStringBuilder.length() - 1) { // if lastIndex is last char
                queryStringBuilder.deleteCharAt(lastIndex); // delete the last char
            }
            queryString = queryStringBuilder.toString(); // reset the querystring
        }
        GetMethod method = createGetMethod(uri, queryString);
        return method;
    }

    /**
     * Get Error Message By {@link org.apache.commons.httpclient.HttpMethod Method}
     * 
     * @param method {@link PostMethod} or {@link org.apache.commons.httpclient.methods.GetMethod}
     * @param uri The text of URI
     * @param params The parameter array
     * @return Error Message
     * @throws IOException
     */
    private static String getErrorMessage(HttpMethodBase method, String uri, NameValuePair... params)
            throws IOException {
        int statusCode = method.getStatusCode();
        String methodName = method.getName();
        // Only 4xx and 5xx count as errors; 3xx responses are returned as normal content. The
        // message includes every parameter value and the response body.
        if (statusCode >= 400) {
            StringBuilder sb = new StringBuilder();
            sb.append("Execute ").append(methodName).append(" HTTP method error : ").append("uri=").append(uri);
            if (params != null) {
                sb.append(", params={");
                for (int i = 0; i < params.length; i++) {
                    NameValuePair param = params[i];
                    String paramName = param.getName();
                    String paramValue = param.getValue();
                    sb.append("name[").append(paramName).append("],").append("value[").append(paramValue).append("] ");
                }
                sb.append("}");
            }
            sb.append(", statusCode : ").append(statusCode).append(", response content : ")
                    .append(method.getResponseBodyAsString());
            return sb.toString();
        }
        return null;
    }

    /**
     * Execute POST request as String object
     * 
     * @param uri Request URI
     * @param params Request Parameters
     * @return Response type of text content
     * @throws IOException
     */
    public static String executePost(String uri, NameValuePair[] params) throws IOException {
        PostMethod method = createPostMethod(uri, params);
        return executeMethodAsString(method, params);
    }

    /**
     * Execute {@link org.apache.commons.httpclient.HttpMethod} and return as bytes array
     * 
     * @param method {@link PostMethod} or {@link org.apache.commons.httpclient.methods.GetMethod}
     * @return byte array
     * @throws IOException
     */
    @Nonnull
    protected static byte[] executeMethodAsBytesArray(HttpMethodBase method, NameValuePair... params)
            throws IOException {
        InputStream inputStream = null;
        byte[] bytes = null;
        try {
            // This uses the shared pooled client, so any HttpState set by the upload methods
            // applies to this request.
            httpClient.executeMethod(method);
            // get error message
            String errorMessage = getErrorMessage(method, method.getPath(), params);
            if (errorMessage != null) {
                throw new HttpException(errorMessage);
            }
            // Get the InputStream from Response
            inputStream = method.getResponseBodyAsStream();

            // Turns to Gzip compression input
            org.apache.commons.httpclient.Header contentEncodingHeader = method.getResponseHeader("Content-Encoding");
            if (contentEncodingHeader != null) {
                String contentEncoding = contentEncodingHeader.getValue();
                // The comparison is exact and case-sensitive. "GZIP" or "deflate" bodies are
                // returned as received.
                if ("gzip".equals(contentEncoding)) {
                    GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
                    inputStream = gzipInputStream;
                }
            }
            // 如果没有内容返回，返回为空
            if (inputStream == null) {
                // A response with no body yields an empty array, so callers never get null.
                bytes = new byte[0];
            }

            else { // convert InputStream to byte array
                bytes = IOUtils.toByteArray(inputStream);
            }
        }
        finally {
            // The body has been fully copied by now, so releasing the connection back to the pool
            // does not cut it short.
            method.releaseConnection();
            IOUtils.closeQuietly(inputStream);
        }
        return bytes;
    }

    protected static String executeMethodAsString(HttpMethodBase method, NameValuePair... params) throws IOException {
        String content = null;
        // get bytes
        byte[] bytes = executeMethodAsBytesArray(method, params);

        // Detect encode from ContentType
        org.apache.commons.httpclient.Header header = method.getResponseHeader("Content-Type");
        String encoding = null;
        if (header != null) {
            String contentType = header.getValue();
            // For "text/html; charset=UTF-8" this gives "UTF-8". Without charset= the result is
            // "", which Charset.forName rejects, as it does trailing text such as "UTF-8; x=y".
            // Both cases end up null.
            encoding = StringUtils.substringAfter(contentType, "charset=");
            try {
                Charset.forName(encoding);
            }
            catch (Exception e) {
                encoding = null;
            }
        }

        // The fallback order is the Content-Type charset, then the method's response charset, then
        // file.encoding.
        if (StringUtils.isBlank(encoding)) { // If from ContentType cann't get charset,use httpclient default.
            encoding = method.getResponseCharSet();
        }

        if (StringUtils.isBlank(encoding)) { // if fail again,use system default.
            encoding = SystemUtils.FILE_ENCODING;
        }
        try {
            content = new String(bytes, encoding);
        }
        finally {
            method.releaseConnection();
            bytes = null;
        }
        // return the response type of text content
        return content;
    }

    /**
     * Execute POST Request as Map object
     * 
     * @param uri Request URI
     * @param paramsMap {@link java.util.Map} paramsMap Request Parameters
     * @return Response type of text content
     * @throws IOException
     */
    public static String executePost(String uri, Map<String, String> paramsMap) throws IOException {
        // Parameter order follows the map's iteration order.
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>(paramsMap.size());
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            String paramName = entry.getKey();
            String paramValue = entry.getValue();
            NameValuePair nameValuePair = new NameValuePair();
            nameValuePair.setName(paramName);
            nameValuePair.setValue(paramValue);
            paramsList.add(nameValuePair);
        }
        return executePost(uri, paramsList.toArray(new NameValuePair[0]));
    }

    /**
     * {@link java.util.concurrent.ThreadFactory} instance to create {@link java.lang.Thread}
     */
    private static class HttpClientThreadFactory implements ThreadFactory {
        /**
         * The counter is static, so thread numbers keep counting across all pools built from this
         * factory, starting at 1.
         */
        static final AtomicInteger poolNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            String name = "HttpClient Thread - " + poolNumber.getAndIncrement();
            thread.setName(name);
            // Daemon threads keep background cache refreshes from holding the JVM open at
            // shutdown.
            if (!thread.isDaemon()) {
                thread.setDaemon(true);
            }
            // NORM_PRIORITY + 2 is 7.
            thread.setPriority(Thread.NORM_PRIORITY + 2);
            return thread;
        }
    }
}
