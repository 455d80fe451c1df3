package com.taobao.tae.sdk.api.filter;

import com.taobao.commons.lang.BaseUtil;
import com.taobao.top.tbml.logger.MessageBundle;
import com.taobao.top.tbml.logger.MessageManager;

import java.util.Locale;
import java.util.MissingResourceException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class TbmlfilerConfigs extends BaseUtil {
	public static final String DEFAULT_MESSAGE_BUNDLE_BASE_NAME = "META-INF/tbml-filter-messages";
	
	/**
	 * Returns the cached bundle for the locale's language. On a miss it registers one from
	 * DEFAULT_MESSAGE_BUNDLE_BASE_NAME and looks again, then falls back to the "zh" bundle that
	 * the project ships.
	 */
	@Nullable
	public static MessageBundle getMessageBundle(Locale locale) {
		String language = locale.getLanguage();
		MessageBundle messageBundle = MessageManager.getMessageBundle(language);
		if(messageBundle != null){
			return messageBundle;
		}
		
		// A missing resource file is ignored here. The lookup below decides whether a bundle
		// exists.
		try {
			MessageManager.registerMessageBundle(DEFAULT_MESSAGE_BUNDLE_BASE_NAME, language);
		}
		catch (MissingResourceException mre){
		}
		
		messageBundle = MessageManager.getMessageBundle(language);
		if(messageBundle == null && !Locale.CHINESE.getLanguage().equals(language)){
			messageBundle = getDefaultMessageBundle();
		}
		
		return messageBundle;
	}

	@Nonnull
	public static MessageBundle getDefaultMessageBundle() {
		return getMessageBundle(Locale.CHINESE);
	}
}
