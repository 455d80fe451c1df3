/*
 * Filters CSS text by stripping comments into a side list, walking the remaining characters rule
 * by rule, and keeping only the selectors and declarations the configuration accepts, optionally
 * re-inserting the original comments around what survives. filterCss handles a stylesheet with a
 * selector prefix, and filterStyle handles a bare declaration list. Both set src_css, css and
 * context before parsing, and every parse helper reads and advances the shared context.offset.
 * Offsets during parsing index the comment-free css array, and getPosition maps them back through
 * the comment list into the caller's array for log entries. Per-call state lives in fields, so
 * calls on one instance must not overlap.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.top.tbml.common.Global;
import com.taobao.top.tbml.common.StringUtil;
import com.taobao.top.tbml.css.config.CssConfig;
import com.taobao.top.tbml.css.config.CssConfigManager;
import com.taobao.top.tbml.css.filter.CssAttribute;
import com.taobao.top.tbml.css.filter.CssFilter;
import com.taobao.top.tbml.css.filter.CssRuleFilter;
import com.taobao.top.tbml.css.filter.DefaultCSSRuleFilter;
import com.taobao.top.tbml.css.filter.SelectorManager;
import com.taobao.top.tbml.css.value.CssValue;
import com.taobao.top.tbml.filter.TBMLFilter;
import com.taobao.top.tbml.logger.FilteredLogger;
import com.taobao.top.tbml.logger.FilteredReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * 基于CssFilter对TBML的CSS过滤进行补丁操作
 */
public class CssFilterPatch extends CssFilter {
    /**
     * Only stored and returned by getTBMLFilter/setTBMLFilter; nothing else in this class reads
     * it.
     */
    protected TBMLFilter          tbmlFilter;

    /**
     * Supplies the keepComments and format switches, the block and statement at-command lists, the
     * per-property value filters and the first rule filter; set by either constructor and returned
     * by getConfig.
     */
    protected CssConfig           config;

    /**
     * May be null: every log overload returns early then, so filtering proceeds the same without
     * logging.
     */
    protected FilteredLogger      logger;

    // 当前过滤上下文
    protected CssContext          context;

    /**
     * src_css is the array the caller passed, comments included, and is used for positions and for
     * copying comments back out; css is the comment-free copy that all parsing offsets refer to.
     * With no comments and a full-range call both name the same array.
     */
    protected char[]              src_css;
    protected char[]              css;

    // 在原源CSS中真正的offset偏移，供getPostion使用
    protected int                 src_base_offset;

    // 当前选择器的前缀
    protected String              selector_prefix;
    /**
     * Kept in step with selector_prefix by setSelectorPrefix: the prefix followed by one space, or
     * the empty string when the prefix is empty.
     */
    protected String              selector_prefix_with_space;

    // 记录CSS过滤的上下文信息，便于讲过滤嵌套层次化
    protected static class CssContext {
        /**
         * offset is the read cursor into css and end is exclusive; both entry points build the
         * context with end equal to css.length, which is why parsing code compares against either
         * one.
         */
        protected int           offset, end;
        /**
         * Output of filter(): accepted rules and kept comments are appended here in source order.
         */
        protected StringBuilder sbFiltered;

        public CssContext(int offset, int end){
            this.offset = offset;
            this.end = end;
            this.sbFiltered = new StringBuilder(end - offset);
        }
    }

    // 注释类，为了方便描述CSS的注释
    protected static class CommentInfo {
        // 去除注释后的css中的offset
        protected int offset;
        // 源CSS中的长度
        protected int length;
        // 源CSS中的offset
        protected int offsetInCssSrc;

        public CommentInfo(int offset){
            this.offset = offset;
        }

        public CommentInfo(int offset, int length){
            this.offset = offset;
            this.length = length;
        }
    }

    /**
     * Holds the selector groups of the rule being parsed; dealRule clears it per rule, and the
     * rule filters read it together with attrs.
     */
    protected SelectorManager selectorManager = new SelectorManager(this);
    /**
     * Reused as the first group of every rule, so a rule without a comma allocates no new list;
     * later groups get fresh lists.
     */
    protected ArrayList<String> first_selectors = new ArrayList<String>(10);
    /**
     * Shared output buffer of attributesToStringBuilder, emptied at the start of each call.
     */
    protected StringBuilder sbAttributes = new StringBuilder(256);

    // 存储提取出来的所有注释
    protected ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();

    // 存储尚未输出的注释，只有在配置项keepComments为true的情况下才会使用该列表
    protected LinkedList<CommentInfo> remainComments = new LinkedList<CommentInfo>();

    protected Stack<CssContext> contextStack = new Stack<CssContext>();

    // 过滤过程中间结果，某一个规则中的属性列表
    protected List<CssAttribute> attrs       = new ArrayList<CssAttribute>();

    // 是否有style标签进行过滤 CSS 
    protected boolean isFilterStyle = false;
    
    // 是否已经删除了css的中的Ascll码为0的字符
    protected boolean hasDeleteAscllZero = false;

    // 过滤完毕后，规则的过滤处理
    protected CssRuleFilter cssRuleFilter = new DefaultCSSRuleFilter();

    /**
     * Looks the configuration up by id through CssConfigManager and keeps the logger for the log
     * overloads.
     */
    public CssFilterPatch(String configId, FilteredLogger logger){
        super(configId, logger);
        config = CssConfigManager.getInstance(configId);
        this.logger = logger;
    }

    public CssFilterPatch(CssConfig config, FilteredLogger logger){
        super(config,logger);
        this.config = config;
        this.logger = logger;
    }
    
    public CssRuleFilter getCssRuleFilter() {
        return cssRuleFilter;
    }

    /**
     * Second rule filter run by dealRule after the configuration's own; replacing it changes the
     * extra rendering appended for each kept rule.
     */
    public void setCssRuleFilter(CssRuleFilter cssRuleFilter) {
        this.cssRuleFilter = cssRuleFilter;
    }

    public String getSelectorPrefix() {
        return selector_prefix;
    }

