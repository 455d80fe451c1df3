/*
 * Static helpers for design rules. They find rule XML files on disk and take product ids from
 * their names, and they convert supported widths between sets and comma-separated strings. They
 * also merge module rules by prototype id, and turn ProductRuleDO and PermissionDO into XML and
 * back through one shared JAXBManager. Both serialize calls use the jaxbSerializerConfig built in
 * the static block. All four XML methods log failures and return null rather than throw, so
 * callers must check for null. Request helpers read the pid, ppid and mpid parameters, and
 * getDesignRulesLibRealPath finds where the rules library is loaded from.
 */
package com.taobao.tae.design.rules.util;

import com.taobao.commons.util.jar.JarUtil;
import com.taobao.commons.xml.jaxb.JAXBManager;
import com.taobao.commons.xml.jaxb.JAXBSerializerConfig;
import com.taobao.tae.design.rules.core.ModuleRuleDO;
import com.taobao.tae.design.rules.core.PermissionDO;
import com.taobao.tae.design.rules.core.ProductRuleDO;

import java.io.File;
import java.io.FileFilter;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 规则工具类，集合了保存、转化、存在判断、Schema验证等工具方法
 *
 */
@SuppressWarnings("unchecked")
public abstract class Rules
{    
	/**
	 * The single instance used by every parse and serialize method below.
	 */
	private static final JAXBManager                     jaxbManager         = new JAXBManager();
	
	private static final JAXBSerializerConfig            jaxbSerializerConfig = new JAXBSerializerConfig();
	
	static {
		// Configures the writer once at class load. It sets the platform file encoding and line
		// separator and four-space indenting, and drops comments. Elements whose names match the
		// regular expression ^scriptcode are written as CDATA, so script text is not escaped.
		jaxbSerializerConfig.setEncoding(SystemUtils.FILE_ENCODING);
		jaxbSerializerConfig.setFormattedOutput(true);
		jaxbSerializerConfig.setIndenting(true);
		jaxbSerializerConfig.setIndent(4);
		jaxbSerializerConfig.setPreserveSpace(false);
		jaxbSerializerConfig.setCDataElements(new String[]{ "^scriptcode" });
		jaxbSerializerConfig.setLineSeparator(SystemUtils.LINE_SEPARATOR);
		// Integer.MAX_VALUE in effect turns off line wrapping, so long attribute values and script
		// text stay on one line.
		jaxbSerializerConfig.setLineWidth(Integer.MAX_VALUE);// 注意此宽度的限值
		jaxbSerializerConfig.setSchemaLocation("http://rules.example/design/rules/schema/design-rules-1.0.xsd");
		jaxbSerializerConfig.setOmitComments(true);
	}
	
    private static final Log                             logger              = LogFactory.getLog(Rules.class);

    private static final Comparator<File>                latestFileComparator = new LatestFileComparator();

    /**
     * 接受文件名匹配{@link RuleConstants#DESIGN_RULES_XML_FILE_NAME_REGULAR_EXPRESSION_PATTERN}的文件
     */
    public static final FileFilter             DESIGN_RULES_XML_FILE_FILTER = new FileFilter()
    {

        @Override
        public boolean accept(File file)
        {
            // Directories are rejected before the name test. The whole file name must match the
            // pattern, while getProductId only needs a match somewhere in the name.
            if (file.isFile())
            {
                String fileName = file.getName();
                Matcher matcher = RuleConstants.DESIGN_RULES_XML_FILE_NAME_REGULAR_EXPRESSION_PATTERN.matcher(fileName);
                return matcher.matches();
            }
            return false;
        }
    };
    
    /**
     * Orders module rules by prototype id. Equal ids compare as 0, which the TreeSet in
     * mergeModuleRulesList treats as duplicates.
     */
    private static final ModuleRuleComparator  moduleRuleComparator = new ModuleRuleComparator();

    
    /**
     * 获取商品规则文件名
     * @param productId
     * @return
     */
    public static String getDesignRulesXMLFileName(String productId)
    {
        // The id goes in unchanged as a string, so "101" gives "design_rules_101.xml".
        MessageFormat format = new MessageFormat("design_rules_{0}.xml");
        return format.format(new Object[] { productId });
    }
    
