/*
 * Finds the concrete classes marked with @OpenService in a configured set of packages. scan walks
 * each package with this class's loader through a filter chain that holds one filter. That filter
 * accepts only non-abstract, annotated classes.
 */
package com.taobao.tae.sdk.service.annotation;

import com.google.common.collect.Sets;
import com.taobao.commons.util.filter.AndConditionMultiFilter;
import com.taobao.commons.util.filter.ConditionMultiFilter;
import com.taobao.commons.util.filter.Filter;
import com.taobao.commons.util.scanner.DefaultClassScanner;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import javassist.Modifier;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenServiceAnnotatedClassScanner {

	private final DefaultClassScanner classScanner = new DefaultClassScanner();

	private final ConditionMultiFilter<Class<?>> openServiceClassMultiFilter = new AndConditionMultiFilter<Class<?>>();

	private final OpenServiceAnnotatedFilter openServiceAnnotatedFilter = new OpenServiceAnnotatedFilter();

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Null means no packages, so scan returns an empty set.
	 */
	private Set<String> includedPackages;

	public OpenServiceAnnotatedClassScanner() {
		this.openServiceClassMultiFilter.addFilters(openServiceAnnotatedFilter);
	}

    /**
     * Passed unchanged as the last argument of every package scan.
     */
    private boolean requiredLoad = false;

    public void setRequiredLoad(boolean requiredLoad) {
        this.requiredLoad = requiredLoad;
    }

    public boolean isRequiredLoad() {
        return requiredLoad;
    }


    @Nonnull
	public Set<String> getIncludedPackages() {
		if (this.includedPackages == null) {
			return Collections.emptySet();
		}
		return includedPackages;
	}

	public void setIncludedPackages(Set<String> includedPackages) {
		this.includedPackages = includedPackages;
	}

	private static class OpenServiceAnnotatedFilter implements
			Filter<Class<?>> {

		public boolean accept(Class<?> cla) {

			// Interfaces also carry the abstract modifier, so they are rejected along with
			// abstract classes.
			boolean accept = !Modifier.isAbstract(cla.getModifiers())
					&& cla.isAnnotationPresent(OpenService.class);

			return accept;
		}

	}

	public Set<Class<?>> scan() {
		ClassLoader classLoader = getClass().getClassLoader();
		Set<Class<?>> classesSet = Sets.newLinkedHashSet();
		
		for(String includedPackage : this.getIncludedPackages()) {
			try {
				Set<Class<?>> openServiceAnnotatedClassesSet = classScanner.scan(classLoader, includedPackage, true, this.openServiceClassMultiFilter, this.requiredLoad);
				classesSet.addAll(openServiceAnnotatedClassesSet);
			}catch (IOException e) {
				if(logger.isErrorEnabled()) {
					String message = "";
					logger.error(message, e);
				}
			}
		}
		
		// The linked set drops classes found under overlapping packages and keeps first-found
		// order.
		return Collections.unmodifiableSet(classesSet);
	}

}
