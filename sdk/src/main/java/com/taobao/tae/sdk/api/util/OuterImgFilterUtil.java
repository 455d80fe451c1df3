/*
 * Finds http and https URLs in text and checks whether any lie outside a fixed set of inner
 * domains. filterAllImgFromText extracts URLs in order and drops those containing a dotted IP.
 * hasOuterImgLink and getOuterImgLink run it on non-blank text. They then test each URL against
 * the inner-domain pattern and stop at the first URL that fails it.
 */
package com.taobao.tae.sdk.api.util;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class OuterImgFilterUtil {
    private static Pattern imgUrlPat = Pattern.compile("http[s]?://[^\\)|\"|'|<|\\s]+", Pattern.CASE_INSENSITIVE);
    private static Pattern ipPat = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
    private static final String innerLink =
        "(^(http[s]{0,1}://){0,1}([a-z0-9\\-_]+\\.)*(taobao|tbcdn|atpanel|linezing|alipay|alicdn|alibaba|3721|yisou|alimama|koubei|tmall|hitao|etao|taobaocdn|)\\.(com|net|cn|com\\.cn)(/.*)*$)|(^http[s]{0,1}://([a-z0-9\\-_]+\\.)*(alisoft)\\.(com|cn|com\\.cn)(/.*)*$)";
    private static Pattern pat = Pattern.compile(innerLink);

    /**
     * URLs keep text order and duplicates; null content throws from Pattern.matcher.
     */
    public static List<String> filterAllImgFromText(String content) {
        List<String> imgList = Lists.newArrayList();
        Matcher matcher = imgUrlPat.matcher(content);
        while (matcher.find()) {
            String str = matcher.group();
            Matcher ipMat = ipPat.matcher(str);
            if (!ipMat.find()) {
                imgList.add(str);
            }
        }
        return imgList;
    }

    /**
     * Null or blank content returns false without scanning.
     */
    public static boolean hasOuterImgLink(String content) {
        List<String> imgList = Lists.newArrayList();
        if (StringUtils.isNotBlank(content)) {
            imgList = filterAllImgFromText(content);
        }
        if (imgList == null) {
            return false;
        }
        for (String img : imgList) {
            Matcher matcher = pat.matcher(img);
            if (!matcher.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first outer URL, or an empty string when none is found or content is blank.
     */
    public static String getOuterImgLink(String content) {
        List<String> imgList = Lists.newArrayList();
        if (StringUtils.isNotBlank(content)) {
            imgList = filterAllImgFromText(content);
        }
        if (imgList == null) {
            return "";
        }
        for (String img : imgList) {
            Matcher matcher = pat.matcher(img);
            if (!matcher.find()) {
                return img;
            }
        }
        return "";
    }

    /**
     * Every absolute URL in this sample contains an IP, so it prints false.
     */
    public static void main(String[] args) {
        String s = "#content {\n" + "	background-image:url(http://192.168.56.1:9999/33045127/assets/images/black1-foot-bg.gif);\n"
            + "	background-repeat:repeat-y;\n" + "	background-position:center top;\n" + "}\n" + "#hd {\n"
            + "	background-image:url(http://192.168.56.1:9999/33045127/assets/images/black1-hdbg.jpg);\n" + "	background-repeat:repeat-x;\n"
            + "	margin-bottom:0px;\n" + "}\n" + ".skin-box .skin-box-hd {\n" + "	border-width:0 0 1px;\n" + "	border-style:solid;\n"
            + "	border-color:#000;\n" + "	background-image:url(/33045127/none);\n" + "	background-repeat:no-repeat;\n" + "	height:27px;\n"
            + "	line-height:27px;\n" + "}\n" + ".skin-box .skin-box-hd h3 span {\n" + "	color:#000;\n" + "	font-weight:normal;\n"
            + "	font-size:12px;\n" + "	font-family:\""
            + "\u5FAE\u8F6F\u96C5\u9ED1" + "\";\n" + "	margin-left:13px;\n" + "}\n" + ".skin-box .skin-box-bd {\n"
            + "	border-width:0;\n" + "	border-style:none;\n" + "}\n";

        System.out.print(hasOuterImgLink(s));
    }
}