    /**
     * Accepts plain files whose names end with an underscore plus the product's rule file name.
     * For id 101, "a_design_rules_101.xml" passes but "design_rules_101.xml" does not, because the
     * leading underscore is required.
     */
    private static final class ProductDesignRulesFilesFilter implements FileFilter
    {

        private final String productId;

        public ProductDesignRulesFilesFilter(
                String productId)
        {
            this.productId = productId;
        }

        @Override
        public boolean accept(File file)
        {
            String suffix = "_" + getDesignRulesXMLFileName(productId);
            return file.isFile() && file.getName().endsWith(suffix);
        }
    }
    
    private static final class LatestFileComparator implements Comparator<File>
    {

        @Override
        public int compare(File one, File another)
        {
            // Newest first: the file with the later lastModified sorts before the other (-1). The
            // long difference is reduced to its sign instead of being cast to int, which could
            // overflow for times far apart.
            long diffValue = one.lastModified() - another.lastModified();
            return diffValue == 0 ? 0 : (diffValue > 0 ? -1 : 1);
        }
    }
    
    /**
     * @param designRulesXMLFile 装修规则文件
     * @return 如果文件名非法，则返回<code>NULL</code>
     */
    public static String getProductId(File designRulesXMLFile)
    {
        String fileName = designRulesXMLFile.getName();
        Matcher matcher = RuleConstants.DESIGN_RULES_XML_FILE_NAME_REGULAR_EXPRESSION_PATTERN.matcher(fileName);
        // find accepts a match anywhere in the name, and capture group 1 is taken as the id. Null
        // is returned when nothing matches.
        if(matcher.find())
            return matcher.group(1);
        
        return null;
    }

    /**
     * 获取指定目录下所有符合{@link Rules#DESIGN_RULES_XML_FILE_FILTER}过滤条件的装修规则文件列表
     * 
     * <p>
     * 该方法的每次调用，都会重新访问磁盘，以获取当前目录下的装修规则文本列表
     * 
     * @param designRulesDirectory 必需为目录
     * @return 如果没有找到任何装修规则文件，返回{@link Collections#emptyList()}
     * @throws IllegalArgumentException 当designRulesDirectory不是目录时抛出
     */
    public static List<File> getAllDesignRulesXMLFilesList(File designRulesDirectory) 
    {
        if(!designRulesDirectory.isDirectory())
            throw new IllegalArgumentException("参数必须为文件夹！");
        
        File[] designRulesXMLFiles = designRulesDirectory.listFiles(DESIGN_RULES_XML_FILE_FILTER);
        // listFiles returns null when the directory cannot be read, and that case is handled like
        // an empty result.
        if(designRulesXMLFiles == null || designRulesXMLFiles.length < 1)
            return Collections.emptyList();
        
        // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
        // remove entries. The empty case returns the immutable empty list.
        List<File> allDesignRulesXMLFilesList = Arrays.asList(designRulesXMLFiles);
        Collections.sort(allDesignRulesXMLFilesList, new Comparator<File>()
        {

            @Override
            public int compare(File file, File anotherFile)
            {
                // Plain String order on full paths, so the result does not depend on listFiles
                // order. Names compare character by character, so "…_10.xml" sorts before
                // "…_9.xml".
                return file.getAbsolutePath().compareTo(anotherFile.getAbsolutePath());
            }
            
        });
        return allDesignRulesXMLFilesList;
    }
    
    private static boolean containsSameFileName(File targetFile, List<File> filesList)
    {
        // Compares bare names only, so equally named files in different directories count as the
        // same. An empty list gives false.
        boolean value = false;
        for(File file : filesList)
        {
            String fileName = file.getName();
            String targetFileName = targetFile.getName();
            if(fileName.equals(targetFileName))
            {
                return true;
            }
        }
        return value;
    }
    
