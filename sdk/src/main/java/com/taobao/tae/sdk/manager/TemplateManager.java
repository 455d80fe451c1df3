package com.taobao.tae.sdk.manager;

import com.taobao.commons.annotation.ReadOnly;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.model.Template;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>
 * 模板管理器
 * </p>
 */
public interface TemplateManager {

	/**
	 * <p>
	 * 创建模板
	 * </p>
	 * 
	 * @param htdocsDirectory
	 * @param siteTemplate
	 * @return
	 * @throws Exception
	 */
	public File createTemplate(File htdocsDirectory, SiteTemplate siteTemplate) throws Exception;

	/**
	 * <p>
	 * 模板列表
	 * </p>
	 * 
	 * @param baseDirectory
	 *            模板根目录
	 * @param status
	 *            模板状态
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalStateException
	 */
	@Nonnull
	@ReadOnly
	public List<Template> getTemplatesList(File baseDirectory, int status) throws NullPointerException,
			IllegalStateException;

	/**
	 * <p>
	 * 模板列表
	 * </p>
	 * 
	 * @param baseDirectory
	 *            模板根目录
	 * @param status
	 *            模板状态
	 * @param limit
	 *            每页最大数量
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalStateException
	 */
	@Nonnull
	@ReadOnly
	public List<Template> getTemplatesList(File baseDirectory, int status, int limit) throws NullPointerException,
			IllegalStateException;

	/**
	 * <p>
	 * 根据模板唯一标识获取模板
	 * </p>
	 * 
	 * @param templateID
	 *            模板唯一标识
	 * @return
	 * @throws NullPointerException
	 */
	@Nullable
	public Template getTemplateById(String templateID) throws NullPointerException;

	/**
	 * <p>
	 * 同步所有的模板
	 * </p>
	 */
	public void syncAllTemplates();

	/**
	 * <p>
	 * 同步模板目录到数据库
	 * </p>
	 * 
	 * @param templateDirectory
	 * @return
	 */
	public Template syncTemplate(File templateDirectory);

	/**
	 * <p>
	 * 模板数量
	 * </p>
	 * 
	 * @return
	 */
	int getTemplateSize();

	/**
	 * <p>
	 * 模板附加样式地址
	 * </p>
	 * 
	 * @param siteTemplate
	 * @param theme
	 * @return
	 */
	@Nonnull
	public String getTemplateExtraCssURI(SiteTemplate siteTemplate, String theme);

	/**
	 * <p>
	 * 拆分模板
	 * </p>
	 * 
	 * @param templateDirectory
	 *            模板目录
	 */
	public void split(File templateDirectory);

	/**
	 * <p>
	 * 模板列表（全部模板，按最近修改时间排序）
	 * </p>
	 */
	@Nonnull
	@ReadOnly
	public List<Template> getTemplatesList() throws NullPointerException, IllegalStateException;

	/**
	 * <p>
	 * 删除模板目录已不存在的模板（模板店铺对象及其布局）
	 * </p>
	 * 
	 * @return 是否删除
	 */
	public boolean removeTemplateByDirectoryName(String templateDirectoryName);

	public void mkdir(File directory) throws IllegalArgumentException;

	public void createAssetsDirectory(File templateDirectory) throws IllegalArgumentException;

	public void createModulesDirectory(File templateDirectory) throws IllegalArgumentException;

	public void createSiteDescriptor(File templateDirectory, SiteTemplate siteTemplate) throws IllegalArgumentException;

	public void createSystemModuleDirectories(File templateDirectory, SiteTemplate siteTemplate) throws Exception;

    /**
     * @方法作用 : <pre>时间的比较</pre>
     */
    public static class TemplateLastModifiedComparator implements Comparator<Template> {
	/** Comparator */
	public static final TemplateLastModifiedComparator INSTANCE = new TemplateLastModifiedComparator();

	@Override
	public int compare(Template o1, Template o2) {
	    // This compares formatted strings. The zero-padded, 24-hour "yyyy-MM-dd HH:mm:ss" form
	    // sorts lexically in time order. Swapping o2 and o1 puts the newest first. A null date
	    // throws NullPointerException.
	    return o2.getLastModifiedDate().compareTo(o1.getLastModifiedDate());
	}

    }

}