    /**
     * The argument must not be null because length() is called on it; filterCss checks for null
     * before calling this.
     */
    public void setSelectorPrefix(String selector_prefix) {
        this.selector_prefix = selector_prefix;
        if (selector_prefix.length() == 0) {
            selector_prefix_with_space = selector_prefix;
        } else {
            selector_prefix_with_space = selector_prefix + " ";
        }
    }

    public String getSelectorPrefixWithSpace() {
        return selector_prefix_with_space;
    }

    @Override
    public CssConfig getConfig() { return config; }

    public SelectorManager getSelectorManager() {
        return selectorManager;
    }

    public void setSelectorManager(SelectorManager selectorManager) {
        this.selectorManager = selectorManager;
    }

    public TBMLFilter getTBMLFilter() {
        return tbmlFilter;
    }

    public void setTBMLFilter(TBMLFilter tbmlFilter) {
        this.tbmlFilter = tbmlFilter;
    }

    /**
     * Clears the style-mode flag, since this path filters full rules, then filters the whole
     * string; a null string throws here before the char[] overload's null check.
     */
    public String filterCss(String css, String selector_prefix) {
        isFilterStyle = false;
        return filterCss(css.toCharArray(), 0, css.length(), selector_prefix);
    }

    /**
     * Returns null when either argument is null. Otherwise it resets comment state, strips
     * comments from css[offset, end), and parses from the start of the stripped array; offset is
     * remembered so logged positions refer back into the caller's array.
     */
    public String filterCss(char[] css, int offset, int end, String selector_prefix) {
        if (css == null || selector_prefix == null) {
            return null;
        }

        // read offset in diff position of source css
        this.src_base_offset = offset;
        setSelectorPrefix(selector_prefix);
        // 将ASCII码为0的字符替换为空格
        this.src_css = css;
        // A caller that has set hasDeleteAscllZero skips the NUL replacement pass here.
        if (!hasDeleteAscllZero) {
            StringUtil.replceAscllZeroWithSpace(src_css);
        }
        // 对CSS中的注释进行处理,驱除所有注释，并存到注释列表中
        this.comments.clear();
        this.remainComments.clear();

        // From here on every parse offset indexes this stripped array, not src_css.
        this.css = filterComments(src_css, offset, end);

        contextStack.clear();
        // The context spans the entire stripped array, so later checks against css.length and
        // context.end agree.
        context = new CssContext(0, this.css.length);

        return filter().toString();
    }

    /**
     * Sets the style-mode flag reported by isFilterStyle, then filters a declaration list with no
     * selectors or braces, such as color:red;margin:0.
     */
    public String filterStyle(String sytleCss) {
        isFilterStyle = true;
        return filterStyle(sytleCss.toCharArray(), 0, sytleCss.length());
    }

    /**
     * Returns null for a null array, an empty string when no declaration survives, and otherwise
     * the surviving declarations, each followed by ';'. No selector prefix is set on this path.
     */
    public String filterStyle(char[] sytleCss, int offset, int end) {
        if (sytleCss == null) {
            return null;
        }
        // read offset in diff position of src css
        this.src_base_offset = offset;

        this.src_css = sytleCss;
        if (!hasDeleteAscllZero) {
            StringUtil.replceAscllZeroWithSpace(src_css);
        }
        // 对CSS中的注释进行处理,驱除所有注释，并存到注释列表中
        this.comments.clear();
        this.css = filterComments(src_css, offset, end);

        context = new CssContext(0, css.length);

        // Declarations are read straight from offset 0 to the end; the value search accepts the
        // end of input as a terminator, so the last declaration needs no ';'.
        dealAttributes();

        // 要返回的字符串 置空
        if (attrs.size() == 0) {
            return "";
        }

        return attributesToStringBuilder().toString();
    }

    @Override
    protected StringBuilder attributesToStringBuilder() {
        // sbAttributes is reused across calls, so the returned builder is overwritten by the next
        // call; filterStyle takes toString() immediately for that reason.
        sbAttributes.delete(0, sbAttributes.length());
        for (CssAttribute attr : attrs) {
            attr.toStringBuilder(sbAttributes).append(";");
        }
        return sbAttributes;
    }


    /**
     * Top-level loop over the stripped css: skips whitespace, hands '@' commands to dealCommand
     * and everything else to dealRule, each of which leaves context.offset past what it consumed.
     * Comments after the last rule are flushed at the end, then the shared output builder is
     * returned.
     */
    protected StringBuilder filter() {
        for (; context.offset < context.end; ) {
            // Only ASCII characters are looked up in spacesCharMap; any character above 127 ends
            // the skip and is treated as content.
            while (css[context.offset] <= 127 && Global.spacesCharMap[css[context.offset]]) {
                if (++context.offset == context.end) {
                    break;
                }
            }
            if (context.offset == context.end) {
                break;
            }

            if (css[context.offset] == '@') {
                // commandOffset keeps the '@' position for comment placement. The name is then
                // read up to the next whitespace: '@media screen' gives 'media', with offset left
                // on the space.
                int commandOffset = (context.offset)++;
                String command = getUntilTerminatorStr(Global.spacesCharMap, false);
                // No whitespace after the name means the input ends inside it;
                // getUntilTerminatorStr has already moved offset to end, so parsing stops.
                if (command == null) {
                    break;
                }

                // Steps over the whitespace that ended the name, so dealCommand starts at the
                // command's arguments.
                context.offset++;

                // dealCommand in this class returns null on every path, so the command and its
                // block or statement are dropped and parsing resumes where it left context.offset;
                // the non-null branch is taken only if dealCommand is overridden.
                StringBuilder sbCommand = dealCommand(command);

                if (sbCommand != null) {
                    // 添加Command前的注释
                    judgeAndAppendComments(commandOffset, context.sbFiltered);
                    context.sbFiltered.append(sbCommand);
                    continue;
                } else {
                    // this command is subject to be removed, so skip to next rule directly
                    continue;
                }
            }

            dealRule();
        }

        // Flushes pending comments up to the final offset, which covers comments after the last
        // rule.
        judgeAndAppendComments(context.offset,context.sbFiltered);
        return context.sbFiltered;
    }

