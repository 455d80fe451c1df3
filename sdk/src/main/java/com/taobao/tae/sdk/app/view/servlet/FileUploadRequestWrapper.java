/*
 * The constructor parses the multipart body once, putting each form field into parameters and each
 * file's details into fileItems. The parameter overrides read only these maps, so they hold the
 * parsed fields and not the wrapped request's own parameter lookups.
 */
package com.taobao.tae.sdk.app.view.servlet;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * A multipart request: its form fields are its parameters, and its files are kept on disk and
 * listed as PHP's $_FILES lists them (name, type, tmp_name, size, error for each field).
 */
public class FileUploadRequestWrapper extends HttpServletRequestWrapper {

	private final Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
	private final Map<String, Map<String, Object>> fileItems = new LinkedHashMap<String, Map<String, Object>>();

	public FileUploadRequestWrapper(HttpServletRequest request) throws Exception {
		super(request);
		// Parameters already on the request come first, so form field values are appended after
		// them.
		parameters.putAll(request.getParameterMap());
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// Every file goes to disk, so that tmp_name names the stored upload.
		factory.setSizeThreshold(0);
		List<FileItem> items = new ServletFileUpload(factory).parseRequest(request);
		// Form fields are decoded as GBK when the request sets no character encoding.
		String encoding = request.getCharacterEncoding() == null ? "GBK" : request.getCharacterEncoding();
		for (FileItem item : items) {
			if (item.isFormField()) {
				String[] values = parameters.get(item.getFieldName());
				// copyOf makes a new array, so the wrapped request's arrays stay unchanged; for
				// example ["a"] plus form value "b" gives ["a","b"].
				String[] added = values == null ? new String[1] : java.util.Arrays.copyOf(values, values.length + 1);
				added[added.length - 1] = item.getString(encoding);
				parameters.put(item.getFieldName(), added);
			} else {
				File stored = ((DiskFileItem) item).getStoreLocation();
				Map<String, Object> file = new HashMap<String, Object>();
				file.put("name", item.getName());
				file.put("type", item.getContentType());
				file.put("tmp_name", stored == null ? "" : stored.getAbsolutePath());
				file.put("size", item.getSize());
				file.put("error", 0);
				// A file field name used twice keeps only the last file, since put replaces the
				// earlier entry.
				fileItems.put(item.getFieldName(), file);
			}
		}
	}

	/** The value of $_FILES. */
	public Map<String, Map<String, Object>> getFileItems() {
		return fileItems;
	}

	@Override
	public String getParameter(String name) {
		String[] values = parameters.get(name);
		// Null for an unknown name or an empty array; otherwise the first value, which is the
		// request's own value before any form value.
		return values == null || values.length == 0 ? null : values[0];
	}

	@Override
	public String[] getParameterValues(String name) {
		return parameters.get(name);
	}

	@Override
	public Map getParameterMap() {
		return Collections.unmodifiableMap(parameters);
	}

	@Override
	public java.util.Enumeration getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}
}
