package com.taobao.tae.sdk.app.openapi;

/**
 * 文件服务接口.
 * 
 * 
 */
public interface FileStoreService {
	/** 返回值；默认错误码 */
	public static final int FILESTORE_DEFAULT = -93010;
	/** 返回值：默认成功码 */
	public static final int FILESTORE_SUCCESS = 0;
	/** 默认编码 */
	public static final String DEFAULTENCODING = "GBK";

	/**
	 * 获取二进制文件.
	 * 
	 * @param fileRelativePath
	 *            相对路径
	 * @return 如果路径指向一个二进制文件则返回该文件的二进制内容，如果该路径不存在或者路径指向目录则返回null
	 */
	public byte[] getBinaryFile(String fileRelativePath);

	/**
	 * 读取实例化实例目录下某文件内容.
	 * 
	 * @param fileRelativePath
	 *            路径
	 * @return String
	 */
	public String getFileText(String fileRelativePath);

	/**
	 * 读取实例目录下某文件内容.
	 * 
	 * @param fileRelativePath
	 *            路径
	 * @param encoding
	 *            编码
	 * @return String
	 */
	public String getFileText(String fileRelativePath, String encoding);

	/**
	 * 保存二进制文件内容.
	 * 
	 * @param content
	 *            内容
	 * @param fileRelativePath
	 *            路径
	 * @return 保存是否成功
	 */
	public boolean saveBinaryFile(byte[] content, String fileRelativePath);

	/**
	 * 保存实例化实例目录下的某文件内容.
	 * 
	 * @param content
	 *            内容
	 * @param fileRelativePath
	 *            路径
	 * @return 保存是否成功
	 */
	public boolean saveTextFile(String content, String fileRelativePath);

	/**
	 * 保存实例目录下的某文件内容.
	 * 
	 * @param content
	 *            内容
	 * @param fileRelativePath
	 *            路径
	 * @param encoding
	 *            编码
	 * @return 保存是否成功
	 */
	public boolean saveTextFile(String content, String fileRelativePath, String encoding);

	/**
	 * 删除文件或目录，如果是目录则忽略内容，一并删除.
	 * 
	 * @param fileRelativePath
	 * @return 如果路径不存在或删除失败则返回FILESTORE_DEFAULT,否则返回FILESTORE_SUCCESS
	 */
	public int deleteFile(String fileRelativePath);

	/**
	 * 创建目录.
	 * 
	 * @param directoryRelativePath
	 * @return 如果目录已经存在或创建目录成功则返回FILESTORE_SUCCESS,否则返回FILESTORE_DEFAULT
	 */
	public int createDir(String directoryRelativePath);

	/**
	 * 将文件从srcFilePath移动到destFilePath.
	 * 
	 * @param srcFilePath
	 * @param destFilePath
	 * @return 成功移动返回FILESTORE_SUCCESS,否则返回，FILESTORE_DEFAULT
	 */
	public int moveDir(String srcFilePath, String destFilePath);

	/**
	 * 删除目录或文件.
	 * 
	 * @param fullPath
	 *            可以是文件或目录
	 * @return 如果路径不存在或删除失败则返回FILESTORE_DEFAULT，否则返回FILESTORE_SUCCESS
	 */
	public int deleteDir(String fullPath);

	/**
	 * 将文件从srcFilePath移动到destFilePath.
	 * 
	 * @param srcFilePath
	 * @param destFilePath
	 * @return 成功移动返回FILESTORE_SUCCESS,否则返回，FILESTORE_DEFAULT
	 */
	public int moveFile(String srcFilePath, String destFilePath);

	/**
	 * 判断相对路径上一个文件是否存在.
	 * 
	 * @param fileRelativePath
	 *            文件相对路径
	 * @return 文件是否存在
	 */
	public boolean isFileExist(String fileRelativePath);
}