    /**
     * Parses one rule at context.offset: collects selector groups up to '{', then the declarations
     * up to '}', and appends output only when at least one declaration survives and
     * selectorManager reports at least one selector. An invalid selector, or a rule left with no
     * declarations, is logged and skipped.
     */
    protected void dealRule() {
        StringBuilder sbRuleResult = new StringBuilder(256);

        boolean bSelectorEnd = false;

        selectorManager.clear();
        first_selectors.clear();
        // selectors is the group currently being filled; a top-level comma switches it to a new
        // list registered with selectorManager.
        ArrayList<String> selectors = first_selectors;
        selectorManager.add(selectors);

        int nRuleStart = context.offset;

        for (; !bSelectorEnd; ) {
            int nStartPos = context.offset;
            // Finds the next selector terminator outside quotes, parentheses and braces, and
            // leaves offset on it.
            int nEndPos = getUntilTerminatorPos(Global.selectorEndCharMap, false);
            // .length<0 时说明过滤已到尽头，直接退出过滤
            if (nEndPos < 0) {
                // Running out of input inside the selector list logs the leftover text, if any,
                // and abandons the rule; offset is already at end, so filter() stops.
                if (logger != null) {
                    int len = context.end - nStartPos;
                    if (len > 0) {
                        log(nStartPos, context.end, FilteredReason.EXPECT_CSS_SELECTOR_END, "selectorName", new String(css, nStartPos, len));
                    }
                }

                return;
            }

            // Whitespace between separators gives an empty span, which is skipped rather than
            // stored.
            if (nEndPos - nStartPos > 0) {
                if (!selectorManager.isValid(css, nStartPos, nEndPos)) {
                    log(nStartPos, null, FilteredReason.INVALID_CSS_SELECTOR_NAME, "selectorName", new String(css, nStartPos, nEndPos - nStartPos));

                    // Leaving the loop with bSelectorEnd false sends control to the recovery step
                    // below, which skips the rest of the rule.
                    break;
                }
                selectors.add(new String(css, nStartPos, nEndPos - nStartPos));
            }

            // now nEndPos points to a , or {
            // beyond it
            context.offset++;

            if (css[nEndPos] == ',') {
                // A new group starts only when the current one has entries, so 'a,,b' yields two
                // groups with no empty one between them.
                if (selectors.size() > 0) {
                    selectors = new ArrayList<String>(5);
                    selectorManager.add(selectors);
                }

            } else if (css[nEndPos] == '{') {
                bSelectorEnd = true;

                // 记录{的偏移量，便于查找{}内注释使用
                selectorManager.setCurrSelectorLeftParenthesis(nEndPos);

                // the current offset points to first char of attr name
                break;
            }

            // Skips whitespace after a comma so the next selector span begins on its first
            // character.
            while (context.offset < context.end && css[context.offset] <= 127 && Global.spacesCharMap[css[context.offset]]) {
                ++context.offset;
            }
        }


        if (!bSelectorEnd) {
            // Recovery after an invalid selector: offset is still on the terminator, so this
            // search finds the rule's '{' (or a later one after a comma), then its matching '}',
            // and offset ends just past it; the whole skipped rule is logged.
            int nEndPos = getUntilTerminatorPos('{', false);
            if (nEndPos >= 0) {
                context.offset++;
                nEndPos = getUntilTerminatorPos('}', false);
                if (nEndPos >= 0) {
                    context.offset++;
                }
            }

            log(nRuleStart, context.offset, FilteredReason.INVALID_CSS_RULE, null, null);
            return;
        }



        // 判断是否需要添加该规则的注释
        // 规则前面有注释则添加注释，否则在格式化时添加换行
        boolean hasAppendComment = judgeAndAppendComments(nRuleStart, context.sbFiltered);

        // Drops pending comments whose stripped offset is after the rule start and at or before
        // the '{', so no later call emits them.
        if (config.isKeepComments()) {
            // 选择器与{之间的注释已添加到规则前面，将其从列表中移除，保证不重复
            removeCommentsWithinOffset(nRuleStart, selectorManager.getCurrSelectorLeftParenthesis());
        }

        // 解析样式规则 {color:red;color:blue}
        dealAttributes();
        // dealAttributes has moved offset past this rule's closing '}' or to the end of input.
        if (attrs.size() > 0) {
            if (selectorManager.getSelectors().size() > 0) {
                sbRuleResult.delete(0, sbRuleResult.length());
                // 使用配置中的规则过滤器进行过滤
                this.config.getCssRuleFilter().applyFilter(selectorManager, attrs, sbRuleResult);
                if (!hasAppendComment) {
                    // With format on and no comment just written, a line separator goes before the
                    // rule output; a written comment already brings the whitespace that surrounded
                    // it in the source.
                    String line_feed_str = System.getProperty("line.separator");
                    if (config.isFormat()) {
                        context.sbFiltered.append(line_feed_str);
                    }
                }
                context.sbFiltered.append(sbRuleResult);

                sbRuleResult.delete(0, sbRuleResult.length());
                // The instance's cssRuleFilter renders the same selectors and attrs again, and
                // that output is appended after the first, under the same line-separator rule.
                getCssRuleFilter().applyFilter(selectorManager, attrs, sbRuleResult);

                if (!hasAppendComment) {
                    String line_feed_str = System.getProperty("line.separator");
                    if (config.isFormat()) {
                        context.sbFiltered.append(line_feed_str);
                    }
                }
                context.sbFiltered.append(sbRuleResult);
            }else {
                log(nRuleStart, context.offset, FilteredReason.INVALID_CSS_SELECTOR_NAMES, null, null);
            }


        } else {
            // No declaration survived: pending comments between this rule's braces are dropped so
            // they are not emitted with a later rule.
            if (config.isKeepComments()) {
                // 规则无效，将{}中的注释从列表中移除
                removeCommentsWithinOffset(selectorManager.getCurrSelectorLeftParenthesis(), selectorManager.getCurrSelectorRightParenthesis());
            }
            log(nRuleStart, context.offset, FilteredReason.INVALID_CSS_RULE, null, null);
        }
    }

