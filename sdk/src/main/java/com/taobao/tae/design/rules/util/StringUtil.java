/*
 * Joins iterables into separator-delimited text and splits text back into unmodifiable lists and
 * sets of strings, ints and longs. toIntegerSet and toLongList both build on toList, so they share
 * its splitting rules. The convert methods move text between an encoding and ISO-8859-1 characters
 * one byte per char, and convertFromASCII reverses convertToASCII when the same encoding is given.
 */
package com.taobao.tae.design.rules.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public abstract class StringUtil
{
	
	public static String toCSV(Iterable<?> iterable)
	{
		return toString(iterable, ",");
	}
	
	public static String toString(Iterable<?> iterable, String separator)
	{
		StringBuilder sb = new StringBuilder();
        String comma = separator;
        // Null entries are skipped. Each kept entry is followed by the separator, so [a, null, b]
        // with "; " builds "a; b; ".
        for(Object entry : iterable)
        {
            
            if(entry == null)
                continue;
            
            sb.append(entry.toString()).append(comma);
        }
        
        // Deletes the whole trailing separator, not just one char, giving "a; b". With no entries
        // nothing is found and "" is returned. An empty separator is found at the end and deletes
        // nothing.
        int lastIndexOfComma = sb.lastIndexOf(comma);
        if(lastIndexOfComma > -1)
            sb.delete(lastIndexOfComma, lastIndexOfComma + comma.length());
        
        return sb.toString();
	}
	
	public static List<String> toList(String source, String separator)
	{
        if (StringUtils.isBlank(source))
        {
            return Collections.emptyList();
        }
		
        // StringUtils.split treats each character of separator as a delimiter and drops empty
        // tokens. For example, "1,,2," with "," gives ["1", "2"]. Tokens are not trimmed.
        String[] elements = StringUtils.split(source, separator);
        return Collections.unmodifiableList(
                Lists.newArrayList(elements));
		
	}
	
    /**
     * @param source 各数字之间必须以<code>separator</code>分隔
     * @param separator
     * @return <code>Collections.unmodifiableSet(Set)</code>
     */
    public static Set<Integer> toIntegerSet(String source, String separator)
    {
    	List<String> list = toList(source, separator);
    	
    	Set<Integer> valuesSet = Sets.newLinkedHashSet();
    	for(String element : list)
    	{
    		// parseInt throws NumberFormatException for any token that is not a plain int,
    		// including " 2" with a space. Repeats collapse, and first-seen order is kept.
    		Integer value = Integer.parseInt(element);
    		valuesSet.add(value);
    	}
    	
    	return Collections.unmodifiableSet(valuesSet);
    }
    
    /**
     * @param source 各数字之间必须以<code>separator</code>分隔
     * @param separator
     * @return <code>Collections.unmodifiableList(List)</code>
     */
    public static List<Long> toLongList(String source, String separator)
    {
    	List<String> list = toList(source, separator);
    	
    	List<Long> values = Lists.newArrayListWithCapacity(list.size());
    	for(String element : list)
    	{
    		// Unlike toIntegerSet, duplicates and their order are kept. Long.valueOf throws
    		// NumberFormatException on a bad token.
    		Long value = Long.valueOf(element);
    		values.add(value);
    	}
    	
    	return Collections.unmodifiableList(values);
    }
    
    public static String convertToASCII(String content)
    {
    	return convertToASCII(content, SystemUtils.FILE_ENCODING);
    }

	/**
	 * 将非ASCII的内容，转化为标准的ASCII内容
	 * @param content 非ASCII内容（包括Unicode内容）
	 * @param encoding ASCII转化编码 
	 * @return
	 * @throws IllegalArgumentException 当无法转化时抛出
	 */
	public static String convertToASCII(String content, String encoding) 
		throws IllegalArgumentException
	{
		String contentAsASCII = null;
        try
		{
        	// Each byte of the encoded content becomes one char between 0 and 255. Under UTF-8, a
        	// single CJK character becomes three chars. An unknown encoding name is rethrown as
        	// IllegalArgumentException.
        	contentAsASCII = new String(content.getBytes(encoding),"ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalArgumentException(e);
		}
		
		return contentAsASCII;
	}

	/**
	 * 将ASCII的内容，转化为Java字符串<code>String</code>
	 * @param contentAsASCII ASCII文本
	 * @return
	 * @throws IllegalArgumentException 当无法转化时抛出
	 */
	public static String convertFromASCII(String contentAsASCII) 
	{
		return convertFromASCII(contentAsASCII, SystemUtils.FILE_ENCODING);
	}

    /**
     * 将ASCII的内容，转化Unicode的<code>String</code>
     * @param contentAsASCII ASCII文本
     * @param encoding String的编码
     * @return
     * @throws IllegalArgumentException 当无法转化时抛出
     */
    public static String convertFromASCII(String contentAsASCII, String encoding) 
    {
        if(contentAsASCII == null)
            return null;
        
        String content = null;
        try
        {
            // Reads the chars back as ISO-8859-1 bytes and decodes them with encoding. This
            // restores the text only if encoding matches the one used to produce it.
            content = new String(contentAsASCII.getBytes("ISO-8859-1"), encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(e);
        }
        
        return content;
    }

}
