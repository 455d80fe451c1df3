package com.taobao.tae.sdk.manager;

import com.taobao.commons.annotation.ReadOnly;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.model.Template;

import java.io.File;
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

}
