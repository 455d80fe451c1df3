/*
 * Runs the compile-and-cache cycle for script engines. Subclasses implement compile, and
 * getCompiledCode returns cached CompiledCode. It recompiles from the injected CodeProvider or
 * from a caller's CodeUnit when the entry is missing or found modified. Modification checks follow
 * checkIntervalInSecond, and each new compilation destroys the one it replaces under the same key.
 * Code longer than maxCodeLength is rejected before compiling.
 */
package com.taobao.tae.engine;

import com.taobao.tae.common.context.TaeContext;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public abstract class CodeEngine<C, R> {
	protected Log log = LogFactory.getLog(getClass());
	private CodeProvider codeProvider;
	private CodeCache<CompiledCode<C, R>> codeCache = new CodeCacheImpl(
			getClass().getName());

	/**
	 * -1 disables modification checks, 0 checks on every lookup, and a positive value checks at
	 * most once per that many seconds. nextCheck is a single deadline shared by all keys, so a
	 * check on one key also postpones the checks on every other key.
	 */
	private int checkIntervalInSecond = 0;
	private long nextCheck;

	@Autowired
	@Qualifier("codeProvider")
	public void setCodeProvider(CodeProvider codeProvider) {
		this.codeProvider = codeProvider;
		if (this.log.isInfoEnabled())
			this.log.info("Set code provider ["
					+ (null != codeProvider ? codeProvider.getClass().getName()
							: "NULL") + "]");
	}

	/**
	 * The caller supplies the source, so change detection asks the cached CompiledCode to compare
	 * itself with this unit rather than asking the provider.
	 */
	public CompiledCode<C, R> getCompiledCode(CodeUnit codeUnit)
			throws TaeEngineException {
		CompiledCode<C, R> compiledCode = (CompiledCode) this.codeCache.get(
				codeUnit.codekey, codeUnit.cachePolicy);

		if ((compiledCode == null) || (checkModified(compiledCode, codeUnit))) {
			compiledCode = compile0(codeUnit);
			put2cache(codeUnit.codekey, codeUnit.cachePolicy, compiledCode);
		}
		return compiledCode;
	}

	public CompiledCode<C, R> getCompiledCode(String codekey)
			throws TaeEngineException {
		CompiledCode<C, R> compiledCode = (CompiledCode) this.codeCache
				.get(codekey);

		// The lookup spans both policies, because the key's policy is known only after loading.
		if ((compiledCode == null) || (checkModified(compiledCode, codekey))) {
			CodeUnit codeUnit = load(codekey);
			if (null == codeUnit) {
				return null;
			}
			compiledCode = compile0(codeUnit);
			// A null compile result is returned but not cached, so the next call compiles again.
			if (compiledCode != null) {
				put2cache(codekey, codeUnit.cachePolicy, compiledCode);
			}
		}
		return compiledCode;
	}

	/**
	 * Throws when no provider is set, and returns null when the provider has no code for the key.
	 * The unit must carry exactly the requested key, because the result is cached under the
	 * requested key.
	 */
	private CodeUnit load(String codekey) throws TaeEngineException {
		if (this.codeProvider == null) {
			throw new TaeEngineException("No codeProvider is provided!");
		}
		if (this.log.isDebugEnabled())
			this.log.debug(String
					.format("Try to load code unit with codekey : [%s] by provider [%s]",
							new Object[] { codekey,
									this.codeProvider.getClass()
											.getSimpleName() }));
		CodeUnit codeUnit = null;
		TaeContext.dotThreadTime(new StringBuilder()
				.append("fetchCode.begin.").append(codekey).toString());
		try {
			codeUnit = this.codeProvider.fetchCode(codekey);
		} catch (IOException e) {
			throw new TaeEngineException("fetchCode failed. codekey:" + codekey,
					e);
		} finally {
			TaeContext.dotThreadTime("fetchCode.end.");
		}
		if (codeUnit == null) {
			return null;
		}
		if (!StringUtils.equals(codeUnit.codekey, codekey)) {
			throw new IllegalStateException("codekey=" + codekey
					+ " but codeUnit.codekey=" + codeUnit.codekey);
		}
		return codeUnit;
	}

	private boolean checkModified(CompiledCode<C, R> compiledCode,
			CodeUnit codeUnit) {
		if (this.checkIntervalInSecond == -1) {
			return false;
		}
		if (this.checkIntervalInSecond == 0) {
			return compiledCode.isModified(codeUnit);
		}
		long now = System.currentTimeMillis();
		// Example with an interval of 30: a check at time t sets nextCheck to t plus 30000 ms, and
		// every lookup before that deadline reports unmodified.
		if (this.nextCheck <= now) {
			this.nextCheck = (now + this.checkIntervalInSecond * 1000);
			return compiledCode.isModified(codeUnit);
		}
		return false;
	}

	private boolean checkModified(CompiledCode<C, R> compiledCode,
			String codekey) {
		if (this.checkIntervalInSecond == -1) {
			return false;
		}
		// With no provider, cached code counts as modified, so the caller goes on to load, which
		// throws TaeEngineException.
		if (this.codeProvider == null) {
			return true;
		}
		if (this.checkIntervalInSecond == 0) {
			return this.codeProvider.isModified(codekey, compiledCode.lastModified,compiledCode.codeMd5);
		}
		long now = System.currentTimeMillis();
		if (this.nextCheck <= now) {
			this.nextCheck = (now + this.checkIntervalInSecond * 1000);
			return this.codeProvider.isModified(codekey, compiledCode.lastModified,compiledCode.codeMd5);
		}
		return false;
	}

	private void put2cache(String codekey, CodeCache.CachePolicy policy,
			CompiledCode<C, R> compiledCode) {
		CompiledCode<C, R> old = (CompiledCode) this.codeCache.put(codekey,
				policy, compiledCode);
		if (old != null) {
			old.destory();
			old = null;
		}
	}

	private CompiledCode<C, R> compile0(CodeUnit codeUnit)
			throws TaeEngineException {
		checkCodeUnit(codeUnit);
		TaeContext.dotThreadTime(new StringBuilder()
				.append(getClass().getSimpleName()).append("compile.begin.")
				.append(codeUnit.codekey).toString());
		try {
			return compile(codeUnit);
		} finally {
			
			TaeContext.dotThreadTime(new StringBuilder()
					.append(getClass().getSimpleName()).append("compile.end.")
					.toString());
		}
	}

	/**
	 * A codeFile or codeContent longer than maxCodeLength raises TaeEngineException; null fields
	 * pass the check.
	 */
	private void checkCodeUnit(CodeUnit codeUnit) throws TaeEngineException {
		if ((codeUnit.codeFile != null)
				&& (codeUnit.codeFile.length() > this.maxCodeLength)) {
			throw new TaeEngineException(codeUnit.codeFile.length()
					+ "!, Code length exceed the limit:" + codeUnit.codekey);
		}
		if ((codeUnit.codeContent != null)
				&& (codeUnit.codeContent.length() > this.maxCodeLength))
			throw new TaeEngineException(codeUnit.codeContent.length()
					+ "!, Code length exceed the limit:" + codeUnit.codekey);
	}

	protected abstract CompiledCode<C, R> compile(CodeUnit codeUnit)
			throws TaeEngineException;

	/**
	 * Removes matching keys under both policies; a null or blank prefix removes nothing, and the
	 * count is logged either way.
	 */
	public void cleanKeyPrefix(String keyPrefix) {
		int count = this.codeCache.removeByKeyPrefix(keyPrefix);
		this.log.warn(count + " keys removed from cache by prefix:"
				+ keyPrefix);
	}

	public void addKeyPrefix(String keyPrefix) {
	}

	public void setCheckIntervalInSecond(int checkIntervalInSecond) {
		this.checkIntervalInSecond = checkIntervalInSecond;
	}

	/**
	 * Defaults to 2097152 unless the MaxCodeLength system property is set. The property is read
	 * once when the class loads, and setMaxCodeLength changes the limit per engine.
	 */
	private static long defaultMaxCodeLength = Long.getLong("MaxCodeLength",
			2097152L).longValue();
	private long maxCodeLength = defaultMaxCodeLength;

	public long getMaxCodeLength() {
		return this.maxCodeLength;
	}

	public void setMaxCodeLength(long maxCodeLength) {
		this.maxCodeLength = maxCodeLength;
	}
}
