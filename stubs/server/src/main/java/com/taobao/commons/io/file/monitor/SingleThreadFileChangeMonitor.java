/*
 * Stand-in for the outside library com.taobao.commons (not served by any registry): a FileChangeMonitor
 * that polls every registered file or folder on one daemon thread and compares each poll with the
 * last one through its FileChangeCriterion (by default, the last-modified time).
 */
package com.taobao.commons.io.file.monitor;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * register stores a first snapshot of each path, keyed by its absolute form, so the next poll
 * already has something to compare against. poll copies the listener map under the lock but lists
 * folders and reads files outside it. For each entry, paths that are new raise onCreated, paths
 * the criterion flags raise onModified, and paths that have gone raise onDeleted with a fresh
 * object that reads the file anew. An exception from a listener goes to that listener's
 * handleException, and stop() only interrupts the sleeping thread.
 */
public class SingleThreadFileChangeMonitor implements FileChangeMonitor {

	private final String name;
	private final Map<File, List<FileChangeNotificationListener>> listeners = new LinkedHashMap<File, List<FileChangeNotificationListener>>();
	private final Map<File, Map<File, MonitoredFileObject>> snapshots = new HashMap<File, Map<File, MonitoredFileObject>>();
	private volatile long intervalMillis = 1000L;
	private volatile FileChangeCriterion fileChangeCriterion = new FileChangeCriterion() {
		@Override
		public boolean isChanged(MonitoredFileObject previous, MonitoredFileObject current) {
			return previous.getLastModified() != current.getLastModified();
		}
	};
	private Thread thread;

	public SingleThreadFileChangeMonitor(String name) {
		this.name = name;
	}

	public void setFileChangeCriterion(FileChangeCriterion fileChangeCriterion) {
		this.fileChangeCriterion = fileChangeCriterion;
	}

	@Override
	public void setInterval(long interval, TimeUnit timeUnit) {
		this.intervalMillis = timeUnit.toMillis(interval);
	}

	@Override
	public synchronized void start() {
		if (thread != null) {
			return;
		}
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						Thread.sleep(intervalMillis);
					} catch (InterruptedException e) {
						return;
					}
					poll();
				}
			}
		}, "File Change Monitor: " + name);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public synchronized void stop() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	@Override
	public synchronized void register(File file, FileChangeNotificationListener listener) {
		File key = file.getAbsoluteFile();
		List<FileChangeNotificationListener> list = listeners.get(key);
		if (list == null) {
			list = new CopyOnWriteArrayList<FileChangeNotificationListener>();
			listeners.put(key, list);
			snapshots.put(key, snapshot(key));
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	@Override
	public synchronized void unregister(File file, FileChangeNotificationListener listener) {
		File key = file.getAbsoluteFile();
		List<FileChangeNotificationListener> list = listeners.get(key);
		if (list != null) {
			list.remove(listener);
			if (list.isEmpty()) {
				listeners.remove(key);
				snapshots.remove(key);
			}
		}
	}

	@Override
	public synchronized List<FileChangeNotificationListener> getListenersList(File file) {
		List<FileChangeNotificationListener> list = listeners.get(file.getAbsoluteFile());
		return list == null ? Collections.<FileChangeNotificationListener> emptyList() : Collections.unmodifiableList(list);
	}

	/** A folder's direct children, or the file itself. */
	private Map<File, MonitoredFileObject> snapshot(File watched) {
		Map<File, MonitoredFileObject> snapshot = new HashMap<File, MonitoredFileObject>();
		File[] children = watched.isDirectory() ? watched.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				snapshot.put(child, new MonitoredFileObject(child));
			}
		} else if (watched.exists() && !watched.isDirectory()) {
			snapshot.put(watched, new MonitoredFileObject(watched));
		}
		return snapshot;
	}

	/** Compares every watched file or folder with its last poll and tells the listeners. */
	public void poll() {
		Map<File, List<FileChangeNotificationListener>> watched;
		synchronized (this) {
			watched = new LinkedHashMap<File, List<FileChangeNotificationListener>>(listeners);
		}
		for (Map.Entry<File, List<FileChangeNotificationListener>> entry : watched.entrySet()) {
			Map<File, MonitoredFileObject> previous;
			Map<File, MonitoredFileObject> current = snapshot(entry.getKey());
			synchronized (this) {
				previous = snapshots.put(entry.getKey(), current);
			}
			if (previous == null) {
				continue;
			}
			for (MonitoredFileObject now : current.values()) {
				MonitoredFileObject before = previous.get(now.toFile());
				if (before == null) {
					notify(entry.getValue(), now, 0);
				} else if (fileChangeCriterion.isChanged(before, now)) {
					notify(entry.getValue(), now, 2);
				}
			}
			for (MonitoredFileObject before : previous.values()) {
				if (!current.containsKey(before.toFile())) {
					notify(entry.getValue(), new MonitoredFileObject(before.toFile()), 1);
				}
			}
		}
	}

	private void notify(List<FileChangeNotificationListener> list, MonitoredFileObject source, int kind) {
		FileChangeNotificationEvent event = new FileChangeNotificationEvent(source);
		for (FileChangeNotificationListener listener : list) {
			try {
				if (kind == 0) {
					listener.onCreated(event);
				} else if (kind == 1) {
					listener.onDeleted(event);
				} else {
					listener.onModified(event);
				}
			} catch (Exception e) {
				listener.handleException(e, event);
			}
		}
	}
}