    /**
     * 为了升级目的使用的简单算法
     * @param productId
     * @return
     */
    public static String generateUpgradeDesignRuleMD5(String productId)
    {
        return Md5Encrypter.md5("FHHQEO&*!@^#412-8421L:FJSLF" + productId);
    }
    
    /**
     * 以逗号分隔拼接宽度
     * @param supportWidth
     * @return 如果supportWidth为null或为空，返回空字符串；
     */
    public static String toSupportedWidth(Set<Integer> supportWidth)
    {
        if(supportWidth == null || supportWidth.isEmpty())
            return "";
        
        StringBuilder sb = new StringBuilder();
        String comma = ",";
        for(Integer width : supportWidth)
        {
            // Null widths are skipped. For {950, null, 750} the loop builds "950,750," in set
            // iteration order.
            if(width == null)
                continue;
            
            sb.append(width).append(comma);
        }
        
        // Removes the trailing comma, giving "950,750". If every entry was null the builder is
        // empty, lastIndexOf returns -1 and "" is returned.
        int lastIndexOfComma = sb.lastIndexOf(comma);
        if(lastIndexOfComma > -1)
            sb.deleteCharAt(lastIndexOfComma);
        
        return sb.toString();
    }
    
    
    /**
     * @param supportWidth 以逗号分隔的宽度
     * @return <code>Collections.unmodifiableSet(Set)</code>
     */
    public static Set<Integer> toSupportedWidth(String supportWidth)
    {
        // split returns null only for null input and drops empty tokens, so "800,,950" yields two
        // tokens.
        String[] widthArray = StringUtils.split(supportWidth, ",");
        if(widthArray == null)
            return Collections.emptySet();
        
        // A LinkedHashSet keeps first-seen order and drops repeats, so "800,950,800" gives [800,
        // 950].
        Set<Integer> widthSupportedSet = new LinkedHashSet<Integer>();
        for(String width : widthArray)
        {
            // isNumeric rejects signs, spaces and decimal points, so " 950" and "-1" are dropped
            // silently. A digit string beyond int range still passes, and Integer.valueOf then
            // throws NumberFormatException.
            if(StringUtils.isNumeric(width))
                widthSupportedSet.add(Integer.valueOf(width));
        }
        
        return Collections.unmodifiableSet(widthSupportedSet);
    }
    
    private static class ModuleRuleComparator implements Comparator<ModuleRuleDO>
    {

        @Override
        public int compare(ModuleRuleDO one, ModuleRuleDO another)
        {
            return one.getModulePrototypeId() - another.getModulePrototypeId();
        }
    }

    /**
     * 模块规则按模块原型ID去重，并排序
     * @param oneModuleRulesList
     * @param otherModuleRulesLists
     * @return <code>LinkedList</code>
     */
    public static List<ModuleRuleDO> mergeModuleRulesList(Collection<ModuleRuleDO> oneModuleRulesList, Collection<ModuleRuleDO> ... otherModuleRulesLists)
    {
        // TreeSet.add ignores an element whose id compares equal to one already present, so for
        // repeated ids the rule from the earliest collection wins. With one = [id 3 A, id 1 B] and
        // other = [id 3 C], the result is [B, A].
        Set<ModuleRuleDO> moduleRulesTreeSet = new TreeSet<ModuleRuleDO>(moduleRuleComparator);
        
        // oneModuleRulesList must not be null because it is iterated directly. The same holds for
        // each collection inside otherModuleRulesLists, though the varargs array itself may be
        // null.
        putIntoModuleRulesSet(moduleRulesTreeSet, oneModuleRulesList);
        
        if(otherModuleRulesLists != null)
        {
            for(Collection<ModuleRuleDO> anotherModuleRulesList : otherModuleRulesLists)
            {
                putIntoModuleRulesSet(moduleRulesTreeSet, anotherModuleRulesList);
            }
        }
        
        // A modifiable LinkedList copy in ascending prototype-id order.
        List<ModuleRuleDO> mergedModuleRulesList = new LinkedList<ModuleRuleDO>(moduleRulesTreeSet);
        return mergedModuleRulesList;
    }
    
