/*
 * Supplies the source text of one CodeUnit to a Velocity Template while it is parsed.
 * getResourceStream accepts only the exact codekey String object the template was named with. It
 * then streams the unit's file, buffered and optionally BOM-aware, or else its in-memory content
 * encoded with the configured charset. The loader reports the source as never modified, and init
 * refuses to run, so it is only attached directly to a template. The shared dummy loader throws on
 * every call and can replace this loader once parsing is over, so no further load can occur.
 */
package com.taobao.tae.engine.velocity;

import com.taobao.tae.engine.CodeUnit;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.io.UnicodeInputStream;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;

public class CodeUnitResourceLoader extends ResourceLoader {
	private final CodeUnit codeUnit;
	private final boolean unicode; // using UnicodeInputStream to decode file text or not?
	private final String encoding;

	public CodeUnitResourceLoader(CodeUnit codeUnit, boolean unicode, String encoding) {
		this.codeUnit = codeUnit;
		this.unicode = unicode;
		this.encoding = encoding;
	}

	@Override
	public void init(ExtendedProperties configuration) {
		throw new IllegalStateException("This is just a adaptor, not use for velocity engine config");
	}

	@Override
	public InputStream getResourceStream(String source) throws ResourceNotFoundException {
		// TaeVelocityEngine names the template with this same codekey object, so an equal but
		// separately built string is rejected here.
		if (source != codeUnit.codekey) // NOTE : "!=" to judge String reference is equaled
			throw new IllegalArgumentException("codekey=" + codeUnit.codekey + ", but source=" + source);
		// codeFile takes priority over codeContent.
		if (codeUnit.codeFile != null) {
			try {
				return getInputStream(codeUnit.codeFile);
			} catch (IOException e) {
				String msg = "Exception while loading Template " + source;
				log.error(msg, e);
				throw new VelocityException(msg, e);
			}
		} else if (codeUnit.codeContent != null) {
			try {
				// The same encoding is given to the template, so these bytes are decoded back with
				// the charset they were written in.
				byte[] byteArray = codeUnit.codeContent.getBytes(encoding);
				return new ByteArrayInputStream(byteArray);
			} catch (UnsupportedEncodingException ue) {
				throw new VelocityException("Could not convert String using encoding " + encoding, ue);
			}
		}

		// Reached only when the unit has neither a file nor content.
		return null;
	}

	/**
	 * Returns an input stream from the filesystem.
	 * 
	 * @param file
	 *            File Content which template is read from.
	 * @return InputStream Stream containing the template data.
	 * @throws IOException
	 */
	private InputStream getInputStream(File file) throws IOException {
		FileInputStream fis = null;

		// The nested catches close the wrapper and then the raw file stream if setup fails, so no
		// descriptor is leaked.
		try {
			fis = new FileInputStream(file);

			if (unicode == false) {
				return new BufferedInputStream(fis);
			} else {
				UnicodeInputStream uis = null;

				try {
					// The true flag makes UnicodeInputStream skip a leading byte-order mark so it
					// does not show up as template text.
					uis = new UnicodeInputStream(fis, true);

					if (log.isDebugEnabled()) {
						log.debug("File Encoding for " + file + " is: " + uis.getEncodingFromStream());
					}

					return new BufferedInputStream(uis);
				} catch (IOException e) {
					// The rethrown error then reaches the outer catch, which also closes fis.
					closeQuiet(uis);
					throw e;
				}
			}
		} catch (IOException ioe) {
			closeQuiet(fis);
			throw ioe;
		}
	}

	private void closeQuiet(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException ioe) {
			} // ignore
		}
	}

	@Override
	public boolean isSourceModified(Resource resource) {
		// Always reports the source as unchanged.
		return false;
	}

	@Override
	public long getLastModified(Resource resource) {
		return 0;
	}

	/**
	 * Throws IllegalStateException from every method.
	 */
	public static final ResourceLoader dummyResourceLoader = new ResourceLoader() {
		@Override
		public void init(ExtendedProperties configuration) {
			throw new IllegalStateException("dummyResourceLoader");
		}

		@Override
		public InputStream getResourceStream(String source) throws ResourceNotFoundException {
			throw new IllegalStateException("dummyResourceLoader");
		}

		@Override
		public boolean isSourceModified(Resource resource) {
			throw new IllegalStateException("dummyResourceLoader");
		}

		@Override
		public long getLastModified(Resource resource) {
			throw new IllegalStateException("dummyResourceLoader");
		}
	};

}