    /**
     * Parses name:value declarations from context.offset into attrs, stopping at a top-level '}'
     * or the end of input. Each name is lower-cased, with a leading '*' or '_' moved into the
     * attribute's prefix, and each value goes through the configuration's filter for that
     * property. Unknown properties, empty names or values, and values the filter rejects are
     * logged and skipped, except that a rejected value of exactly 'inherit' is kept.
     */
    @Override
    protected void dealAttributes() {
        attrs.clear();

        // <name>:<value>; such as 'color:red;'
        int nValueEndPos = 0;
        boolean bRuleEnd = false;
        for (; ; ) {
            while (context.offset < context.end && css[context.offset] <= 127 && Global.spacesCharMap[css[context.offset]]) {
                context.offset++;
            }

            // get attr-name
            int nNameStartPos = context.offset;
            int nNameEndPos = getUntilTerminatorPos(Global.cssAttrNameEndCharMap, false);

            // No name terminator before the end: any leftover text is logged and the declaration
            // list ends.
            if (nNameEndPos < 0) {
                // eschew empty attr
                if (logger != null && context.offset - nNameStartPos > 0) {
                    log(nNameStartPos, new String(css, nNameStartPos, context.offset - nNameStartPos), FilteredReason.EXPECT_CSS_ATTR_NAME_END, "propertyName", new String(css, nNameStartPos, context.offset - nNameStartPos));
                }

                bRuleEnd = true;

                break;
            } else {
                context.offset++; //more beyond , : }
            }

            int nameLen = nNameEndPos - nNameStartPos;
            // attrName
            if (css[nNameEndPos] == '}') {
                if (nameLen > 0) {
                    log(nNameStartPos, nNameEndPos, FilteredReason.EXPECT_CSS_ATTR_NAME_END, "propertyName", new String(css, nNameStartPos, nameLen));
                }

                bRuleEnd = true;

                selectorManager.setCurrSelectorRightParenthesis(nNameEndPos);

                break;
            } else if (css[nNameEndPos] == ':') { // fine , we got a possible valued attr


            } else {

                // The name ended on some other terminator: after skipping blanks a ':' lets
                // parsing continue, while anything else drops the name, and a ';' is consumed so
                // the next declaration starts after it.
                while (context.offset < context.end && css[context.offset] <= 127 && Global.spacesCharMap[css[context.offset]]) { // skip ahead white spaces
                    context.offset++;
                }

                // Input ended after the name with no ':' following it.
                if (context.offset == context.end) {
                    log(nNameStartPos, context.offset, FilteredReason.EXPECT_CSS_ATTR_NAME_END, "propertyName", new String(css, nNameStartPos, context.offset - nNameStartPos));

                    bRuleEnd = true;

                    break;
                }
                if (css[context.offset] == ':') {
                    context.offset++; // point beyond :
                } else {
                    if (css[context.offset] == ';') {
                        context.offset++;
                    }

                    log(nNameStartPos, context.offset, FilteredReason.EXPECT_CSS_ATTR_NAME_END, "propertyName", new String(css, nNameStartPos, context.offset - nNameStartPos));
                    continue;
                }
            }

            // empty attr-name
            if (nameLen == 0) {
                // An empty name, as in ':red', is logged and the loop moves on from just past the
                // ':'.
                log(nNameStartPos, context.offset, FilteredReason.INVALID_CSS_ATTR_NAME, "propertyName", "");

                // skip to next attr
                continue;
            }

            String szAttrName = new String(css, nNameStartPos, nameLen);

            while (context.offset < context.end && css[context.offset] <= 127 && Global.spacesCharMap[css[context.offset]]) {
                context.offset++;
            }

            // get attr-value
            int nValueStartPos = context.offset;
            // endAllowed is true, so a value running to the end of input ends there; quotes and
            // parentheses are skipped, so a ';' inside url(...) or a quoted string does not end
            // it.
            nValueEndPos = getUntilTerminatorPos(Global.cssAttrValueEndCharMap, true);
            // An unclosed quote or bracket in the value is logged and ends the declaration list.
            if (nValueEndPos < 0) {
                log(nNameStartPos, context.offset, FilteredReason.EXPECT_CSS_ATTR_VALUE_END, "propertyName", szAttrName);

                bRuleEnd = true;

                break;
            }

            // record the attr offset in css
            CssAttribute attr = new CssAttribute();

            // empty value
            int valueLen = nValueEndPos - nValueStartPos;
            // An empty value, as in 'color:;', is logged and the attribute is not added.
            if (valueLen == 0) {
                log(nNameStartPos, nValueEndPos, FilteredReason.INVALID_CSS_ATTR_VALUE, "propertyName", szAttrName,
                        "propertyValue", "");

                // skip to next attr
            } else {
                // process * _ css hack
                char firstChar = szAttrName.charAt(0);
                String szTrueAttrName;
                // '*Zoom' becomes name 'zoom' with prefix '*'.
                if (firstChar == '*' || firstChar == '_') {
                    szTrueAttrName = szAttrName.substring(1).toLowerCase();
                    attr.setPrefix(firstChar);
                } else {
                    szTrueAttrName = szAttrName.toLowerCase();
                }

                attr.setNameOffset(nNameStartPos);
                attr.setName(szTrueAttrName);

                attr.setValueEndOffset(nValueEndPos);

                // A null filter means the configuration does not allow this property.
                CssValue valueFilter = config.getAttributeFilter(szTrueAttrName);

                if (valueFilter == null) {
                    // invalid attr
                    log(nNameStartPos, nValueEndPos, FilteredReason.INVALID_CSS_ATTR_NAME, "propertyName", szTrueAttrName);

                    // skip to next attr
                } else {
                    String CSS_HACK_IMPORTANT = "!important";
                    String szValueTail = "";
                    String szAttrValue = new String(css, nValueStartPos, valueLen).trim();

                    // 去掉值末尾的!important，另存为值的后缀
                    if (szAttrValue.length() >= CSS_HACK_IMPORTANT.length() && szAttrValue.substring(szAttrValue.length() - CSS_HACK_IMPORTANT.length()).equals(CSS_HACK_IMPORTANT)) {
                        // 'red !important' is logged, then stored as value 'red' with tail
                        // '!important', so only 'red' reaches the value filter. The match is exact
                        // and case-sensitive.
                        log(nValueStartPos, nValueStartPos + szAttrValue.length(), FilteredReason.INVALID_CSS_ATTR_VALUE, "propertyName", szTrueAttrName, "propertyValue", szAttrValue);

                        szAttrValue = szAttrValue.substring(0, szAttrValue.length() - CSS_HACK_IMPORTANT.length()).trim();
                        szValueTail = CSS_HACK_IMPORTANT;
                    }

                    // get content filterFactory
                    String szFilteredValue = valueFilter.filterValue(this, szAttrValue);

                    // 将该属性范围内的注释从列表中移除，保证不重复
                    if (config.isKeepComments()) {
                        // Comments inside this declaration's span leave the pending list whether
                        // or not the declaration is kept.
                        removeCommentsWithinOffset(nNameStartPos, nValueEndPos);
                    }

                    // A null from the value filter rejects the value; the literal 'inherit' is
                    // still kept unchanged, along with any '!important' tail.
                    if (szFilteredValue == null) {
                        // invalid attr
                        if (!szAttrValue.equals("inherit")) {
                            log(nNameStartPos, nValueEndPos, FilteredReason.INVALID_CSS_ATTR_VALUE,
                                "propertyName", szTrueAttrName, "propertyValue", szAttrValue);

                            // skip to next attr
                        } else {
                            szFilteredValue = szAttrValue;
                            attr.setValue(szFilteredValue);
                            attr.setValueTail(szValueTail);

                            // add to list
                            attrs.add(attr);
                        }

                    } else {
                        // add to list
                        attr.setValue(szFilteredValue);
                        attr.setValueTail(szValueTail);

                        attrs.add(attr);
                    }
                }
            }

            // Steps over the character that ended the value, unless the value ran to the end of
            // the array.
            if (context.offset < css.length) {
                context.offset++;
            }

            // The end-of-array test comes first so css[nValueEndPos] is never read when the value
            // ran to css.length. The rule also ends when the value's terminator was '}', or when
            // only whitespace follows it, as at the end of 'color:red;  '.
            bRuleEnd = (context.offset >= css.length) || (css[nValueEndPos] == '}') || isSpaceOfLastChar(nValueEndPos);
            if (bRuleEnd) {
                break;
            }
        }

        if (!bRuleEnd) {
            attrs.clear();
        }
    }
    
