package com.obvelor.util.copybook;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.obvelor.util.ParameterList;
import com.obvelor.util.copybook.beans.mapping.CopybookMapping;
import com.obvelor.util.copybook.beans.mapping.PayloadMapping;
import com.obvelor.util.copybook.beans.mapping.PayloadMapping.MatchType;
import com.obvelor.util.copybook.beans.mapping.PayloadMappingDoc;
import com.obvelor.util.copybook.beans.mapping.SectionMapping;
import com.obvelor.util.copybook.xstream.XStreamer;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.obvelor.util.copybook.beans.mapping.PayloadMapping.MatchType.ALL;
import static com.obvelor.util.copybook.beans.mapping.PayloadMapping.MatchType.PAYLOAD;

/**
 * This class provides access to a payload mapping system that manages relationships between payloads and copybook
 * rules.
 */
public class MappingHelper {
	private static final Logger log = LoggerFactory.getLogger(MappingHelper.class);
	/**
	 * Keyed by the Path built from the caller's string. The watcher rebuilds the same key as the
	 * parent directory plus the file name.
	 */
	private static final Map<Path, MappingHelper> copybookMaps = new HashMap<>();
	/**
	 * Cleared once the last cached mapping file is removed. The watcher loop then exits, and the
	 * next registration builds a new watch service.
	 */
	private static boolean watcherIsValid = true;
	private static Thread watcherThread;
	private static WatchService mappingFileWatcher;

	//This block sets up a file watcher so we know when mapping files change.  Without this, any updates
	//to the file won't actually get picked up by the client.  If for whatever reason we can't create the
	//service, we simply won't register the path watches.
	static {
		try {
			mappingFileWatcher = FileSystems.getDefault().newWatchService();
		} catch (IOException e) {
			// With a null service no watches are ever registered, and this path never retries.
			// Cached helpers then stay in the map for good, and file changes are not picked up.
			mappingFileWatcher = null;
		}
	}

	public static PayloadMapping getSingleCopybookMapping(String copybookPath) {
		PayloadMapping mapping = new PayloadMapping();
		SectionMapping section = new SectionMapping();
		section.setName("Body");
		mapping.getSectionMappings().add(section);
		CopybookMapping copybook = new CopybookMapping();
		copybook.setFile(copybookPath);
		section.getCopybooks().add(copybook);
		// Builds a single "Body" section holding just the one copybook.
		section.organizeCopybookGroups();
		return mapping;
	}

	/**
	 * Acquires an instance of the <code>MappingHelper</code> for the give path to the Mapping File.  A new instance
	 * will be allocated if it doesn't already exist in the cache or if the on-disk version has been updated since the
	 * last time it had been lazily loaded into the cache.
	 *
	 * @param mappingFilePath The path to the mapping file of interest
	 *
	 * @return The appropriate <code>MappingHelper</code> instance for the given mapping file.
	 *
	 * @throws Exception Just in case something goes awry
	 */
	public static synchronized MappingHelper getInstance(String mappingFilePath) throws Exception {
		final Path mappingFile = Paths.get(mappingFilePath);
		// The parsed instance is reused until the watcher removes its key on a modify or delete
		// event.
		if (copybookMaps.containsKey(mappingFile)) {
			log.debug("Found previously parsed mapping file, so using that.");
			return copybookMaps.get(mappingFile);
		}

		//This will happen if we either haven't seen the mapping file or if the watch service detects a modification
		//for the given file.  Also NB:  The thing that makes this possible is that the watcher service removes the
		//modified entry from the map.  So, in that case, we're guaranteed not to be pulling in a stale representation
		//of the XML file.
		log.debug("Mapping file either hasn't been parsed or has changed, so pulling it in from file.");
		final MappingHelper mappingHelper = new MappingHelper(mappingFile);
		// The entry is stored before the watch is registered, so any event that arrives afterwards
		// finds an entry to remove.
		copybookMaps.put(mappingFile, mappingHelper);
		registerMappingPathWatch(mappingFile);
		return mappingHelper;
	}

