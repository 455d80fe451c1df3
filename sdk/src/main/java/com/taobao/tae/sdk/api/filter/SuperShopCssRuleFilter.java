/*
 * Writes one filtered CSS rule. Selector groups holding a single selector that the config loader
 * allows are set aside. The first rule uses the remaining selectors and every attribute. A second
 * rule follows with the set-aside selectors and only the attributes the loader allows. Line breaks
 * and indentation appear only when formatting is on and style filtering is off.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.top.tbml.css.filter.CssAttribute;
import com.taobao.top.tbml.css.filter.CssRuleFilter;
import com.taobao.top.tbml.css.filter.SelectorManager;

import java.util.ArrayList;
import java.util.List;

public class SuperShopCssRuleFilter implements CssRuleFilter {
	private static final String SPACE = "   ";
	private CssConfigLoader cssConfigLoader = CssConfigLoader.getInstance();

	@Override
	public void applyFilter(SelectorManager sm, List<CssAttribute> attrs, StringBuilder sbFiltered) {
		boolean isFilterStyle = sm.getCssFilter().isFilterStyle();
		boolean isFormat = sm.getCssFilter().getConfig().isFormat();

		List<String> notAddPrefixSelectors = new ArrayList<String>();
		ArrayList<ArrayList<String>> sels = sm.getSelectors();
		for(ArrayList<String> tmpSels : sels){
			// Only a group of exactly one selector qualifies. Its element is removed in place, so
			// the group stays in the list but is empty when applyRule renders sm.
			if(tmpSels.size() == 1 && cssConfigLoader.isAllowedSelector(tmpSels.get(0))){
				notAddPrefixSelectors.add(tmpSels.get(0));
				tmpSels.remove(0);
			}
		}
		
		if(notAddPrefixSelectors.isEmpty()){
			applyRule(sm, attrs, sbFiltered, isFormat, isFilterStyle);
			return;
		}
		
		// The remaining selectors are written first, then the set-aside rule is appended after
		// them.
		applyRule(sm, attrs, sbFiltered,isFormat,isFilterStyle);
		if(isFormat && !isFilterStyle){
			sbFiltered.append('\n');
		}
		
		// Set-aside selectors are joined by commas, so body and html give "body,html{".
		for(int i = 0; i < notAddPrefixSelectors.size(); i++){
			String selector = notAddPrefixSelectors.get(i);
			if(i > 0){
				sbFiltered.append(',');
			}
			
			sbFiltered.append(selector);
		}
		
		sbFiltered.append("{");
		if(isFormat && !isFilterStyle){
			sbFiltered.append('\n');
		}
		
		// Attributes rejected by the loader are dropped here, although applyRule above wrote them.
		// In formatted mode, a newline follows each kept attribute unless it sits at the last
		// index of attrs.
		for (int i = 0; i < attrs.size(); i++) {
			CssAttribute attr = attrs.get(i);
			if(cssConfigLoader.isAllowedAttributes(attr.getName())){
				if(isFormat && !isFilterStyle){
					sbFiltered.append(SPACE);
					attr.toStringBuilder(sbFiltered).append(';');
					if (i < attrs.size() - 1) {
						sbFiltered.append('\n');
					}
				}
				else{
					attr.toStringBuilder(sbFiltered).append(';');
				}
			}
		}
		if(isFormat && !isFilterStyle){
			sbFiltered.append('\n');
		}

		sbFiltered.append("}");
	}
	
	/**
	 * Writes sm's selectors and all attributes as one rule. Comments found before each attribute's
	 * name offset are inserted, and, when a left brace position above zero is recorded, comments
	 * before the closing brace too. If sbFiltered is still empty after the selectors are appended,
	 * no braces are written.
	 */
	private void applyRule(SelectorManager sm, List<CssAttribute> attrs, StringBuilder sbFiltered, boolean isFormat, boolean isFilterStyle){
		sbFiltered.append(sm.toStringBuilder());

		if (sbFiltered.length() == 0) {
			return;
		}

		sbFiltered.append("{");
		for (int i = 0; i < attrs.size(); i++) {
			CssAttribute attr = attrs.get(i);
			boolean hasCommentBefore = sm
					.getCssFilter()
					.appendLatestCommentsBeforeOffset(attr.getNameOffset(),
							sbFiltered);
			
			// A newline is added only where no comment was inserted.
			if (!hasCommentBefore && isFormat && !isFilterStyle) {
				sbFiltered.append("\n");
			}
			attr.toStringBuilder(sbFiltered).append(";");
		}
		if (sm.getCurrSelectorLeftParenthesis() > 0) {
			boolean hasComment = sm.getCssFilter().appendLatestCommentsBeforeOffset(sm.getCurrSelectorRightParenthesis(), sbFiltered);
			if(!hasComment && isFormat && !isFilterStyle){
				sbFiltered.append('\n');
			}
			
		}
		sbFiltered.append("}");
	}
}