    /**
     * True when every character after the given position is whitespace or there is none;
     * characters above 127 count as content.
     */
    private boolean isSpaceOfLastChar(int cssValueEndPostion){
        // 字符后面没有非空白字符
        for (int i =cssValueEndPostion+1; i < css.length; i++) {
            if (css[i] <= 127 && Global.spacesCharMap[css[i]]) {
                // 如果字符为空白，则继续判断
                continue;
            }else {
                return false;
            }
        }
        return true;
    }

    protected StringBuilder dealCommand(String command) {
        // css content to be filtered
        int start_index = context.offset;
        int end_index = context.end;

        int nBraceStartPos = -1;
        int nSemicolonPos = -1;

        // detect format
        if (config.getBlockCommandConfig().isCommand(command)) {
            nBraceStartPos = getUntilTerminatorPos(css, start_index, end_index, '{', false);
        } else if (config.getStatementCommandConfig().isCommand(command)) {
            nSemicolonPos = getUntilTerminatorPos(css, start_index, end_index, ';', false);
        } else {
            // no idea command , we auto detect the following format behavior
            log(start_index - command.length() - 2, null, FilteredReason.INVALID_CSS_AT_CMD, "commandName", command);

            nBraceStartPos = getUntilTerminatorPos(css, start_index, end_index, '{', false);
            nSemicolonPos = getUntilTerminatorPos(css, start_index, end_index, ';', false);

            if (nBraceStartPos >= 0 && nSemicolonPos >= 0) {
                if (nBraceStartPos < nSemicolonPos) {
                    nSemicolonPos = -1;
                } else {
                    nBraceStartPos = -1;
                }
            }

        }

        // Neither form was found, so the rest of the input is skipped and filter() stops.
        if (nBraceStartPos < 0 && nSemicolonPos < 0) {
            context.offset = context.end;

            log(start_index - command.length() - 2, context.offset, FilteredReason.EXPECT_CSS_AT_CMD_END_OR_START, "commandName", command);

            return null;
        }

        if (nBraceStartPos >= 0) {
            // parse block format
            String szBlock = getUntilTerminatorStr(css, nBraceStartPos + 1, end_index, '}', false);
            if (szBlock == null) {
                context.offset = context.end;

                log(start_index - command.length() - 2, context.offset, FilteredReason.EXPECT_CSS_BLOCK_AT_CMD_END, "commandName", command);

                return null;
            }
            // One past the closing brace: the brace position, plus one, plus the block length,
            // plus one.
            context.offset = nBraceStartPos + 1 + szBlock.length() + 1;
        } else {
            // parse statement format
            context.offset = nSemicolonPos + 1;
        }

        // 跳过整个命令，命令被移除
        log(start_index - command.length() - 2, context.offset, FilteredReason.INVALID_CSS_AT_CMD, "commandName", command);

        return null;
    }

    // 去除注释，返回去除注释后的css
    protected char[] filterComments(char[] chs) {
        return filterComments(chs, 0, chs.length);
    }

