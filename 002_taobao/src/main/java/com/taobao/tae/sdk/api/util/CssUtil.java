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
    // Takes the raw text between each "url(" and the next ")". Any quotes are included and form
    // part of the text that is resolved and replaced.
    String[] urls = StringUtils.substringsBetween(cssContent, "url(", ")");

    if (urls != null) {
      for (String url : urls) {
        url = url.trim();
        
        if (StringUtils.isNotBlank(url) && !url.startsWith("http://") && !url.startsWith("/")) {
          try {
            String resourceRelativeFilePath = ResourceUtil.normalizeURL(url, baseDirectory, cssFile);

            if (StringUtils.isNotBlank(resourceRelativeFilePath)) {
              resourceRelativeFilePath = URLUtil.normalizePath(resourceRelativeFilePath);
            } else {
              // A blank resolution result empties the reference instead of keeping the original
              // path.
              resourceRelativeFilePath = StringUtils.EMPTY;
            }

            // Replaces every occurrence of this text anywhere in the content, not just inside this
            // url(). Later URLs are matched against the already-replaced text.
            replacedCssContent = StringUtils.replace(replacedCssContent, url, resourceRelativeFilePath);
          } catch (IOException e) {
            // On an I/O failure the reference stays as written, and the remaining URLs are still
            // processed.
            if (logger.isErrorEnabled())
              logger.error(e.getMessage(), e);
          }
        }
      }
    }

    return replacedCssContent;
  }
}
