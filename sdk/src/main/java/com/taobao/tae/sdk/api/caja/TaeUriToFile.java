package com.taobao.tae.sdk.api.caja;

import java.io.File;
import java.net.URI;

public class TaeUriToFile {
	/**
	 * @param directory the directory to resolve against.
	 * @param u         the URI which we need to resolve.
	 * @return          the resolved file, which may not exist if this is a new file.
	 *                  Null, if this is not a resolvable URI.
	 */
	public static File toFileUnderSameDirectory(File directory, URI u) {
	    // Only a plain relative or file: path with no authority, query or fragment is accepted.
	    // Anything else gives null.
	    if (u.isOpaque()) { return null; }
	    if (u.getScheme() != null && !"file".equals(u.getScheme())) {
	      return null;
	    }
	    if (u.getAuthority() != null || u.getFragment() != null
	        || u.getQuery() != null) {
	      return null;
	    }
	    if (u.getPath() == null) { return null; }
	    // Use .File.toURI() instead of .File to URI to make sure that directories end
	    // in / before resolution.
	    File f = new File(new File(directory, ".").toURI().resolve(u));
	    // Make sure that file is under direcotry
	    for(File tmp = f; tmp != null; tmp = tmp.getParentFile()) {
	      // File.equals compares paths as text and f is always absolute. A relative or
	      // non-normalized directory therefore never matches, and the result is null. Resolution
	      // collapses "..", so "../x" or "/etc/x" lands outside directory and returns null.
	      if (directory.equals(tmp)) { return f; }
	    }
	    return null;
	  }
}