    // 去除注释，返回去除注释后的css，注释记录到注释列表中
    protected char[] filterComments(char[] chs, int offset, int end) {
        comments.clear();

        if (config.isKeepComments()) {
            remainComments.clear();
        }

        // lastPos stops the scan one short of end so chs[i + 1] stays inside the range.
        final int lastPos = end - 1;
        CommentInfo cmt = null;

        int i = offset;
        while (i < lastPos) {
            if (chs[i] == '/' && chs[i + 1] == '*') {
                int startPos = i;

                // 注释开始标志
                cmt = new CommentInfo(startPos);
                cmt.offsetInCssSrc = i;
                comments.add(cmt);

                if (config.isKeepComments()) {
                    remainComments.add(cmt);
                }

                i += 2;

                for (; i < lastPos; i++) {
                    if (chs[i] == '*' && chs[i + 1] == '/') {
                        // 注释结束标志
                        i += 2;

                        cmt.length = i - startPos;
                        // Clearing cmt marks the comment as closed; a comment still open after the
                        // scan is handled below.
                        cmt = null;

                        break;
                    }
                }

                continue;
            }

            if (chs[i] == '\'' || chs[i] == '"') {
                // start a quote string, '' or ""

                char c = chs[i];
                i++;
                while (i < end) {
                    // A backslash skips the next character, so an escaped quote does not end the
                    // string.
                    if (chs[i] == '\\') {
                        i += 2;
                        continue;
                    }
                    if (chs[i] == c) {
                        break;
                    }
                    i++;
                }
            }

            i++;
        }

        // 可能说注释不完整，出现只有开始没有结束的情况
        if (cmt != null) {
            // An unterminated comment swallows everything to end; its offset is still the source
            // index at this point.
            cmt.length = end - cmt.offset;
            log(cmt.offset, new String(chs, cmt.offset, cmt.length), FilteredReason.EXPECT_CSS_COMMENT_END, null, null);
        }

        // fast-path
        if (comments.size() == 0) {
            // With no comments, offset 0 and end at the array length, the caller's array is
            // returned as is, so css and src_css are the same array.
            if (offset == 0 && end == chs.length) {
                // no src-css altered
                return chs;
            } else {
                // only src-css offsetted, recompute src-css
                char[] result = new char[end - offset];
                System.arraycopy(chs, offset, result, 0, result.length);
                return result;
            }
        }


        // store filtered string in result
        int totalCmtLength = 0;
        for (CommentInfo ci : comments) {
            totalCmtLength += ci.length;
        }

        // Result size is the range length minus the total comment length.
        char[] result = new char[end - offset - totalCmtLength];

        int copyLen, startPos, destLen;
        destLen = 0;
        startPos = offset;
        // Copies the text between comments, with startPos jumping past each comment in turn.
        for (CommentInfo ci : comments) {
            copyLen = ci.offset - startPos;
            if (copyLen > 0) {
                System.arraycopy(chs, startPos, result, destLen, copyLen);
                destLen += copyLen;
            }

            startPos = ci.offset + ci.length;
        }

        // now left segment
        copyLen = end - startPos;
        if (copyLen > 0) {
            System.arraycopy(chs, startPos, result, destLen, copyLen);
            destLen += copyLen;
        }


        // update offsets of all comments
        totalCmtLength = 0;
        // Converts each comment's source index to its index in the result by subtracting the range
        // start and the lengths of all earlier comments.
        for (CommentInfo ci : comments) {
            ci.offset -= (offset + totalCmtLength);
            totalCmtLength += ci.length;
        }

        return result;
    }

    /**
     * Reads from context.offset to the next terminator and leaves offset on the terminator, not
     * past it; on failure offset jumps to end and null is returned, which ends the callers' loops.
     */
    public String getUntilTerminatorStr(boolean[] endCharMap, boolean endAllowed) {
        int nEndPos = getUntilTerminatorPos(css, context.offset, context.end, endCharMap, endAllowed);
        if (nEndPos < 0) {
            context.offset = context.end;
            return null;
        }

        String result = new String(css, context.offset, nEndPos - context.offset);
        context.offset = nEndPos;
        return result;
    }

    public String getUntilTerminatorStr(char endChar, boolean endAllowed) {
        int nEndPos = getUntilTerminatorPos(css, context.offset, context.end, endChar, endAllowed);
        if (nEndPos < 0) {
            context.offset = context.end;
            return null;
        }

        String result = new String(css, context.offset, nEndPos - context.offset);
        context.offset = nEndPos;
        return result;
    }

    /**
     * Same cursor rule as the string readers: on success offset rests on the terminator, and on
     * failure it jumps to end and the negative result is passed back.
     */
    public int getUntilTerminatorPos(boolean[] endCharMap, boolean endAllowed) {
        int nEndPos = getUntilTerminatorPos(css, context.offset, context.end, endCharMap, endAllowed);
        if (nEndPos < 0) {
            context.offset = context.end;
            return nEndPos;
        }

        context.offset = nEndPos;
        return nEndPos;
    }

    public int getUntilTerminatorPos(char endChar, boolean endAllowed) {
        int nEndPos = getUntilTerminatorPos(css, context.offset, context.end, endChar, endAllowed);
        if (nEndPos < 0) {
            context.offset = context.end;
            return nEndPos;
        }

        context.offset = nEndPos;
        return nEndPos;
    }

    /**
     * @return 找到终止符时返回终止符之前的字符串，否则返回null
     */
    public String getUntilTerminatorStr(char[] input, int start_index, int end_index, boolean[] endCharMap, boolean endAllowed) {
        int nEndPos = getUntilTerminatorPos(input, start_index, end_index, endCharMap, endAllowed);
        if (nEndPos < 0) {
            return null;
        }

        return new String(input, start_index, nEndPos - start_index);
    }

    public String getUntilTerminatorStr(char[] input, int start_index, int end_index, char endChar, boolean endAllowed) {
        int nEndPos = getUntilTerminatorPos(input, start_index, end_index, endChar, endAllowed);
        if (nEndPos < 0) {
            return null;
        }

        return new String(input, start_index, nEndPos - start_index);
    }

