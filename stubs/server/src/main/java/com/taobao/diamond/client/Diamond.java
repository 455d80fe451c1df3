/*
 * Stand-in for the Diamond configuration centre client (a server that can't be had here): serves
 * each content from the file <folder>/<group>/<data id>, where the folder is the system property
 * diamond.content.dir, by default conf/diamond under the SDK home (DCSDK_HOME). Content is read as
 * UTF-8; a missing file gives null, as an unknown data id does. Publishing takes text whose chars are
 * the bytes of the content, writes those bytes to that file and tells the listeners of the data id the
 * content; unpublishing deletes it.
 */
package com.taobao.diamond.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.taobao.diamond.manager.ManagerListener;

public final class Diamond {

	public static final String CONTENT_DIRECTORY_PROPERTY = "diamond.content.dir";

	private static final Map<String, List<ManagerListener>> LISTENERS = new ConcurrentHashMap<String, List<ManagerListener>>();

	private Diamond() {
	}

	public static void addListener(String dataId, String group, ManagerListener listener) {
		LISTENERS.computeIfAbsent(group + '/' + dataId, key -> new CopyOnWriteArrayList<ManagerListener>()).add(listener);
	}

	public static void publish(String dataId, String group, String content) throws IOException {
		File file = contentFile(group, dataId);
		file.getParentFile().mkdirs();
		// Publishers send each byte of their UTF-8 text as one ISO-8859-1 char; the bytes are the content.
		byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
		Files.write(file.toPath(), bytes);
		String text = new String(bytes, StandardCharsets.UTF_8);
		for (ManagerListener listener : LISTENERS.getOrDefault(group + '/' + dataId, new CopyOnWriteArrayList<ManagerListener>())) {
			if (listener.getExecutor() == null) {
				listener.receiveConfigInfo(text);
			} else {
				listener.getExecutor().execute(() -> listener.receiveConfigInfo(text));
			}
		}
	}

	public static void unpublish(String dataId, String group) throws IOException {
		Files.deleteIfExists(contentFile(group, dataId).toPath());
	}

	/** The folder the contents are served from. */
	public static File contentDirectory() {
		String directory = System.getProperty(CONTENT_DIRECTORY_PROPERTY);
		if (directory == null) {
			directory = new File(new File(String.valueOf(System.getProperty("DCSDK_HOME")), "conf"), "diamond").getPath();
		}
		return new File(directory);
	}

	public static File contentFile(String group, String dataId) {
		return new File(new File(contentDirectory(), group), dataId);
	}

	public static String getConfig(String dataId, String group, long timeoutMillis) throws IOException {
		File file = contentFile(group, dataId);
		if (!file.isFile()) {
			return null;
		}
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
