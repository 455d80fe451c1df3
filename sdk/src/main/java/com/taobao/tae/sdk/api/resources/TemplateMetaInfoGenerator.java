/*
 * Builds the text of sdk.tmi from a parsed site template. generate emits a meta-id line from the
 * hash codes of the template ID and name. It then emits a files-list line holding the MD5 of the
 * sorted relative paths of every file in the template directory, leaving out sdk.tmi. Each line
 * ends with CRLF.
 */
package com.taobao.tae.sdk.api.resources;

import com.google.common.collect.Sets;
import com.taobao.commons.lang.StringUtil;
import com.taobao.commons.util.scanner.FileScanner;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.FileUtil;

import java.io.File;
import java.util.Comparator;
import java.util.Set;

import org.apache.commons.io.filefilter.FileFileFilter;

/**
 * 模板元信息生成器，用于生成元信息文件：sdk.tmi。
 * <p>
 * 元信息类型包括 ：
 * <ol>
 * <li> meta-id元素，由模板id和模板名字的哈希值组成。
 * <li> files-list元素，模板中所有资源文件相对路径列表的MD5值。
 * </ol>
 */
public class TemplateMetaInfoGenerator {

    private final SiteTemplate siteTemplate;

    public static final String META_ID_PROPERTY_NAME = "meta-id";

    public static final String META_FILE_LISTS_PROPERTY_NAME = "files-list";

    public static final String KEY_VALUE_SEPERATOR = ":";

    /**
     * Fixed CRLF, independent of the platform, so the file bytes match on every OS.
     */
    private static final String LINE_SEPARATOR = "\r\n";

    public TemplateMetaInfoGenerator(SiteTemplate siteTemplate) {
        this.siteTemplate = siteTemplate;
    }

    /**
     * 生成元信息内容的字符串。
     * 
     * @return
     */
    public String generate() {
        StringBuilder metaInfoBuilder = new StringBuilder();
        // Output is always two lines in this order, for example
        // "meta-id:97^98\r\nfiles-list:<md5>\r\n".
        metaInfoBuilder.append(generateTemplateMetaID()).append(LINE_SEPARATOR);
        metaInfoBuilder.append(generateTemplateMetaFilesListInfo()).append(LINE_SEPARATOR);
        return metaInfoBuilder.toString();
    }

    /**
     * Orders, and in a TreeSet also equates, files by their path relative to the template
     * directory. This makes the listing order independent of scan order.
     */
    private final static class RelativePathFileComparator implements Comparator<File> {

        private final File templateDirectory;

        public RelativePathFileComparator(File templateDirectory) {
            this.templateDirectory = templateDirectory;
        }

        public int compare(File o1, File o2) {
            String relativePath1 = FileUtil.relativePath(templateDirectory, o1);
            String relativePath2 = FileUtil.relativePath(templateDirectory, o2);
            return relativePath1.compareTo(relativePath2);
        }
    }

    /**
     * 扫描模板文件夹中的所有文件信息（相对路径，并按照相对路径排序,除开元文件本身），然后将其序列化到一个MD5，将此信息以
     * 键值对的形式返回到上层调用。这是为<code>sdk.tmi</code>元文件提供了一个files-list元素属性。
     * 
     * @return 键值对形式的key-value字符串，例如形同：files-list:&lt;md5&gt;
     */
    protected String generateTemplateMetaFilesListInfo() {
        String templateDirectoryAbsolutePath = siteTemplate.getTemplateDirectoryAbsolutePath();
        File templateDirectory = new File(templateDirectoryAbsolutePath);
        FileScanner fileScanner = FileScanner.getSingleton();
        // A TreeSet with this comparator keeps the paths sorted and holds one entry per relative
        // path.
        Set<File> filesSet = Sets.newTreeSet(new RelativePathFileComparator(templateDirectory));
        filesSet.addAll(fileScanner.scan(templateDirectory, FileFileFilter.FILE, true));
        File templateMetaInfoFile = new File(templateDirectoryAbsolutePath, "sdk.tmi");
        // The TreeSet matches by comparator, so this removes the entry whose relative path equals
        // that of sdk.tmi at the root. That keeps the hash the same whether or not an older
        // sdk.tmi was present.
        filesSet.remove(templateMetaInfoFile); // 将元文件排除在外
        StringBuilder builder = new StringBuilder();
        for (File file : filesSet) {
            String relativePath = FileUtil.relativePath(templateDirectory, file);
            builder.append(relativePath).append(",");
        }

        // Only paths enter the hash, never content. Example: files a.php and css/b.css hash the
        // string of both paths in order, each followed by a comma.
        String md5 = StringUtil.md5(builder.toString());

        StringBuilder filesListInfoBuilder = new StringBuilder(META_FILE_LISTS_PROPERTY_NAME).append(KEY_VALUE_SEPERATOR);

        filesListInfoBuilder.append(md5);
        return filesListInfoBuilder.toString();
    }

    /**
     * 生成当前模板的MetaID，由模板id和模板名字的哈希值以"^"连接而成。
     * 
     * @return 元信息字符串。
     */
    protected String generateTemplateMetaID() {
        String templateID = siteTemplate.getId();
        String templateName = siteTemplate.getName();
        // Uses String.hashCode, so an ID "a" and a name "b" give "97^98". A null ID or name throws
        // NullPointerException.
        String templateMetaID = templateID.hashCode() + "^" + templateName.hashCode();
        return META_ID_PROPERTY_NAME + KEY_VALUE_SEPERATOR + templateMetaID;
    }
}
