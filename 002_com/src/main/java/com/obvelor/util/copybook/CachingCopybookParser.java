/*
 * Turns a copybook file into a CopybookDef. Depending on convertCopybooks, it either runs the
 * cb2xml conversion on the file or reads the file as XML that was already converted, then
 * deserializes that XML through XStreamer. With a positive expireSeconds, results are kept in a
 * soft-valued cache keyed by Path, and each entry expires that many seconds after it was loaded.
 * Otherwise every request converts the file again. The static config is created on first use and
 * shared by all instances. Changing convertCopybooks affects only later loads, not entries that
 * are already cached.
 */
package com.obvelor.util.copybook;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ComputationException;
import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.StrUtil;
import com.obvelor.util.copybook.beans.definition.CopybookDef;
import com.obvelor.util.copybook.xstream.XStreamer;
import com.obvelor.util.module.ModuleITKOUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import net.sf.cb2xml.Cb2Xml;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages all of the nitty gritty aspects of parsing copybook type definitions
 * and loading such definitions appropriately.
 */
public class CachingCopybookParser {

	@NonNls public static final String NAME_ATTR                = "name";
	@NonNls public static final String REDEFINES_ATTR           = "redefines";
	@NonNls public static final String LEVEL_ATTR               = "level";
	@NonNls public static final String POSITION_ATTR            = "position";
	@NonNls public static final String USAGE_ATTR               = "usage";
	@NonNls public static final String STORAGE_LENGTH_ATTR      = "storage-length";
	@NonNls public static final String NUMERIC_ATTR             = "numeric";
	@NonNls public static final String SIGNED_ATTR              = "signed";
	@NonNls public static final String OCCURS_ATTR              = "occurs";
	@NonNls public static final String DEPENDING_ON_ATTR        = "depending-on";
	@NonNls public static final String MIN_OCCURS_ATTR          = "occurs-min";
	@NonNls public static final String ITEM_TAG                 = "item";
	@NonNls public static final String USAGE_COMP               = "computational";

	private final Logger log = LoggerFactory.getLogger(getClass());
	private LoadingCache<Path, CopybookDef> copybookCache;
	private boolean convertCopybooks;

	public static void main(String[] args) {
		// An expiry of 0 disables caching, so the path from the first argument is converted
		// directly. Any failure, including a missing argument, is caught and printed.
		CachingCopybookParser parser = new CachingCopybookParser(0, true);
		getConfig().setCb2XmlColumnStartValue("6");
		getConfig().setCb2XmlColumnEndValue("72");

		try {
			String copybookPath = args[0];
			parser.getCopybookDef(Paths.get(copybookPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Stays -1 when caching is disabled, and getExpireSeconds then reports -1.
	 */
	private long expireSeconds = -1;

	private static CopybookParserConfig config;

	public CachingCopybookParser(long expireSeconds, boolean convertCopybooks) {
		this.convertCopybooks = convertCopybooks;
		// A zero or negative value leaves copybookCache null, which getCopybookDef treats as
		// caching disabled.
		if (expireSeconds > 0) {
			this.expireSeconds = expireSeconds;
			copybookCache =
				  CacheBuilder.newBuilder().softValues().expireAfterWrite(expireSeconds, TimeUnit.SECONDS)
							 .build(new CacheLoader<Path, CopybookDef>() {
								 @Override
								 public CopybookDef load(Path copybookPath) throws Exception {
									 try {
										 log.debug("Lazily populating the cache for {}", copybookPath);
										 return CachingCopybookParser.this.convertToCopybookDef(copybookPath);
									 } catch (Exception e) {
										 // ComputationException is unchecked, so Guava's get
										 // surfaces a failed load as UncheckedExecutionException
										 // rather than ExecutionException.
										 throw new ComputationException(e);
									 }
								 }
							 });
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one shared config.
	 */
	public synchronized static CopybookParserConfig getConfig() {
		if (config == null) { config = new CopybookParserConfig(); }

		return config;
	}

	public CopybookDef getCopybookDef(Path copybookPath)
		throws Exception {
		if (copybookCache == null) {
			log.debug("Caching is disabled.  So, converting {} on demand.", copybookPath);
			return convertToCopybookDef(copybookPath);
		}
		log.debug("Getting {} from the cache", copybookPath);
		// Within the expiry window the same CopybookDef instance is returned for equal paths. Soft
		// values let the garbage collector drop an entry early, and the next get then reloads it.
		return copybookCache.get(copybookPath);
	}

	public void setConvertCopybooks(boolean convertCopybooks) {
		this.convertCopybooks = convertCopybooks;
	}

	public long getExpireSeconds() {
		return expireSeconds;
	}

	private CopybookDef convertToCopybookDef(Path copybookPath)
		throws Exception {
		String copybookXML;
		try {
			if (convertCopybooks) {
				copybookXML = convertCopybookFileDefinitionToXml(copybookPath);
			} else {
				log.debug(
					"Look at that... {} is supposedly pre-converted to XML.  Handy.  Now, on to XStream.",
					copybookPath);
				// Pre-converted mode decodes the raw file bytes as UTF-8 XML without running
				// cb2xml.
				copybookXML = new String(Files.readAllBytes(copybookPath), Charsets.UTF_8);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		// Empty XML from either branch becomes a checked Exception whose localized message names
		// the path.
		if (StrUtil.isEmpty(copybookXML)) {
			throw new Exception(
				ModuleITKOUtils.resources.get("util.copybook.CachingCopybookParser.EX_cb2xml_parse_error",
								 new Object[]{copybookPath}));
		}
		final com.obvelor.util.copybook.beans.definition.CopybookDef copybookDef =
			(CopybookDef)XStreamer.getInstance().fromXML(copybookXML);
		return copybookDef;
	}

	@VisibleForTesting
	public String convertCopybookFileDefinitionToXml(Path copybookFileDefinitionPath) {
		try {
			boolean debug = false;
			String copybookFileDefinitionXml = Cb2Xml.convertToXMLString(
				copybookFileDefinitionPath.toFile(), debug);
			return copybookFileDefinitionXml;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// Failures are logged and rethrown unchecked, so convertToCopybookDef's catch logs
			// them a second time before rethrowing.
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}


	/**
	 * Plain holder for the cb2xml column start and end strings, reached through the static
	 * getConfig.
	 */
	public static class CopybookParserConfig {
		private String cb2XmlColumnStartValue;
		private String cb2XmlColumnEndValue;

		public String getCb2XmlColumnStartValue() {
			return cb2XmlColumnStartValue;
		}

		public void setCb2XmlColumnStartValue(String cb2XmlColumnStartValue) {
			this.cb2XmlColumnStartValue = cb2XmlColumnStartValue;
		}

		public String getCb2XmlColumnEndValue() {
			return cb2XmlColumnEndValue;
		}

		public void setCb2XmlColumnEndValue(String cb2XmlColumnEndValue) {
			this.cb2XmlColumnEndValue = cb2XmlColumnEndValue;
		}
	}
}
