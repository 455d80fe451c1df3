/*
 * Models a shop page: a title, a list of layouts, and an in-memory name and template directory
 * name. createPage builds a page with one layout whose type and column names come from a
 * LayoutType, and each column starts with an empty module list. The named create methods only
 * choose the layout type. Equality and hashing look at the title and layouts alone, so pages with
 * different names but equal titles and layouts compare equal.
 */
package com.taobao.tae.sdk.api.json;

import com.google.common.collect.Lists;
import com.taobao.tae.sdk.api.enums.LayoutType;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Page {
	
	private String title;

    @JsonIgnore
	private String name;

    @JsonIgnore
	private String templateDirectoryName;

    public static final Page createDefaultPage(String title, String pageDirectoryName, String templateDirectoryName) {
        return createPage(title, pageDirectoryName, templateDirectoryName, LayoutType.M0);
    }

    public static final Page createHeaderPage(String title, String pageDirectoryName, String templateDirectoryName) {
        return createPage(title, pageDirectoryName, templateDirectoryName, LayoutType.HEAD);
    }

    public static final Page createFooterPage(String title, String pageDirectoryName, String templateDirectoryName) {
        return createPage(title, pageDirectoryName, templateDirectoryName, LayoutType.FOOT);
    }

    public static final Page createDetailPage(String title, String pageDirectoryName, String templateDirectoryName) {
        return createPage(title, pageDirectoryName, templateDirectoryName, LayoutType.S5M0);
    }

    public static final Page createPage(String title, String pageDirectoryName, String templateDirectoryName, LayoutType layoutType) {
        Page page = new Page();

        page.setTitle(title);
        page.setTemplateDirectoryName(templateDirectoryName);
        // The page directory name is stored as the page's name.
        page.setName(pageDirectoryName);

        // 增加默认布局区域。
        List<Layout> layoutsList = page.getLayouts();
        Layout layout = new Layout();
        layout.setType(layoutType.getName());
        // A layout type listing two columns yields two empty linked lists in the layout's module
        // map, keyed by those column names.
        for (String columnName : layoutType.getColumnNamesList()) {
            layout.getModules().put(columnName, Lists.<ModuleLayout>newLinkedList());
        }

        layoutsList.add(layout);
        return page;
    }

    @JsonIgnore
	public String getName() {
		return name;
	}

    public void setName(String name) {
		this.name = name;
	}

    @JsonIgnore
	public String getTemplateDirectoryName() {
		return templateDirectoryName;
	}

    public void setTemplateDirectoryName(String templateDirectoryName) {
		this.templateDirectoryName = templateDirectoryName;
	}
	private List<Layout> layouts = Lists.newLinkedList();
	public String getTitle() {
		return title;
	}

    public void setTitle(String title) {
		this.title = title;
	}

    public List<Layout> getLayouts() {
        if (this.layouts == null) {
            this.layouts = Lists.newLinkedList();
        }
        return layouts;
    }

    /**
     * Copies the elements into the existing list instead of keeping the caller's list. Passing
     * null throws NullPointerException. Passing the list returned by getLayouts empties it,
     * because the list is cleared before the copy.
     */
    public void setLayouts(List<Layout> layouts) {
        this.layouts.clear();
        this.layouts.addAll(layouts);
    }

	/**
	 * Returns this, so calls chain, as in page.addLayout(a).addLayout(b).
	 */
	public Page addLayout(Layout layout) {
		layouts.add(layout);
        return this;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
        if (!(obj instanceof Page)) return false;

        Page page = (Page) obj;

        // List equality compares the layouts pairwise in order, using each element's equals.
        if (layouts != null ? !layouts.equals(page.layouts) : page.layouts != null) return false;
        if (title != null ? !title.equals(page.title) : page.title != null) return false;

        return true;
	}

	@Override
	public int hashCode() {
		// Mixes title and then layouts with the multiplier 31, the same fields that equals
		// compares.
		int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (layouts != null ? layouts.hashCode() : 0);
        
        return result;
	}
}