    private static void putIntoModuleRulesSet(Set<ModuleRuleDO> moduleRulesSet, Collection<ModuleRuleDO> moduleRulesList)
    {
        for(ModuleRuleDO moduleRule : moduleRulesList)
        {
            // Null rules are skipped, since the comparator would dereference them.
            if(moduleRule == null)
                continue;
            
            moduleRulesSet.add(moduleRule);
        }
    }

    /**
     * 解析权限XML内容，并生成相应的{@link PermissionDO}
     * @param permissionXMLContent 权限XML内容
     * @return
     */
    public static PermissionDO parsePermission(String permissionXMLContent)
    {
        PermissionDO permission = null;
        // Null, empty or whitespace-only content logs a warning and returns null without parsing.
        if(StringUtils.isBlank(permissionXMLContent))
        {
            if(logger.isWarnEnabled())
            {
                String message = "权限内容为空！";
                logger.warn(message);
            }
            
            return permission;
        }
        
        try
        {
            // On failure permission stays null and the full input is logged with the exception.
            permission = (PermissionDO) jaxbManager.deserialize(permissionXMLContent, PermissionDO.class);
        }
        catch (Exception e)
        {
            if(logger.isErrorEnabled())
            {
                String message = "权限内容无法解析！其内容为：" + permissionXMLContent;
                logger.error(message, e);
            }
        }
        
        return permission;
    }
    
    /**
     * 解析权限规则，并生成相应的權限XML内容
     * @param permission
     * @return
     */
    public static String parsePermissionXMLContent(PermissionDO permission)
    {
        String permissionXMLContent = null;
        if(permission != null)
        {
            try
            {
                // Uses the shared config, so permission XML is formatted like product-rule XML.
                // Any failure leaves the result null.
                permissionXMLContent = jaxbManager.serialize(permission, jaxbSerializerConfig);
                
                if(logger.isInfoEnabled())
                {
                    String message = String.format("规则权限[ID：%s]解析成功！", permission.getId());
                    logger.info(message);
                }
            }
            catch (Exception e)
            {
                if(logger.isErrorEnabled())
                {
                    String message = String.format("规则权限[ID：%s]解析失败！", permission.getId());
                    logger.error(message, e);
                }
            }
        }
        
        return permissionXMLContent;
    }

    /**
     * 解析规则xml的内容，生成一个{@link ProductRuleDO}
     * @param designRulesXMLContent
     * @return 如果designRulesXMLContent为空或解析失败，返回<code>NULL</code>
     */
    public static ProductRuleDO parseProductRule(String designRulesXMLContent)
    {
    	// Blank input returns null straight away, without the error log that a parse failure
    	// writes.
    	if(StringUtils.isBlank(designRulesXMLContent))
    		return null;
    	ProductRuleDO productRule = null;
    	
        try
        {
            productRule = (ProductRuleDO) jaxbManager.deserialize(designRulesXMLContent, ProductRuleDO.class);
            
            if(logger.isInfoEnabled())
            {
                String message = String.format("%s产品[ID：%s]规则解析成功！", productRule.getProductName(), productRule.getProductId());
                logger.info(message);
            }
        }
        catch (Exception e)
        {
            // The success log dereferences productRule, so a null from deserialize also lands
            // here. Resetting the field makes any failure after deserialization return null.
            productRule = null;
            if(logger.isErrorEnabled())
            {
                String message = "解析规则错误！内容为:" + designRulesXMLContent;
                logger.error(message, e);
            }
        }
        return productRule;
    }
    