	private static synchronized void registerMappingPathWatch(Path mappingFilePath)
		throws IOException {
		if (mappingFileWatcher != null) {
			if (!watcherIsValid) {
				log.debug("Watcher was previously invalidated, so constructing a new one.");
				try {
					mappingFileWatcher = FileSystems.getDefault().newWatchService();
					watcherIsValid = true;
				} catch (IOException e) {
					mappingFileWatcher = null;
					return;
				}
			}

			log.debug("Registering [{}] with watch service.", mappingFilePath);
			// The watch service watches directories. Events for other files in the same directory
			// try to remove a key that is not cached, which changes nothing.
			Path mapFileDir = mappingFilePath.getParent();
			if (mapFileDir == null) {
				mapFileDir = Paths.get("");
			}
			mapFileDir.register(mappingFileWatcher, StandardWatchEventKinds.ENTRY_MODIFY,
								   StandardWatchEventKinds.ENTRY_DELETE);
			startWatcherThread();
		}
	}

	private static synchronized void startWatcherThread() {
		if (watcherThread == null) {
			log.debug("Building new watcher thread.");
			final WatchService service = mappingFileWatcher;
			watcherThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (watcherIsValid) {
							// Blocks until a watched directory reports an event.
							WatchKey key = service.take();
							log.trace("File system event triggered for [{}]", key.watchable());
							for (WatchEvent<?> watchEvent : key.pollEvents()) {
								WatchEvent.Kind<?> kind = watchEvent.kind();
								log.trace("{} Event for [{}]", kind.name(), watchEvent.context());
								if (kind == StandardWatchEventKinds.ENTRY_MODIFY || kind ==
									  StandardWatchEventKinds.ENTRY_DELETE) {
									Path dir = (Path)key.watchable();
									// The event context is the file name relative to the watched
									// directory. Resolving it gives the same path used as the map
									// key.
									Path mapFile = dir.resolve((Path)watchEvent.context());
									log.debug("File [{}] has been {}.", mapFile,
												 (kind == StandardWatchEventKinds.ENTRY_MODIFY
												  ? "modified"
												  : "deleted"));
									// Runs on this thread. When it empties the map, it also closes
									// the service and clears the flag, which ends this loop.
									removeIfPresentAndCleanup(mapFile);
								}
							}
							// The key must be reset, or this directory reports no further events.
							key.reset();
						}
					} catch (IOException | ClosedWatchServiceException | InterruptedException e) {
						log.debug(e.getMessage(), e);
					}
				}
			});

			// A daemon thread, so it never keeps the JVM alive.
			watcherThread.setDaemon(true);
			watcherThread.start();
		} else if (!watcherThread.isAlive()) {
			log.debug("Restarting watcher thread.");
			watcherThread = null;
			startWatcherThread();
		}
	}

	private static synchronized void removeIfPresentAndCleanup(Path mapFile)
		throws IOException {
		// Removal forces the next getInstance to reparse the file. When nothing is left cached,
		// the service is closed and the thread reference dropped, so the next registration starts
		// over.
		copybookMaps.remove(mapFile);
		if (copybookMaps.isEmpty()) {
			watcherIsValid = false;
			mappingFileWatcher.close();
			watcherThread = null;
		}
	}

	private final PayloadMappingDoc mappingFile;

	private MappingHelper(Path mappingFilePath)
		throws Exception {
		try {
			XStreamer xstreamer = XStreamer.getInstance();
			// The file is read as UTF-8. A read or parse failure propagates, and then nothing is
			// cached.
			String mappingFileStr = new String(Files.readAllBytes(mappingFilePath), Charsets.UTF_8);
			mappingFile = (PayloadMappingDoc)xstreamer.fromXML(mappingFileStr);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		}
	}

	/**
	 * Finds an associated payload mapping or returns null if a mapping could not be inferred
	 *
	 * @param payload The payload
	 *
	 * @return Null or a PayloadMapping
	 */
	public PayloadMapping findPayloadDefinition(String payload)
		throws Exception {
		return findPayloadDefinition(payload, null);
	}

	/**
	 * Finds an associated payload mapping or returns null if a mapping could not be inferred
	 *
	 * @param operationName The name of the operation
	 * @param payload       The payload
	 *
	 * @return Null or a PayloadMapping
	 */
	public PayloadMapping findPayloadDefinition(String payload, String operationName)
		throws Exception {
		return findPayloadDefinition(payload, operationName, null, null, null, false);
	}

	public PayloadMapping findPayloadDefinition(String payload, boolean isResponse)
		throws Exception {
		return findPayloadDefinition(payload, null, null, null, null, isResponse);
	}

	/**
	 * Finds an associated payload mapping or returns null if a mapping could not be inferred
	 *
	 * @param payload       The payload
	 * @param operationName The name of the operation
	 * @param isResponse    True to search for a response definition, otherwise search for request definitions
	 *
	 * @return Null or a PayloadMapping
	 */
	public PayloadMapping findPayloadDefinition(String payload, String operationName,
												   ParameterList arguments,
												   ParameterList attributes,
												   ParameterList metaData, boolean isResponse)
		throws Exception {

		log.trace("Looking for payload definition for payload: {}", payload);
		final List<PayloadMapping> payloadDefs = getPayloadDefinitionMap();
		for (PayloadMapping payloadDef : payloadDefs) {
			// Only mappings whose response flag matches are considered. The first match in list
			// order wins.
			if (isResponse == payloadDef.isResponse()) {
				final MatchType matchType =
					(payloadDef.getMatchType() != null ? payloadDef.getMatchType() : PAYLOAD);
				final String key = Strings.nullToEmpty(payloadDef.getKey());
				final String value = Strings.nullToEmpty(payloadDef.getValue());
				// Under ALL, the operation and payload checks compare against the value. For
				// single types they compare against the key. The argument, attribute and metadata
				// checks always look up the key and compare the value.
				final String opAndBodyComparator = matchType == ALL ? value : key;
				final List<MatchType> matchTypes =
					(matchType == ALL ? Arrays.asList(MatchType.values()) : Arrays.asList(matchType));
				for (MatchType type : matchTypes) {
					boolean foundDef = false;
					switch (type) {
						case ARGUMENT:
							// A missing parameter list or lookup result never matches, since
							// equalsIgnoreCase(null) is false.
							foundDef = ((arguments != null) && value.equalsIgnoreCase(arguments.get(key)));
							break;
						case ATTRIBUTE:
							foundDef =
								((attributes != null) && value.equalsIgnoreCase(attributes.get(key)));
							break;
						case META_DATA:
							foundDef = ((metaData != null) && value.equalsIgnoreCase(metaData.get(key)));
							break;
						case OPERATION:
							// A null operation name never matches.
							foundDef = opAndBodyComparator.equalsIgnoreCase(operationName);
							break;
						case PAYLOAD:
							foundDef = payloadDef.getKeySearchArea(payload).toUpperCase()
										  .contains(opAndBodyComparator.toUpperCase());
							break;
					}
					if (foundDef) {
						log.trace("Found: '{}' by matching against the {} with [{}:{}]",
									 new Object[]{payloadDef.getName(), type.getValue(), key, value});
						return payloadDef;
					}
				}
			}
		}
		return null;
	}

	/**
	 * @return A list of all of the payload mappings.
	 */
	public List<PayloadMapping> getPayloadDefinitionMap() {
		return mappingFile.getPayloadMappings();
	}

	public PayloadMapping getPayloadDefinitionByName(String name, boolean isResponse) {
		log.trace("Fetching payload definition by name: {} isResponse? {}", name, isResponse);
		for (PayloadMapping payloadMapping : getPayloadDefinitionMap()) {
			// A null name becomes "", and a mapping with a null name never matches.
			if ((payloadMapping.isResponse() == isResponse) && Strings.nullToEmpty(name)
				  .equalsIgnoreCase(payloadMapping.getName())) {
				return payloadMapping;
			}
		}
		return null;
	}

	public List<CopybookMapping> getAllCopybooks() {
		// A fresh list. Copybooks that appear in several sections or payloads are kept once per
		// appearance.
		final List<CopybookMapping> copybooks = Lists.newArrayList();
		for (PayloadMapping payload : getPayloadDefinitionMap()) {
			for (SectionMapping section : payload.getSectionMappings()) {
				copybooks.addAll(section.getCopybooks());
			}
		}
		return copybooks;
	}
}
