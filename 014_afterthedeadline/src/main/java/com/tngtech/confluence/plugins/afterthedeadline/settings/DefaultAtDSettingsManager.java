/*
 * Persists the settings as XStream XML in Confluence's global Bandana store and keeps a copy in a
 * cache under a single global entry. Reads try the cache first and fall back to Bandana, turning
 * missing, blank or unreadable XML into defaults and caching the result. Objects handed to the
 * cache on save and load are copies, and cache hits return copies, so a caller can change what it
 * gets without touching the cached entry until it saves.
 */
package com.tngtech.confluence.plugins.afterthedeadline.settings;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DefaultAtDSettingsManager implements AtDSettingsManager {
	private static final Logger logger = Logger
			.getLogger(DefaultAtDSettingsManager.class);

	private static final String CACHE_KEY = "com.tngtech.confluence.plugins.afterthedeadline.settings";
	private static final String SETTINGS_KEY = "com.tngtech.confluence.plugins.afterthedeadline.settings";

	private final BandanaManager bandanaManager;
	private final CacheManager cacheManager;
	private final XStream xStream;

	public DefaultAtDSettingsManager(BandanaManager bandanaManager,
			CacheManager cacheManager) {
		this.bandanaManager = bandanaManager;
		this.cacheManager = cacheManager;
		this.xStream = new XStream();
		// XStream resolves classes through the loader that loaded this class, so AtDSettings can
		// be rebuilt from the stored XML.
		xStream.setClassLoader(this.getClass().getClassLoader());
	}

	private String getCacheEntryKey() {
		return CACHE_KEY + ".global";
	}

	private AtDSettings getCachedSettings() {
		Cache atdSettingsCache = cacheManager.getCache(CACHE_KEY);
		String cacheEntryKey = getCacheEntryKey();
		try {
			return (AtDSettings) atdSettingsCache.get(cacheEntryKey);
		} catch (ClassCastException e) {
			logger.warn(
					"Unable to cast the cached AtDSettings retrieved with key "
							+ cacheEntryKey
							+ " to a AtDSettings. It will be purged from the cache.",
					e);
			// A cached entry of another type is dropped and null is returned, so getSettings
			// reloads from Bandana and caches the result again.
			atdSettingsCache.remove(cacheEntryKey);
			return null;
		}
	}

	private void cacheSettings(final AtDSettings atdSettings) {
		Cache atdSettingsCache = cacheManager.getCache(CACHE_KEY);
		atdSettingsCache.put(getCacheEntryKey(), atdSettings);
	}

	public void saveSettings(AtDSettings atdSettings) {
		bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT,
				SETTINGS_KEY, xStream.toXML(atdSettings));
		// Bandana is written first, and the cache then gets a copy so later edits to the caller's
		// object do not reach the cached entry.
		cacheSettings(new AtDSettings(atdSettings));
	}

	public AtDSettings getSettings() {
		AtDSettings atdSettings = getCachedSettings();
		if (atdSettings != null) {
			return new AtDSettings(atdSettings);
		} else {
			String atdSettingsXml = (String) bandanaManager.getValue(
					ConfluenceBandanaContext.GLOBAL_CONTEXT, SETTINGS_KEY);
			atdSettings = new AtDSettings();
			if (StringUtils.isNotBlank(atdSettingsXml)) {
				try {
					atdSettings = (AtDSettings) xStream
							.fromXML(atdSettingsXml);
				} catch (ConversionException e) {
					logger.warn("Unable to convert the stored AtDSettings; the defaults are used.", e);
					atdSettings = new AtDSettings();
				}
			}
			// The cache takes a copy while the caller gets the loaded instance, keeping the two
			// independent.
			cacheSettings(new AtDSettings(atdSettings));
			return atdSettings;
		}
	}
}
