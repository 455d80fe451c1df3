/* Stand-in for the outside library com.taobao.commons (not served by any registry): a cache of its own for each thread. */
package com.taobao.commons.io.file.resource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class ThreadLocalResourceFileModelCache<M> extends DefaultResourceFileModelCache<M> {

	private final ThreadLocal<Map<File, ResourceFile<M>>> local = new ThreadLocal<Map<File, ResourceFile<M>>>() {
		@Override
		protected Map<File, ResourceFile<M>> initialValue() {
			return new HashMap<File, ResourceFile<M>>();
		}
	};

	private ThreadLocalResourceFileModelCache() {
		super(null);
	}

	public static <M> ResourceFileModelCache<M> newInstance() {
		return new ThreadLocalResourceFileModelCache<M>();
	}

	@Override
	protected Map<File, ResourceFile<M>> entries() {
		return local.get();
	}
}
