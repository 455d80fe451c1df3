/*
 * A site-level navigator that pairs a CSS string with one ordered list of items typed as
 * CategoryAndPageCommon, so page and category entries can share that list. Items start empty and
 * are appended one at a time or in bulk. equals and hashCode depend only on the item list, and
 * Jackson omits null fields.
 */
package com.taobao.tae.domain;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SiteNavigator implements Serializable {
    private String                        css;
    private List<CategoryAndPageCommon> navigatorItems = Lists.newArrayList ();

    public List<CategoryAndPageCommon> getNavigatorItems () {
        return navigatorItems;
    }

    public void setNavigatorItems ( List<CategoryAndPageCommon> navigatorItems ) {
        this.navigatorItems = navigatorItems;
    }

    /**
     * The wildcard lets a list of any subclass, such as List<PageNavigator>, be appended in order
     * without first copying it into a List<CategoryAndPageCommon>. A null argument makes addAll
     * throw NullPointerException.
     */
    public void addNavigatorItems ( List<? extends CategoryAndPageCommon> navigatorItems ) {
        this.navigatorItems.addAll ( navigatorItems );
    }

    public void addNavigatorItem ( CategoryAndPageCommon navigatorItem ) {
        navigatorItems.add ( navigatorItem );
    }

    public String getCss () {
        return css;
    }

    public void setCss ( String css ) {
        this.css = css;
    }

    @Override
    public String toString () {
        return "SiteNavigator{" +
                "css='" + css + '\'' +
                ", navigatorItems=" + navigatorItems +
                '}';
    }

    @Override
    public boolean equals ( Object o ) {
        if ( this == o )
            return true;
        if ( o == null || getClass () != o.getClass () )
            return false;
        SiteNavigator that = (SiteNavigator) o;
        // List equality defers to each element's equals, so for PageNavigator entries only pageId
        // and name matter.
        return Objects.equal ( getNavigatorItems (), that.getNavigatorItems () );
    }

    @Override
    public int hashCode () {
        return getNavigatorItems ().hashCode ();
    }
}
