/*
 * Checks thumbnail image files for four kinds of owner (site template, page, module, theme), with
 * one validator instance per kind. Before validating, a caller stores the owner's source file in
 * the context under the ThumbnailSource name through setSourceFile, and may store a display label
 * through setSourceLabel. doValidate reads both to build a path relative to the source and to fill
 * the error messages. A thumbnail that does not exist adds error 1010/1, and one that
 * ImageFileFilter rejects adds 1010/2 listing the supported extensions; postValidate then removes
 * the source file from the context.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.lang.StringUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.util.FileUtil;
import com.taobao.tae.sdk.api.util.ImageFileFilter;

import java.io.File;
import java.util.Map;

/**
 * 站点、页面、模块、主题的缩略图文件验证器
 * 
 */
public class ThumbnailValidator extends AbstractSDKValidator<File> {
  
  private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
  
  /**
   * Four fixed instances, one per ThumbnailSource, each looking up its own label in the message
   * bundle when the class is loaded.
   */
  public static final ThumbnailValidator TEMPLATE = new ThumbnailValidator(ThumbnailSource.TEMPLATE), PAGE = new ThumbnailValidator(
      ThumbnailSource.PAGE), MODULE = new ThumbnailValidator(ThumbnailSource.MODULE), THEME = new ThumbnailValidator(ThumbnailSource.THEME);
  
  private static final int majorErrorCode = 1010;
  
  private final ImageFileFilter imageFileFilter = ImageFileFilter.INSTANCE;
  
  /**
   * Context key for the owner label; all four instances share it, and postValidate does not clear
   * it, so it keeps the last value set.
   */
  public static final String SOURCE_LABEL_CONTEXT_NAME = "thumbnail.source.label";
  
  /**
   * 获取国际化信息
   * @param key 国际化信息key
   * @param arguments 可选参数
   * @return 国际化信息
   */
  protected static String getMessage0(String key, Object... arguments) {
    return defaultMessage.getMessage(key, arguments);
  }
  
  /**
   * Each constant keys its source file in the context by its own name, so files for different
   * kinds can sit in one context at the same time.
   */
  public static enum ThumbnailSource {
    
    /**
     * 站点
     */
    TEMPLATE,
    /**
     * 页面，源文件须为json文件，返回其所在目录
     */
    PAGE {
      @Override
      public File getSourceFile(Map<String, Object> context) {
        // PAGE requires the source to be an existing .json file and returns its parent directory,
        // so page thumbnail paths are relative to the page's folder; a missing or non-json entry
        // throws IllegalArgumentException instead of returning null.
        File sourceFile = (File) context.get(this.name());
        if (sourceFile == null || !sourceFile.isFile() || !sourceFile.getName().endsWith(".json")) {
          String message = getMessage0("source.file.must.be.json.file");
          throw new IllegalArgumentException(message);
        }
        return sourceFile.getParentFile();
      }
    },
    /**
     * 模块
     */
    MODULE,
    /**
     * 主题
     */
    THEME;
    
    /**
     * 设置源文件，以确定thumbnail文件的相对路径，参考{@link FileUtil#relativePath(File, File)}
     * @param sourceFile 源文件
     * @param context 验证上下文
     */
    public void setSourceFile(File sourceFile, Map<String, Object> context) {
      String key = this.name();
      context.put(key, sourceFile);
    }
    
    /**
     * 获取源文件，以确定thumbnail文件的相对路径，参考{@link FileUtil#relativePath(File, File)}
     * @param context 验证上下文
     * @return 源文件
     */
    public File getSourceFile(Map<String, Object> context) {
      return (File) context.get(this.name());
    }
    
    /**
     * 从上下文中清除源文件
     * @param context 验证上下文
     */
    public void clearSourceFile(Map<String, Object> context) {
      context.remove(this.name());
    }
  }
  
  private final ThumbnailSource source;
  
  /**
   * 设置源文件，以确定thumbnail文件的相对路径，参考{@link FileUtil#relativePath(File, File)}
   * @param sourceFile 源文件
   * @param context 验证上下文
   */
  public void setSourceFile(File sourceFile, Map<String, Object> context) {
    source.setSourceFile(sourceFile, context);
  }
  
  /**
   * 获取源文件，以确定thumbnail文件的相对路径，参考{@link FileUtil#relativePath(File, File)}
   * @param context 验证上下文
   * @return 源文件
   */
  public File getSourceFile(Map<String, Object> context) {
    return source.getSourceFile(context);
  }
  
  /**
   * 从上下文中清除源文件
   * @param context 验证上下文
   */
  public void clearSourceFile(Map<String, Object> context) {
    source.clearSourceFile(context);
  }
  
  /**
   * 获取验证的ThumbnailSource
   * @return 获取验证的ThumbnailSource
   */
  protected ThumbnailSource getThumbnailSource() {
    return source;
  }
  
  final String label;
  
  private ThumbnailValidator(ThumbnailSource source) {
    super();
    this.source = source;
    // The label key comes from the enum name; for example, PAGE gives label.page.
    this.label = getMessage0("label." + source.name().toLowerCase());
  }
  
  public void setSourceLabel(String label, Map<String, Object> context) {
    context.put(SOURCE_LABEL_CONTEXT_NAME, label);
  }
  
  protected String getSourceLabel(Map<String, Object> context) {
    return (String) context.get(SOURCE_LABEL_CONTEXT_NAME);
  }
  
  /**
   * @throws IllegalArgumentException 如果当前验证ThumbnailSource对应的源文件未在context中设置，参考{@link #setSourceFile(File, Map)}
   * @see AbstractSDKValidator#doValidate(Object, Map, ValidationResults)
   */
  @Override
  protected void doValidate(File thumbnailFile, Map<String, Object> context, ValidationResults<String> results)
      throws NullPointerException, IllegalArgumentException, RuntimeException {
    File sourceFile = source.getSourceFile(context);
    // Null arrives here only for TEMPLATE, MODULE and THEME, because PAGE's getSourceFile throws
    // its own exception first.
    if (sourceFile == null) {
      String message = getMessage0("source.file.required.in.context");
      throw new IllegalArgumentException(message);
    }
    String relativePath = FileUtil.relativePath(sourceFile, thumbnailFile);
    String sourceLabel = this.getSourceLabel(context);
    
    // The error is added only when the path is neither a file nor an existing entry, so an
    // existing directory passes this step and is then judged by the image filter.
    if (!thumbnailFile.isFile() && !thumbnailFile.exists()) { //1:【{0}】不存在【{1}】图片文件【{2}】
      addErrorResult(results, 1, sourceLabel, this.label, relativePath);
      return;
    }
    
    if (!imageFileFilter.accept(thumbnailFile)) { //2:不是支持的图片文件
      // The supported extensions from Configs are joined as CSV in the message to show which
      // formats are accepted.
      String imagesCSV = StringUtil.toCSV(Configs.getSupportedImageFileExtensionNamesSet());
      addErrorResult(results, 2, sourceLabel, this.label, relativePath, imagesCSV);
      return;
    }
  }
  
  @Override
  protected void postValidate(File validatedObject, Map<String, Object> context, ValidationResults<String> results)
      throws NullPointerException, IllegalArgumentException, RuntimeException {
    // Removes only this kind's source file entry; the label set through setSourceLabel stays in
    // the context.
    source.clearSourceFile(context);
  }  
  
  /**
   * Fixes the major code at 1010, so callers pass only the minor code and the message arguments.
   */
  protected void addErrorResult(ValidationResults<String> results, int minorErrorCode, Object... arguments) {
    addErrorResult(results, majorErrorCode, minorErrorCode, arguments);
  }
  
}
