/*
 * Holds per-request state for one thread: the app, the users and the site, a TaeBinding of named
 * objects, access lists, a small cache and optional timing marks. Each new instance installs
 * itself as the calling thread's ThreadLocal instance, which the static threadCache and
 * dotThreadTime helpers then reach without a reference. Timing marks are recorded only when the
 * enableDotTime system property is true, and showTime renders them as an indented list of elapsed
 * milliseconds. copy4remote builds a new context from copies of the app, the users and the site,
 * plus a binding cut down to the widget id and a fresh Context.
 */
package com.taobao.tae.common.context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaeContext implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty; setBinding swaps in another instance and refreshes the binding view below.
     */
    private TaeBinding taeBinding = new TaeBinding();

    /**
     * Read-only view of taeBinding's map, cached so getBinding needs no wrapping per call; it has
     * to be reset whenever taeBinding changes.
     */
    private transient Map<String, Object> binding = taeBinding.getBindings();

    private Set<String> allowServiceNames;

    private Boolean allowGlobalSpringContext;

    private App app;

    private User siteOwner;
    private User currentUser;
    private Site currentSite;

    private String currentCodeType;
	private transient Map<String, String> oldSdkRegion;

    /**
     * These lists are transient, so default serialization of the context leaves them out.
     */
    private transient Set<String> functionWhiteList;
    private transient Set<String> functionBlackList;
    private transient Set<String> classWhiteList;
    private transient Set<String> classBlackList;
    private transient Set<String> fetchUrlWhiteList;
    private transient Set<String> fetchUrlBlackList;
    private boolean checkExecuteLimit = true;

    public Map<String,String> getOldSdkRegion() {
		return oldSdkRegion;
	}

	public TaeContext setOldSdkRegion(Map<String,String> oldSdkRegion) {
		this.oldSdkRegion = oldSdkRegion;
		return this;
	}

	public String getCurrentCodeType() {
		return currentCodeType;
	}

	public TaeContext setCurrentCodeType(String currentCodeType) {
		this.currentCodeType = currentCodeType;
		return this;
	}

    /**
     * One context per thread, set by the constructor and by setThreadLocalInstance.
     */
    private static final transient ThreadLocal<TaeContext> threadLocalInstance = new ThreadLocal<TaeContext>();

    public static TaeContext getThreadLocalInstance() {
        return threadLocalInstance.get();
    }

    public static void setThreadLocalInstance(TaeContext ctx) {
        threadLocalInstance.set(ctx);
    }

    /**
     * Registering here means any new TaeContext, including the one copy4remote builds, becomes the
     * calling thread's current instance and replaces the previous one.
     */
    public TaeContext() {
        setThreadLocalInstance(this);
    }

    /**
     * Plain HashMap per context; the static helpers reach it only through the calling thread's own
     * instance.
     */
    public final transient Map<String, Object> threadCache = new HashMap<String, Object>();

    /**
     * The value is dropped without notice when the thread has no context.
     */
    public static void threadCachePut(final String key, final Object value) {
        TaeContext ctx = threadLocalInstance.get();
        if (ctx != null) {
            ctx.threadCache.put(key, value);
        }
    }

    /**
     * Returns null both when the thread has no context and when the key is absent.
     */
    public static <T> Object threadCacheGet(final String key) {
        TaeContext ctx = threadLocalInstance.get();
        if (ctx != null) {
            return ctx.threadCache.get(key);
        } else {
            return null;
        }
    }

    /**
     * Keeps getBinding's cached view in step with the new TaeBinding.
     */
    public TaeContext setBinding(TaeBinding binding) {
        this.taeBinding = binding;
        this.binding = taeBinding.getBindings();
        return this;
    }

    public Map<String, Object> getBinding() {
        return binding;
    }

    public TaeBinding getTaeBinding() {
        return taeBinding;
    }

    public Boolean getAllowGlobalSpringContext() {
        return allowGlobalSpringContext;
    }

    public TaeContext setAllowGlobalSpringContext(Boolean allowGlobalSpringContext) {
        this.allowGlobalSpringContext = allowGlobalSpringContext;
        return this;
    }

    public Set<String> getAllowServiceNames() {
        return allowServiceNames;
    }

    public TaeContext setAllowServiceNames(Set<String> allowServiceNames) {
        this.allowServiceNames = allowServiceNames;
        return this;
    }

    public Set<String> getFunctionWhiteList() {
        return functionWhiteList;
    }

    public void setFunctionWhiteList(Set<String> functionWhiteList) {
        this.functionWhiteList = functionWhiteList;
    }

    public Set<String> getFunctionBlackList() {
        return functionBlackList;
    }

    public void setFunctionBlackList(Set<String> functionBlackList) {
        this.functionBlackList = functionBlackList;
    }

    public Set<String> getClassWhiteList() {
        return classWhiteList;
    }

    public void setClassWhiteList(Set<String> classWhiteList) {
        this.classWhiteList = classWhiteList;
    }

    public Set<String> getClassBlackList() {
        return classBlackList;
    }

    public void setClassBlackList(Set<String> classBlackList) {
        this.classBlackList = classBlackList;
    }

    public Set<String> getFetchUrlWhiteList() {
        return fetchUrlWhiteList;
    }

    public void setFetchUrlWhiteList(Set<String> fetchUrlWhiteList) {
        this.fetchUrlWhiteList = fetchUrlWhiteList;
    }

    public Set<String> getFetchUrlBlackList() {
        return fetchUrlBlackList;
    }

    public void setFetchUrlBlackList(Set<String> fetchUrlBlackList) {
        this.fetchUrlBlackList = fetchUrlBlackList;
    }

    public boolean isCheckExecuteLimit() {
        return checkExecuteLimit;
    }

    public void setCheckExecuteLimit(boolean checkExecuteLimit) {
        this.checkExecuteLimit = checkExecuteLimit;
    }

    public TaeContext setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
        return this;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * This getter and the app, site owner and site getters after it return null when the backing
     * object is unset, instead of throwing.
     */
    public Long getCurrentUserId() {
        if (currentUser != null) {
            return currentUser.getUserId();
        } else {
            return null;
        }
    }

    public App getApp() {
        return app;
    }

    public TaeContext setApp(App app) {
        this.app = app;
        return this;
    }

    public Integer getAppId() {
        if (app != null) {
            return app.getAppId();
        } else {
            return null;
        }
    }

    public String getAppName() {
        if (app != null) {
            return app.getAppName();
        } else {
            return null;
        }
    }

    public String getAppVersion() {
        if (app != null) {
            return app.getAppVersion();
        } else {
            return null;
        }
    }

    public String getUniqueAppName() {
        if (app != null) {
            return app.getUniqueAppName();
        } else {
            return null;
        }
    }

    public Long getAppVersionId() {
        if (app != null) {
            return app.getAppVersionId();
        } else {
            return null;
        }
    }

    public AppCodeType getAppCodeType() {
        if (app != null) {
            return app.getAppCodeType();
        } else {
            return null;
        }
    }

    public AppUseType getAppUseType() {
        if (app != null) {
            return app.getAppUseType();
        } else {
            return null;
        }
    }
    public AppProductType getAppProductType() {
        if (app != null) {
            return app.getAppProductType();
        } else {
            return null;
        }
    }

    public Long getAppDeveloperId() {
        if (app != null) {
            return app.getAppDeveloperId();
        } else {
            return null;
        }
    }

    public TaeContext setSiteOwner(User siteOwner) {
        this.siteOwner = siteOwner;
        return this;
    }

    public User getSiteOwner() {
        return siteOwner;
    }

    public Long getSiteOwnerId() {
        if (siteOwner != null) {
            return siteOwner.getUserId();

        } else {
            return null;
        }
    }

    public TaeContext setCurrentSite(Site currentSite) {
        this.currentSite = currentSite;
        return this;
    }

    public Site getCurrentSite() {
        return currentSite;
    }

    public Integer getCurrentSiteCategory() {
        if (currentSite != null) {
            return currentSite.getSiteCategory();

        } else {
            return null;
        }

    }

    /**
     * Read once at class load; Boolean.getBoolean is true only when the system property equals
     * "true", ignoring case.
     */
    private static boolean enableDotTime = Boolean.getBoolean("enableDotTime");
    private static final Log timelog = LogFactory.getLog("com.taobao.tae.threadtime");
    /**
     * Each mark is {name, nanoTime} stored as Object[], kept in insertion order for showTime.
     */
    private transient List<Object[]> dotTimes = new LinkedList<Object[]>();

    /**
     * Lets a caller supply its own timestamp, which needs to come from System.nanoTime to be
     * comparable with marks from dotTime(String).
     */
    public void dotTime(String name, long now) {
        if (enableDotTime) {
            dotTimes.add(new Object[] {name, now});
        }
    }

    public void dotTime(String name) {
        if (enableDotTime) {
            dotTimes.add(new Object[] {name, System.nanoTime()});
        }
    }

    /**
     * Flat listing: each name is followed by the nanoseconds until the next mark, so marks at 100,
     * 250 and 300 give their names with 150 and 50, and nothing after the last.
     */
    public void showTime1(StringBuilder sb) {
        long lasttime = -1;
        for (Object[] dot : dotTimes) {
            String name = (String) dot[0];
            long thistime = (Long) dot[1];
            // The first mark has no predecessor, so nothing is appended before its name.
            if (lasttime > 0) {
                sb.append(thistime - lasttime);
            }
            sb.append("\n ").append(name).append(" ");
            lasttime = thistime;
        }
    }

    /**
     * Like showTime1, but it indents between x.begin and x.end marks and formats gaps as
     * milliseconds; for req.begin, db.begin, db.end, req.end the two req lines sit at depth 0 and
     * the two db lines at depth 1.
     */
    public void showTime(StringBuilder sb) {
        int indent = 0;
        LinkedList<String> stack = new LinkedList<String>();
        long lasttime = -1;
        for (Object[] dot : dotTimes) {
            String name = (String) dot[0];
            long thistime = (Long) dot[1];
            // names like "x.begin" / "x.end" open and close an indented block
            String[] spots = name.split("\\.");
            // An end mark closes a block only when it matches the innermost open begin; an
            // unmatched end is printed at the current depth without changing it.
            if (spots.length > 1 && (!stack.isEmpty()) && spots[1].equals("end")
                    && spots[0].equals(stack.getLast())) {
                stack.removeLast();
                indent--;
            }
            // The gap is appended after the previous line's name, so each number is the time from
            // that line's mark to this one.
            if (lasttime > 0) {
                sb.append(formatNanotime(thistime - lasttime));
            }
            sb.append("\n ");
            fill(sb, indent);
            sb.append(name).append(" ");
            lasttime = thistime;

            // Indenting only after printing keeps the begin line itself at the outer depth.
            if (spots.length > 1 && spots[1].equals("begin")) {
                stack.addLast(spots[0]);
                indent++;
            }
        }
    }

    /**
     * Precomputed runs of 0 to 9 spaces; fill appends one of these, or loops for deeper nesting.
     */
    private static final String[] fills = new String[10];
    private static final char fillchar = ' ';
    static {
        fills[0] = "";
        for (int i = 1; i < fills.length; i++) {
            fills[i] = fills[i - 1] + fillchar;
        }
    }
    private static void fill(StringBuilder sb, int count) {
        if (count < fills.length) {
            sb.append(fills[count]);
        } else {
            for (int i = 0; i < count; i++) {
                sb.append(fillchar);
            }
        }
    }



    /**
     * Prefixes indexed by how many digits a value lacks to reach seven.
     */
    private static String[] fill0s = new String[] {"", "0.", "0.0", "0.00", "0.000", "0.0000",
            "0.00000"};

    // formats nanoseconds as milliseconds with six decimal places
    private static String formatNanotime(long num) {
        StringBuilder sb = new StringBuilder().append(num);
        // Seven digits are one millisecond digit plus six decimals: 1234567 becomes 1.234567, 123
        // gets prefix "0.000" for 0.000123, and 12345678 has fill -1, so the point goes after two
        // digits, giving 12.345678.
        int fill = 7 - sb.length();
        if (fill > 0) {
            return fill0s[fill] + num;
        } else {
            return sb.insert(1 - fill, ".").toString();
        }
    }

    public String showTime() {
        StringBuilder sb = new StringBuilder();
        showTime(sb);
        return sb.toString();
    }

    public static void dotThreadTime(String name) {
        if (enableDotTime) {
            TaeContext ctx = threadLocalInstance.get();
            if (ctx != null) {
                ctx.dotTime(name);
            }
        }
    }

    public static void dotThreadTime(String name, long now) {
        if (enableDotTime) {
            TaeContext ctx = threadLocalInstance.get();
            if (ctx != null) {
                ctx.dotTime(name, now);
            }
        }
    }

    /**
     * Reads the calling thread's context, which need not be this instance.
     */
    public String showThreadTime() {
        TaeContext ctx = threadLocalInstance.get();
        if (ctx != null) {
            return ctx.showTime();
        } else {
            return "";
        }
    }

    public void showThreadTime(StringBuilder sb) {
        TaeContext ctx = threadLocalInstance.get();
        if (ctx != null) {
            ctx.showTime(sb);
        }
    }

    /**
     * Logged at warn level on the com.taobao.tae.threadtime logger, and only when marks are
     * enabled.
     */
    public void logTime() {
        if (enableDotTime) {
            timelog.warn(showTime());
        }
    }

    public void logThreadTime() {
        if (enableDotTime) {
            timelog.warn(showThreadTime());
        }
    }

    /**
     * Shows the main parts, the binding keys and the context and widgetId entries, with
     * identityHashCode to tell instances apart.
     */
    @Override
    public String toString() {
        return new StringBuilder(getClass().getSimpleName()).append("@")
            .append(System.identityHashCode(this)).append("{").append("currentUser:")
            .append(currentUser).append(",currentSite:").append(currentSite).append(",siteOwner:")
            .append(siteOwner).append(",app:").append(app).append(",bindingkeys:")
            .append(taeBinding.getBindings().keySet()).append(",context:")
            .append(taeBinding.getBindings().get("context"))
            .append(",widgetId:").append(taeBinding.getBindings().get("widgetId")).append("}")
            .toString();
    }

    /**
     * Builds the copy in three layers: first copies of the app, the users and the site; then
     * overrides from the bindings, where a loginUserId becomes the current user and a site entry
     * becomes the site and its owner; then a new binding holding only widgetId and a new Context.
     */
    public TaeContext copy4remote() {
        TaeContext remotecopy = new TaeContext();
        // The new instance has just become the thread's context; its cache starts with all of this
        // instance's entries.
        remotecopy.threadCache.putAll(threadCache);
        Map<String, Object> oldBingdings = this.getTaeBinding().getBindings();

        if (app != null) {
            remotecopy.setApp(app.copy4remote());
        }

        if (currentSite != null) {
            remotecopy.setCurrentSite(currentSite.copy4remote());
        }
        if (currentUser != null) {
            remotecopy.setCurrentUser(currentUser.copy4remote());
        }
        if (siteOwner != null) {
            remotecopy.setSiteOwner(siteOwner.copy4remote());
        }
        // The browser is taken from the old Context only when no loginUserId binding exists.
        Context oldContext = (Context) binding.get(TaeBinding.Binding_Key_Context);
        Context context = new Context();
        if (oldBingdings.get(TaeBinding.BINDING_KEY_loginUserId) != null) {
            User loginUser = new User();
            // The loginUserId entry has to be a String of digits: another type fails the cast, and
            // text such as "abc" throws NumberFormatException. The nick comes from a loginUserNick
            // key that has no constant.
            loginUser.setUserId(Long.parseLong((String) oldBingdings.get(TaeBinding.BINDING_KEY_loginUserId)));
            loginUser.setNick((String) oldBingdings.get("loginUserNick"));
            remotecopy.setCurrentUser(loginUser);
            context.setBrowser(loginUser);
        } else if (oldContext != null) {
            context.setBrowser(oldContext.getBrowser() == null ? null : oldContext.getBrowser()
                .copy4remote());
        }

        TaeBinding newTaeBinding = new TaeBinding();
        Map<String, Object> tempBindings = new HashMap<String, Object>();
        // widgetId is copied even when absent, which gives a key with a null value.
        tempBindings.put(TaeBinding.BINDING_KEY_widgetId, oldBingdings.get(TaeBinding.BINDING_KEY_widgetId));
        newTaeBinding.putAll(tempBindings);
        
        // A site in the old bindings overrides the copied currentSite and siteOwner; the owner is
        // a new User holding only the site's user id.
        Site site = (Site) oldBingdings.get(TaeBinding.Binding_Key_site);
        if (site != null) {
            User siteOwner = new User();
            siteOwner.setUserId(site.getUserId());
            remotecopy.setSiteOwner(siteOwner);
            remotecopy.setCurrentSite(site);

            context.setSite(site);
            context.setSiteOwner(siteOwner);
        }
        // setContext also adds the request taken from this fresh Context and a new Response.
        newTaeBinding.setContext(context);
        remotecopy.setBinding(newTaeBinding);
        return remotecopy;

    }

    /**
     * Demonstration: records three marks about 100 ms and 50 ms apart, prints showTime, then
     * compares formatNanotime with other ways of printing the same sample numbers.
     */
    public static void main(String[] args) throws InterruptedException {
        TaeContext ctx = new TaeContext();
        ctx.setApp(new App());
        ctx.setCurrentUser(new User());

        System.out.println(ctx.toString());
        long t1 = System.currentTimeMillis();
        long t2 = System.nanoTime();
        ctx.dotTime("s1");
        Thread.sleep(100);
        ctx.dotTime("s2");
        Thread.sleep(50);
        ctx.dotTime("s3");
        System.out.println(ctx.showTime());
        System.out.println(System.currentTimeMillis() - t1);
        System.out.println(System.nanoTime() - t2);
        System.out.println(String.format("%,d", System.nanoTime() - t2));

        long[] nums = new long[] {0, 1, 12, 123, 1234, 12345, 123456, 1234567, 12345678, 120000,
                1230000};
        for (long num : nums) {
            System.out.println(String.format("%,07d", num));
        }
        System.out.println("---------------------");
        for (long num : nums) {
            System.out.println((double) num / 1000000d);
        }
        System.out.println("---------------------");
        for (long num : nums) {
            System.out.println(String.format("%7f", (double) num / 1000000d));
        }

        System.out.println("---------------------");
        for (long num : nums) {
            System.out.println(formatNanotime(num));
        }

    }

    /**
     * Builds an App copy field by field and a binding holding it under _taeApp; the copy is
     * reachable only through the new context, which the constructor made the thread's instance.
     */
    public static void main0(String[] args) {

        TaeContext ctx = getThreadLocalInstance();

        App app = ctx.getApp();

        TaeContext remotecopy = new TaeContext();
        if (app != null) {
            App newapp = new App();
            newapp.setAppId(app.getAppId());
            newapp.setAppName(app.getAppName());
            newapp.setAppVersion(app.getAppVersion());
            newapp.setAppVersionId(app.getAppVersionId());
            newapp.setAppCodeType(app.getAppCodeType());
            newapp.setAppDeveloperId(app.getAppDeveloperId());
            newapp.setAppkey(app.getAppkey());
            newapp.setAppStatus(app.getAppStatus());
            newapp.setAppUseType(app.getAppUseType());
            newapp.setAppkey(app.getAppkey());
            remotecopy.setApp(newapp);

            TaeBinding taeBindingNew = new TaeBinding();
            taeBindingNew.setTaeApp(newapp);
            remotecopy.setBinding(taeBindingNew);
        }

    }

    /**
     * Transient like the access lists, so it is not written when the context is serialized.
     */
    private transient RequestType requestType;

    public static enum RequestType {
        UPLOAD, JSON, JSONP
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }
}
