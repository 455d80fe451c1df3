/*
 * Holds the CSS, JavaScript and image files collected by TaeApplicationValidator. The getters
 * return the live sets, so the validator adds to them in place, and a setter replaces a set
 * outright.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.tae.config.domain.Config;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

public class TaeApplicationValidationResultValue {

	private Set<File> csss = new HashSet<File>();

	private Set<File> jses = new HashSet<File>();

	private Set<File> imgs = new HashSet<File>();

	@Nonnull
	public Config getYamlConfig() {
		throw new UnsupportedOperationException();
	}

	@Nonnull
	public Set<File> getAllJavascriptFilesSet() {
		return this.jses;
	}

	@Nonnull
	public Set<File> getAllImagesFilesSet() {
		return this.imgs;
	}

	@Nonnull
	public Set<File> getAllCssFilesSet() {
		return this.csss;
	}

	public void setCsss(Set<File> csss) {
		this.csss = csss;
	}

	public void setJses(Set<File> jses) {
		this.jses = jses;
	}

	public void setImgs(Set<File> imgs) {
		this.imgs = imgs;
	}

}