    /**
     * 将{@link ProductRuleDO}规则，转化为XML格式的<code>String</code>
     * @param productRule 待转化内容
     * @return 当转化失败时，返回<code>NULL</code>；
     */
    public static String parseProductRuleXMLContent(ProductRuleDO productRule)
    {
        String designRulesXMLContent = null;
        if(productRule != null)
        {
            try
            {
                designRulesXMLContent = jaxbManager.serialize(productRule, jaxbSerializerConfig);
                
                if(logger.isInfoEnabled())
                {
                    String message = "解析规则XML内容成功！";
                    logger.info(message);
                }
            }
            catch (Exception e)
            {
                if(logger.isErrorEnabled())
                {
                    String message = "解析规则XML内容错误！内容为:" + productRule.toString();
                    logger.error(message, e);
                }
                
            }
        }
        
        return designRulesXMLContent;
    }

    /**
     * 获取商品ID
     * @param request
     * @return
     */
    public static String getProductID(HttpServletRequest request)
        throws NumberFormatException
    {
        // Returns the raw pid parameter, which is null when absent. Nothing here parses it.
        return request.getParameter("pid");
    }

    private static int getIntValue(HttpServletRequest request, String paramName)
        throws NumberFormatException
    {
        // Integer.parseInt(null) throws NumberFormatException, so a missing parameter fails the
        // same way as a non-numeric one.
        return Integer.parseInt(request.getParameter(paramName));
    }

    /**
     * 获取页面原型ID
     * @param request
     * @return
     * @throws NumberFormatException 当传入参数非法，抛出异常
     */
    public static int getPagePrototypeID(HttpServletRequest request)
        throws NumberFormatException
    {
        return getIntValue(request, "ppid");
    }

    /**
     * 获取模块原型ID
     * @param request
     * @return
     * @throws NumberFormatException 当传入参数非法，抛出异常
     */
    public static int getModulePrototypeID(HttpServletRequest request)
        throws NumberFormatException
    {
        return getIntValue(request, "mpid");
    }
    
	/**
	 * @return 系统运行时装修规则类库所在路径
	 */
	public static String getDesignRulesLibRealPath()
		throws IllegalStateException, UnsupportedOperationException
	{
		ClassLoader classLoader = Rules.class.getClassLoader();
		// The marker resource fixes where the rules library sits on the classpath. Without it no
		// path can be derived, so the method fails early.
		URL url = classLoader.getResource("META-INF/design_rules_identifier");
		if(url == null)
		{
			String message = String.format("当前ClassLoader[%s]无法找到装修规则类库鉴别文件[classpath:/%s]", classLoader.getClass().getName(), "META-INF/design_rules_identifier");
			throw new IllegalStateException(message);
		}
		
		String protocal = url.getProtocol();
		if("file".equals(protocal))
		{
			String filePath;
			try
			{
				// toURI decodes escaped characters such as %20. If the URL is not a valid URI, the
				// raw, still-encoded path from getFile is used instead.
				filePath = new File(url.toURI()).getPath();
			}
			catch (URISyntaxException e)
			{
				filePath = url.getFile();
			}
			File designRulesIdentifierFile = new File(filePath);
			if(!designRulesIdentifierFile.exists())
			{
				String message = String.format("无法找到装修规则类库鉴别文件[%s]", filePath);
				throw new IllegalStateException(message);
			}
			
			// The marker lives at <root>/META-INF/design_rules_identifier, so two parent steps
			// give the classpath root. For example, /app/classes/META-INF/design_rules_identifier
			// yields /app/classes.
			File metaInfoDir = designRulesIdentifierFile.getParentFile();
			File classPathDir = metaInfoDir.getParentFile();
			
			return classPathDir.getAbsolutePath();
		}
		else if("jar".equals(protocal))
		{
			// For a jar: URL, JarUtil derives the absolute path of the jar that contains the
			// marker.
			String jarRealPath = JarUtil.resolveJarAbsolutePath(url);
			
			return jarRealPath;
		}
				
		// Any other protocol, such as a nested or virtual file system URL, cannot be mapped to a
		// path and is rejected.
		String message = String.format("类的加载机制是通过文件协议（file://)和Jar协议（jar://)以外的协议：%s", protocal);
		throw new UnsupportedOperationException(message);
	}
}