    /**
     * Returns the index of the first endChar outside quotes and outside unmatched '(' or '{', or
     * -1. endChar is tested before bracket counting, so a search for '{' stops at the first
     * top-level '{'. On reaching end_index it returns -1 unless endAllowed is set, in which case
     * end_index is returned when all brackets balance. Searching ';' in 'url(a;b);' returns 8.
     */
    public int getUntilTerminatorPos(char[] input, int start_index, int end_index, char endChar, boolean endAllowed) {
        if (start_index >= end_index) {
            return -1;
        }

        int unmatchedParenthesesCount = 0;
        int unmatchedBracesCount = 0;
        int nParenthesesStart = 0;
        int nBracesStart = 0;

        int i;
        for (i = start_index; i < end_index; i++) {
            char c = input[i];

            // 1.
            if (c == endChar && unmatchedParenthesesCount == 0 && unmatchedBracesCount == 0) {
                return i;
            }

            switch (c) {
                case '"':
                case '\'': {
                    // quote skip ahead
                    int nQuoteStart = i;
                    i++;
                    // Skips to the matching quote, jumping two characters at each backslash; the
                    // for loop's i++ then steps past the closing quote.
                    while (i < end_index && input[i] != c) {
                        if (input[i] == '\\') {
                            i += 2;
                        } else {
                            i++;
                        }
                    }

                    // gracefully break up your quote error
                    if (i >= end_index) {
                        // An unclosed quote is logged and ends the search with -1.
                        log(nQuoteStart, FilteredReason.EXPECT_CSS_QUOTE_END, null, null);
                        return -1;
                    }

                    break;
                }

                // 2.
                case '(': {
                    if (unmatchedParenthesesCount == 0) {
                        nParenthesesStart = i;
                    }
                    unmatchedParenthesesCount++;
                    break;
                }
                case ')': {
                    // Stray closers are clamped at zero so a lone ')' does not hide later
                    // terminators.
                    if (--unmatchedParenthesesCount < 0) {
                        unmatchedParenthesesCount = 0;
                    }
                    break;
                }

                //3
                case '{': {
                    if (unmatchedBracesCount == 0) {
                        nBracesStart = i;
                    }
                    unmatchedBracesCount++;
                    break;
                }
                case '}': {
                    if (--unmatchedBracesCount < 0) {
                        unmatchedBracesCount = 0;
                    }
                    break;
                }
            }
        }

        if (i == end_index && !endAllowed) {
            return -1;
        }

        // Unbalanced brackets at the end are logged at the first unmatched opener and give -1 even
        // when endAllowed is set.
        if (unmatchedParenthesesCount != 0 || unmatchedBracesCount != 0) {
            if (unmatchedParenthesesCount != 0) {
                log(nParenthesesStart, FilteredReason.EXPECT_CSS_PARENTHESES_END, null, null);
            }

            if (unmatchedBracesCount != 0) {
                log(nBracesStart, FilteredReason.EXPECT_CSS_BRACES_END, null, null);
            }

            return -1;
        }

        return i;
    }

    /**
     * Same scan as the single-character overload, but terminators come from endCharMap indexed by
     * character; characters above 127 are skipped first, so they never index the map and never
     * terminate.
     */
    public int getUntilTerminatorPos(char[] input, int start_index, int end_index, boolean[] endCharMap, boolean endAllowed) {
        if (start_index >= end_index) {
            return -1;
        }

        int unmatchedParenthesesCount = 0;
        int unmatchedBracesCount = 0;
        int nParenthesesStart = 0;
        int nBracesStart = 0;

        int i = start_index;
        for (; i < end_index; ) {
            final char c = input[i];

            if (c > 127) {
                i++;

                //wide char
                continue;
            }

            // 1.
            if (endCharMap[c] && unmatchedParenthesesCount == 0 && unmatchedBracesCount == 0) {
                return i;
            }

            switch (c) {
                case '"':
                case '\'': {
                    // quote skip ahead
                    int nQuoteStart = i;
                    i++;
                    while (i < end_index && input[i] != c) {
                        if (input[i] == '\\') {
                            i += 2;
                        } else {
                            i++;
                        }
                    }

                    // gracefully break up your quote error
                    if (i >= end_index) {
                        log(nQuoteStart, FilteredReason.EXPECT_CSS_QUOTE_END, null, null);
                        return -1;
                    }

                    break;
                }

                // 2.
                case '(': {
                    if (unmatchedParenthesesCount == 0) {
                        nParenthesesStart = i;
                    }
                    unmatchedParenthesesCount++;
                    break;
                }
                case ')': {
                    if (--unmatchedParenthesesCount < 0) {
                        unmatchedParenthesesCount = 0;
                    }
                    break;
                }

                //3
                case '{': {
                    if (unmatchedBracesCount == 0) {
                        nBracesStart = i;
                    }
                    unmatchedBracesCount++;
                    break;
                }
                case '}': {
                    if (--unmatchedBracesCount < 0) {
                        unmatchedBracesCount = 0;
                    }
                    break;
                }
            }

            i++;
        }

        if (i == end_index && !endAllowed) {
            return -1;
        }

        if (unmatchedParenthesesCount != 0 || unmatchedBracesCount != 0) {
            if (unmatchedParenthesesCount != 0) {
                log(nParenthesesStart, FilteredReason.EXPECT_CSS_PARENTHESES_END, null, null);
            }

            if (unmatchedBracesCount != 0) {
                log(nBracesStart, FilteredReason.EXPECT_CSS_BRACES_END, null, null);
            }

            return -1;
        }

        return i;
    }

    /**
     * Logs the css text from start_offset to end_offset as the filtered content; a start at or
     * past css.length logs an empty string instead.
     */
    public void log(int start_offset, int end_offset, FilteredReason reason, String name, String value) {
        if (logger == null) {
            return;
        }

        String szFilteredContent = "";
        if (start_offset < css.length) {
            szFilteredContent = new String(css, start_offset, end_offset - start_offset);
        }
        log(start_offset, szFilteredContent, reason, name, value);
    }

    public void log(int start_offset, int end_offset, FilteredReason reason, String name1, String value1, String name2, String value2) {
        if (logger == null) {
            return;
        }

        String szFilteredContent = "";
        if (start_offset < css.length) {
            szFilteredContent = new String(css, start_offset, end_offset - start_offset);
        }
        log(start_offset, szFilteredContent, reason, name1, value1, name2, value2);
    }

    /**
     * Logs with null filtered content, for errors tied to a single position.
     */
    public void log(int offset, FilteredReason reason, String name, String value) {
        log(offset, null, reason, name, value);
    }

