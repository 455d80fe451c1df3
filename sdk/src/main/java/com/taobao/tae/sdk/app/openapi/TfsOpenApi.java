/*
 * Stores text or binary content under returned keys, and reads or deletes it by key.
 */
package com.taobao.tae.sdk.app.openapi;

public interface TfsOpenApi {

	public byte[] getBinaryFile(String fileKey);

	public String getFileText(String fileKey);

	public String saveBinaryFile(byte[] file);

	public String saveTextFile(String text);
	
	public boolean deleteFile(String key);

}
