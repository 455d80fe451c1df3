/*
 * Rewrites relative url() references in CSS text so they resolve from the CSS file's own
 * directory. Each reference is found by scanning forward from a moving position, and only the text
 * inside that reference is replaced. http URLs, root paths and blank ones are left alone, and a
 * failed resolution is logged and skipped.
 */
package com.taobao.tae.sdk.api.util;

import com.taobao.commons.lang.URLUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CSS处理工具类
 */
public abstract class CssUtil {
  
  private static final Logger logger = LoggerFactory.getLogger(CssUtil.class);

  /**
   * 将CSS中的相对路径改为相对于CSS文件的相对路径
   * 
   * @param cssContent CSS源码
   * @param baseDirectory 文件系统目录
   * @param cssFile CSS文件
   * @return 处理后的CSS源码
   */
  public static String normalizeURL(String cssContent, File baseDirectory, File cssFile) {

    String replacedCssContent = cssContent;
    String[] urls = StringUtils.substringsBetween(cssContent, "url(", ")");

    if (urls != null) {
      int pos = 0;
      for (String url : urls) {
        // 4 is the length of "url(", so start points at the first character inside the
        // parentheses.
        int start = replacedCssContent.indexOf("url(", pos) + 4;
        int end = replacedCssContent.indexOf(")", start);
        pos = end + 1;
        url = url.trim();
        
        if (StringUtils.isNotBlank(url) && !url.startsWith("http://") && !url.startsWith("/")) {
          try {
            String resourceRelativeFilePath = ResourceUtil.normalizeURL(url, baseDirectory, cssFile.getParentFile());

            if (StringUtils.isNotBlank(resourceRelativeFilePath)) {
              resourceRelativeFilePath = URLUtil.normalizePath(resourceRelativeFilePath);
            } else {
              resourceRelativeFilePath = StringUtils.EMPTY;
            }

            // Replaces the text only inside this url(). Later URLs are located after it.
            replacedCssContent = replacedCssContent.substring(0, start)
                + StringUtils.replace(replacedCssContent.substring(start, end), url, resourceRelativeFilePath)
                + replacedCssContent.substring(end);
            // The text grew or shrank by the length difference, so pos is shifted to stay just
            // after this ")"; for example, replacing "a.png" (5 chars) with "../a.png" (8) moves
            // pos forward by 3.
            pos += resourceRelativeFilePath.length() - url.length();
          } catch (IOException e) {
            if (logger.isErrorEnabled())
              logger.error(e.getMessage(), e);
          }
        }
      }
    }

    return replacedCssContent;
  }
}