    public void log(int start_offset, String filteredContent, FilteredReason reason, String name, String value) {
        String name2 = null;
        String value2 = null;
        log(start_offset, filteredContent, reason, name, value, name2, value2);
    }

    /**
     * Builds the map handed to the logger: the offset in the stripped css, row and column from
     * getPosition, the reason's name, the filtered content, and up to two extra pairs, each added
     * only when both its name and value are non-null. The local map named context is separate from
     * the parse context field.
     */
    public void log(int start_offset, String filteredContent, FilteredReason reason, String name1, String value1, String name2, String value2) {
        if (logger != null) {
            HashMap<String, String> context = new HashMap<String, String>(7);
            Global.StringPosition position = getPosition(start_offset);
            context.put("offset", String.valueOf(start_offset));
            context.put("row", String.valueOf(position.getRow()));
            context.put("col", String.valueOf(position.getCol()));
            context.put("errorId", reason.toString());
            context.put("filteredContent", filteredContent);

            if (name1 != null && value1 != null) {
                context.put(name1, value1);
            }
            if (name2 != null && value2 != null) {
                context.put(name2, value2);
            }

            logger.log(reason, context);
        }
    }

    public Global.StringPosition getPosition(int start_offset) {
        int comment_length = 0;
        for (CommentInfo cmt : comments) {
            if (start_offset < cmt.offset) {
                break;
            }

            comment_length += cmt.length;
        }

        return Global.getPosition(src_css, src_base_offset + start_offset + comment_length);
    }

    @Override
    public boolean isFilterStyle() {
        return isFilterStyle;
    }

    public void setFilterStyle(boolean isFilterStyle) {
        this.isFilterStyle = isFilterStyle;
    }
    
    /**
     * Returns true only when keepComments is on and at least one pending comment was written to
     * sb.
     */
    public boolean judgeAndAppendComments(int start_offset, StringBuilder sb) {
        // When comments are not kept no comment is emitted, so this reports false.
        if (!config.isKeepComments()) {
            sb.append("");
            return false;
        }

        return appendLatestCommentsBeforeOffset(start_offset, sb);
    }
    
    @Override
    public boolean appendLatestCommentsBeforeOffset(int start_offset, StringBuilder sb) {
        if (sb == null) {
            return false;
        }

        CommentInfo commentCurr = null;

        while (!remainComments.isEmpty()) {
            CommentInfo commentInfo = remainComments.getFirst();

            if (commentInfo.offset > start_offset) {
                if (commentCurr != null) {
                    // 注释存在时，追加原CSS中注释后面的空白字符
                    int commentEndOffset = commentCurr.offsetInCssSrc + commentCurr.length;
                    int right = findFormatAfterComment(commentEndOffset);
                    if (right != -1){
                        sb.append(src_css, commentEndOffset, right-commentEndOffset+1);
                    }

                    return true;
                }

                return false;
            } else {
                // 原CSS中注释前面的空白字符连同注释一起加上

                int left;

                // -1 means no whitespace directly precedes the comment, so copying starts at its
                // '/'.
                if ((left = findFormatBeforeComment(commentInfo.offsetInCssSrc - 1)) == -1) {
                    left = commentInfo.offsetInCssSrc;
                }

                sb.append(src_css, left, commentInfo.length + (commentInfo.offsetInCssSrc - left));

                commentCurr = remainComments.removeFirst();
            }
        }

        // Reached when all pending comments were written; the trailing whitespace of the last one
        // is appended here.
        if (commentCurr != null) {
            // 注释存在时，追加原CSS中注释后面的空白字符
            int right;
            if ((right = findFormatAfterComment(commentCurr.offsetInCssSrc + commentCurr.length)) != -1){
                sb.append(src_css, commentCurr.offsetInCssSrc+commentCurr.length, right-commentCurr.offsetInCssSrc-commentCurr.length+1);
            }

            return true;
        }

        return false;
    }

    /**
     * Drops pending comments whose stripped offset lies after start and at or before end, keeping
     * earlier ones. The first loop relies on remainComments being in ascending offset order, as
     * filterComments adds them. With comments at 2, 5 and 9, start 2 and end 8 remove only the one
     * at 5.
     */
    public void removeCommentsWithinOffset(int start, int end) {
        int removeBegin = 0;
        for (CommentInfo c : remainComments) {
            if (c.offset > start) {
                break;
            }

            removeBegin++;
        }

        while (removeBegin < remainComments.size()) {
            CommentInfo commentInfo = remainComments.get(removeBegin);
            if (commentInfo.offset > end) {
                break;
            }

            remainComments.remove(removeBegin);
        }
    }

    /**
     * Walks left from srcOffset over whitespace and returns the first index of that run, or -1
     * when srcOffset is negative or not whitespace.
     */
    protected int findFormatBeforeComment(int srcOffset) {
        int left = srcOffset;
        boolean hasFound = false;
        while (left >= 0 && src_css[left] > 0 && src_css[left] < 127 && Global.spacesCharMap[src_css[left]]) {
            left--;
            hasFound = true;
        }

        if (!hasFound) {
            // not found
            return -1;
        }

        return left + 1;
    }

    /**
     * Returns the index of the last whitespace character in the run starting at srcOffset, or -1
     * when there is none, including when srcOffset is past the array.
     */
    protected int findFormatAfterComment(int srcOffset) {
        // 找到注释后面的空白字符
        int right = srcOffset;
        boolean hasFound = false;
        while (right < src_css.length && src_css[right] > 0 && src_css[right] < 127 && Global.spacesCharMap[src_css[right]]) {
            right++;
            hasFound = true;
        }

        if (!hasFound) {
            // not found
            return -1;
        }

        return right -1;
    }

    public boolean isHasDeleteAscllZero() {
        return hasDeleteAscllZero;
    }

    /**
     * When true, both entry points skip the NUL replacement pass over the input.
     */
    public void setHasDeleteAscllZero(boolean hasDeleteAscllZero) {
        this.hasDeleteAscllZero = hasDeleteAscllZero;
    }
}
