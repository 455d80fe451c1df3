/*
 * Converts between epoch milliseconds and RFC 1123 style date strings ("EEE, dd MMM yyyy HH:mm:ss
 * z" in US English), URL-encodes text and pulls the charset out of a Content-Type value.
 * Formatting and parsing each keep a bounded cache that is shared across threads and emptied
 * completely once it reaches MAX_VALUE_CACHE_SIZE. Parsing uses a SimpleDateFormat held once per
 * thread in the shared ThreadLocalContext.
 */
package com.taobao.tae.sdk.api.util;

import com.taobao.commons.util.thread.ThreadLocalContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP实用程序类。包括格式化时间为UTC字符串，以及从UTC字符串中解析出时间。
 * 
 * 
 */
public class HttpUtil {

	/**
	 * 类级别的日志记录器。
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(HttpUtil.class);

	/**
	 * 格林尼治日期格式化字符串。
	 */
	private static final String UTC_DATETIME_FORMAT_PATTERN = "EEE, dd MMM yyyy HH:mm:ss z";

	/**
	 * UTC区域
	 */
	private static final Locale UTC_LOCALE = Locale.US;

	/**
	 * 最大缓存（UTC时间->时间戳）数量
	 */
	private static final int MAX_VALUE_CACHE_SIZE = 1000;

	/**
	 * 缓存（UTC时间->时间戳）。如果缓存的数量到达一定数量，则自动清理。
	 */
	private static final Map<String, Long> PARSED_TIME_CACHE = new ConcurrentHashMap<String, Long>(
			MAX_VALUE_CACHE_SIZE);

	/**
	 * 缓存（时间戳->UTC时间）。如果缓存的数量到达一定数量，则自动清理。
	 */
	private static final Map<Long, String> formatUTCValueCache = new ConcurrentHashMap<Long, String>(
			MAX_VALUE_CACHE_SIZE);

	/**
	 * 线程私有变量。
	 */
	private static final ThreadLocalContext threadLocalContext = ThreadLocalContext
			.getSingleton();

	/**
	 * 格式化指定时间为UTC字符串格式。
	 * 
	 * @param time
	 *            时间戳
	 * @param cached
	 *            是否进行缓存
	 * @return UTC字符串格式
	 */
	public static String formatUTC(long time, boolean cached) {

		// 从缓存中取得UTC时间
		String value = cached ? formatUTCValueCache.get(time)
				: DateFormatUtils.formatUTC(time, UTC_DATETIME_FORMAT_PATTERN,
						UTC_LOCALE);

		// Only reached on a cache miss when cached is true; with cached false the value is already
		// formatted and the cache is untouched.
		if (value == null) {
			// 从指定时间的得UTC格式时间
			value = DateFormatUtils.formatUTC(time,
					UTC_DATETIME_FORMAT_PATTERN, UTC_LOCALE);

			// 如果Map缓存的数据量已经窜到预定义的阈值，则清理缓存（容量已经饱和了）
			if (formatUTCValueCache.size() >= MAX_VALUE_CACHE_SIZE) { // 1000
				// 清理缓存
				formatUTCValueCache.clear();
			}

			// 缓存值
			formatUTCValueCache.put(time, value);
		}

		// The same instant always yields the same string, so a cached value never goes stale.
		return value;
	}
	
	/**
	 * The key holds neither pattern nor locale, so each thread keeps a single instance; the only
	 * caller always passes the same pattern and locale.
	 */
	private static SimpleDateFormat getSimpleDateFormat(
			String pattern, Locale locale){
		String key="_SDF_";
		SimpleDateFormat simpleDateFormat=(SimpleDateFormat) threadLocalContext.get(key);
		if(simpleDateFormat==null){
			simpleDateFormat=new SimpleDateFormat(pattern, locale);
			threadLocalContext.set(key, simpleDateFormat);
		}
		return simpleDateFormat;
	}

