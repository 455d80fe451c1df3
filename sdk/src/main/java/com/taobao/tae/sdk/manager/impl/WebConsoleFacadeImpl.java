/*
 * Serves the web console's user and shop lookups and imports a zip of CSV data files into the SDK
 * database. The list queries pass straight to the DAOs and turn a null result into an empty list.
 * The import resolves the zip under the system temp directory and refuses names that lead outside
 * it. It then unzips into a new directory named after the current time in milliseconds and sends
 * each extracted file, chosen by a substring of its name, through convert to the matching DAO's
 * save. It ends by deleting both the extraction directory and the zip.
 */
package com.taobao.tae.sdk.manager.impl;

import com.taobao.tae.openservice.domain.OpenFriendLinkDO;
import com.taobao.tae.openservice.domain.OpenItemDO;
import com.taobao.tae.openservice.domain.OpenShopCategoryDO;
import com.taobao.tae.openservice.domain.OpenShopDO;
import com.taobao.tae.openservice.domain.OpenUserDO;
import com.taobao.tae.sdk.api.util.cvs.ColumnPositionMappingStrategy;
import com.taobao.tae.sdk.api.util.cvs.CsvAndBeanConvertor;
import com.taobao.tae.sdk.dao.FriendLinkDAO;
import com.taobao.tae.sdk.dao.ItemDAO;
import com.taobao.tae.sdk.dao.ShopCategoryDAO;
import com.taobao.tae.sdk.dao.ShopDAO;
import com.taobao.tae.sdk.dao.UserDAO;
import com.taobao.tae.sdk.manager.WebConsoleFacade;
import com.taobao.tae.sdk.util.FileUtil;
import com.taobao.tae.sdk.util.TemplateConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("webConsoleFacade")
public class WebConsoleFacadeImpl implements WebConsoleFacade
{
	private final static Logger logger = Logger.getLogger(WebConsoleFacadeImpl.class);
	@Autowired
	private UserDAO userDAO;
	@Autowired
	private ShopDAO shopDAO;
	@Autowired
	private ShopCategoryDAO shopCategoryDAO;
	@Autowired
	private FriendLinkDAO friendLinkDAO;
	@Autowired
	private ItemDAO itemDAO;

	@Override
	public List<OpenUserDO> queryAllUsers()
	{
		List<OpenUserDO> allUsers = userDAO.queryAllUsers();
		// A null list from the DAO becomes an immutable empty list, so callers can iterate without
		// a null check.
		return allUsers != null ? allUsers : Collections.<OpenUserDO> emptyList();
	}

	@Override
	public List<OpenShopDO> queryShopsByUser(long userId)
	{
		List<OpenShopDO> shops = shopDAO.queryShopsByUser(userId);
		return shops != null ? shops : Collections.<OpenShopDO> emptyList();
	}

	@Override
	public OpenUserDO getUserById(long userId)
	{
		// Unlike the list queries, the DAO result is returned as is, with no substitute for a
		// missing user.
		return userDAO.findById(userId);
	}

	@Override
	public OpenShopDO getShopById(int shopId)
	{
		return shopDAO.findById(shopId);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void importDataToSdkDB(String zipFileName)
	{
		// tempRoot ends with a separator, so zipFileName is resolved inside it, and the extraction
		// directory is a sibling in the same root named by the current milliseconds.
		String tempRoot = TemplateConstants.SYSTEM_TEMP_DIR + SystemUtils.FILE_SEPARATOR;
   	    String tempDirectory = tempRoot+ String.valueOf(System.currentTimeMillis()) ;
		File zipFile = new File(tempRoot + zipFileName);
		try
		{
			// The check runs on canonical paths, so a name such as "../x.zip" resolves outside
			// tempRoot and the import stops here, leaving the zip where it is.
			if (!isInsideDirectory(new File(tempRoot), zipFile))
			{
				logger.error("SDK数据文件路径无效: " + zipFileName);
				return;
			}
			FileUtil.unZip(zipFile, tempDirectory);
		} catch (IOException e)
		{
			logger.error("SDK数据文件解压失败", e);
			return;
		}

		// Each extracted top-level file is handled once, in whatever order listFiles returns.
		for (File singleDBFile : new File(tempDirectory).listFiles())
		{
			InputStreamReader reader = null;
			try
			{
				reader = new InputStreamReader(new FileInputStream(singleDBFile));
				// The first branch whose substring appears in the name wins, and a name that
				// matches none is skipped. For example, "friend_links.csv" fails the users, shops
				// and shop_categories tests and is saved through friendLinkDAO.
				if (singleDBFile.getName().contains("users"))
				{
					for (OpenUserDO user : convert(OpenUserDO.class, reader, TemplateConstants.USER_MAPPER))
					{
						userDAO.save(user);
					}
				}
				else if (singleDBFile.getName().contains("shops"))
				{
					for (OpenShopDO shop : convert(OpenShopDO.class, reader, TemplateConstants.SHOP_MAPPER))
					{
						shopDAO.save(shop);
					}
				}
				else if (singleDBFile.getName().contains("shop_categories"))
				{
					for (OpenShopCategoryDO shopCategory : convert(OpenShopCategoryDO.class, reader,
							TemplateConstants.SHOP_CATEGORY_MAPPER))
					{
						shopCategoryDAO.save(shopCategory);
					}
				}
				else if (singleDBFile.getName().contains("friend_links"))
				{
					for (OpenFriendLinkDO friendLink : convert(OpenFriendLinkDO.class, reader,
							TemplateConstants.FRIEND_LINK_MAPPER))
					{
						friendLinkDAO.save(friendLink);
					}

				}
				else if (singleDBFile.getName().contains("items"))
				{
					for (OpenItemDO item : convert(OpenItemDO.class, reader, TemplateConstants.ITEM_MAPPER))
					{
						itemDAO.save(item);
						itemDAO.findById(item.getId());
					}
				}
			} catch (FileNotFoundException e)
			{
				logger.error("构建数据文件失败", e);
			} finally
			{
				// The reader is closed even when conversion fails, and it may still be null if
				// opening the stream threw.
				IOUtils.closeQuietly(reader);
			}
		}
		try
		{
			FileUtils.deleteDirectory(new File(tempDirectory));
			// The zip goes only after the extracted files; a failure in either delete is just
			// logged.
			FileUtils.forceDelete(zipFile);
		} catch (IOException e)
		{
			logger.error("删除数据文件出错", e);
		}
	}

	/**
	 * Adding a trailing separator to the base keeps a sibling such as "/tmp/ab2/x" from counting
	 * as inside "/tmp/ab", and the base path itself is not counted as inside.
	 */
	private static boolean isInsideDirectory(File baseDirectory, File file) throws IOException
	{
		String basePath = baseDirectory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(basePrefix);
	}

	/**
	 * The mapper array names bean properties by column position, and a null parse result becomes
	 * an empty list; the reader stays open for the caller to close.
	 */
	private <T> List<T> convert(Class<T> model, Reader reader, String[] mapper)
	{
		CsvAndBeanConvertor<T> parser = new CsvAndBeanConvertor<T>();
		ColumnPositionMappingStrategy<T> mappStrategy = new ColumnPositionMappingStrategy<T>();
		mappStrategy.setColumnMapping(mapper);
		mappStrategy.setType(model);
		List<T> models = parser.parse(mappStrategy, reader);
		return models != null ? models : Collections.<T> emptyList();
	}

}
