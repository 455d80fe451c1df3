/* Stand-in for the TBML HTML/CSS filter library (outside code that no registry serves): the CSS part of a filter configuration. */
package com.taobao.top.tbml.css.config;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.taobao.top.tbml.css.filter.CssRuleFilter;
import com.taobao.top.tbml.css.filter.CssAttribute;
import com.taobao.top.tbml.css.filter.SelectorManager;
import com.taobao.top.tbml.css.value.CssValue;

public class CssConfig {

	/** The at-rules of one kind that a configuration allows. */
	public static class CommandConfig {
		private final Set<String> commands;

		public CommandConfig(Set<String> commands) {
			this.commands = commands;
		}

		public boolean isCommand(String command) {
			return commands.contains(command);
		}
	}

	/** The rule filter of a configuration that names none: it adds nothing to a filter's own output. */
	private static final CssRuleFilter NO_EXTRA_OUTPUT = new CssRuleFilter() {
		@Override
		public void applyFilter(SelectorManager selectorManager, List<CssAttribute> attributes, StringBuilder builder) {
		}
	};

	private final String id;
	private final Map<String, CssValue> properties;
	private final Pattern selectorPattern;
	private final CommandConfig blockCommandConfig;
	private final CommandConfig statementCommandConfig;
	private final boolean format;
	private final boolean keepComments;
	private final CssRuleFilter cssRuleFilter;

	/** Allows nothing. */
	public CssConfig() {
		this(null, Collections.<String, CssValue> emptyMap(), Pattern.compile("[^{};]+"), Collections.<String> emptySet(),
				Collections.<String> emptySet(), false, false, null);
	}

	public CssConfig(String id, Map<String, CssValue> properties, Pattern selectorPattern, Set<String> blockCommands,
			Set<String> statementCommands, boolean format, boolean keepComments, String ruleFilterClassName) {
		this.id = id;
		this.properties = properties;
		this.selectorPattern = selectorPattern;
		this.blockCommandConfig = new CommandConfig(blockCommands);
		this.statementCommandConfig = new CommandConfig(statementCommands);
		this.format = format;
		this.keepComments = keepComments;
		try {
			this.cssRuleFilter = ruleFilterClassName == null ? NO_EXTRA_OUTPUT
					: (CssRuleFilter) Class.forName(ruleFilterClassName).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Can't make the CSS rule filter " + ruleFilterClassName, e);
		}
	}

	public String getId() {
		return id;
	}

	/** The value filter of an allowed property, or null for a property that is not allowed. */
	public CssValue getAttributeFilter(String propertyName) {
		return properties.get(propertyName.toLowerCase());
	}

	public boolean isValidSelector(String selector) {
		return selectorPattern.matcher(selector.trim()).matches();
	}

	public CommandConfig getBlockCommandConfig() {
		return blockCommandConfig;
	}

	public CommandConfig getStatementCommandConfig() {
		return statementCommandConfig;
	}

	public boolean isFormat() {
		return format;
	}

	public boolean isKeepComments() {
		return keepComments;
	}

	public CssRuleFilter getCssRuleFilter() {
		return cssRuleFilter;
	}
}