	/**
	 * 将UTC字符串格式时间转为UTC时间戳。
	 * 
	 * @param utcDate
	 *            UTC字符串格式
	 * @return 时间戳
	 */
	public static long parseTime(String utcDate) {

		// 缓存解析时间
		Long time = PARSED_TIME_CACHE.get(utcDate);

		// Only successful parses are cached; a failed string is parsed again on every call.
		if (time == null) {

			try {

				SimpleDateFormat simpleDateFormat = 
					getSimpleDateFormat(UTC_DATETIME_FORMAT_PATTERN, UTC_LOCALE);

				// The "z" field reads the zone name in the string, for example "GMT", so the
				// result is an absolute instant.
				Date date = simpleDateFormat.parse(utcDate);

				time = date.getTime();

				// 如果Map缓存的数据量已经窜到预定义的阈值，则清理缓存（容量已经饱和了）
				if (PARSED_TIME_CACHE.size() >= MAX_VALUE_CACHE_SIZE) {
					// 清理缓存
					PARSED_TIME_CACHE.clear();
				}

				// A full cache is emptied before this insert, so it never grows past 1000 entries
				// through this path.
				PARSED_TIME_CACHE.put(utcDate, time);

			} catch (ParseException e) {
				// Unparseable input yields 0L, the epoch, rather than an exception.
				time = 0L;
			}
		}

		return time;
	}

	/**
	 * 将UTC时间戳转化为Java时间戳。
	 * 
	 * @param utcTime
	 *            格式化的时间：格林尼治时间
	 * @return convert milliseconds from UTC timestamp
	 */
	public static long getTime(long utcTime) {
		// Adds the offset that the UTC zone reports for this instant.
		return utcTime + DateUtils.UTC_TIME_ZONE.getOffset(utcTime);
	}

	/**
	 * 将Java时间戳转化为UTC时间戳。
	 * 
	 * @param time
	 *            默认时间：格林尼治时区时间
	 * @return conver milliseconds to UTC timestamp
	 */
	public static long getTimeInUTC(long time) {
		// The inverse of getTime: subtracts the same UTC offset.
		return time - DateUtils.UTC_TIME_ZONE.getOffset(time);
	}

	/**
	 * 利用文件默认的编码格式（SystemUtils.FILE_ENCODING）进行URLEncode。
	 * 
	 * @param value
	 * @return 对value的URLEncode
	 */
	public static String urlencode(String value) {
		// Uses the JVM's file.encoding property as read by SystemUtils.
		return urlencode(value, SystemUtils.FILE_ENCODING);
	}

	/**
	 * 按照特定的编码格式对value进行URLEncode。
	 * 
	 * @param value
	 * @param encoding
	 * @return 对value的URLEncode
	 */
	public static String urlencode(String value, String encoding) {

		String encodedValue = value;
		try {
			// URLEncoder turns spaces into "+" and other unsafe bytes into %XX in the given
			// charset.
			encodedValue = URLEncoder.encode(value, encoding);
		} catch (UnsupportedEncodingException e) {
			// An unsupported encoding is logged and the original value is returned unencoded.
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
		}
		return encodedValue;
	}

	/**
	 * 取得ContentType属性值里的charset编码字符。
	 * 
	 * @param contentType
	 *            ContentType属性值
	 * @return ContentType属性值里的charset编码字符
	 */
	public static String getCharset(String contentType) {

		String charset = null;
		// A null or empty contentType leaves parts null or empty, and the method returns null.
		String[] parts = StringUtils.split(contentType, ";");
		if (parts != null) {
			for (String part : parts) {
				String value = part.trim();
				// The match is case-sensitive and needs no spaces around "=": "text/html;
				// charset=UTF-8" gives "UTF-8", but "Charset=UTF-8" gives null.
				if (value.startsWith("charset=")) {
					charset = StringUtils.substringAfter(value, "charset=");
					break;
				}
			}
		}
		return charset;
	}
}
