/*
 * Holds a navigator's CSS string and an ordered list of item categories, and Jackson omits null
 * fields when serializing it. The category list starts empty; addCategory appends to it and
 * setCategories replaces it. equals and hashCode look only at the categories, so two navigators
 * with different CSS but equal categories compare equal.
 */
package com.taobao.tae.domain;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CategoryNavigator implements Serializable {
    private String             css;
    private List<ItemCategory> categories = Lists.newArrayList ();

    public CategoryNavigator () {

    }

    public String getCss () {
        return css;
    }

    public void setCss ( String css ) {
        this.css = css;
    }

    public List<ItemCategory> getCategories () {
        return categories;
    }

    public void setCategories ( List<ItemCategory> categories ) {
        this.categories = categories;
    }

    public void addCategory ( ItemCategory itemCategory ) {
        categories.add ( itemCategory );
    }

    @Override
    public String toString () {
        return "CategoryNavigator{" +
                "css='" + css + '\'' +
                ", categories=" + categories +
                '}';
    }

    @Override
    public boolean equals ( Object o ) {
        if ( o == null || getClass () != o.getClass () )
            return false;
        CategoryNavigator that = (CategoryNavigator) o;
        return Objects.equal ( getCategories (), that.getCategories () );
    }

    @Override
    public int hashCode () {
        // Throws NullPointerException if setCategories was given null, whereas equals tolerates
        // null lists through Objects.equal.
        return getCategories ().hashCode ();
    }
}
