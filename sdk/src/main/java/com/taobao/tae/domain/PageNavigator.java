/*
 * A navigation entry for a page that adds page type, position and a must-have flag to the
 * inherited fields. Jackson ignores selected, name, id, pageType and mustHave, so those properties
 * are neither written to nor read from JSON. Identity rests on pageId and name alone, so position
 * and the other fields never affect equality or hashing.
 */
package com.taobao.tae.domain;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties({"selected", "name", "id", "pageType", "mustHave"})
public class PageNavigator extends CategoryAndPageCommon {
    private Integer pageType;
    private Integer position;
    private Boolean mustHave;

    public Integer getPageType() {
        return pageType;
    }

    public void setPageType(Integer pageType) {
        this.pageType = pageType;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Boolean getMustHave() {
        return mustHave;
    }

    public void setMustHave(Boolean mustHave) {
        this.mustHave = mustHave;
    }


    @Override
    public String toString() {
        // Prints pageId, name, selected, position and mustHave, but not pageType.
        return MoreObjects.toStringHelper(this)
                .add("pageId", pageId)
                .add("name", name)
                .add("selected", selected)
                .add("position", position)
                .add("mustHave", mustHave)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        // An instanceof check lets a subclass instance equal a PageNavigator with the same pageId
        // and name, unlike the getClass checks in the sibling navigator classes.
        if (o instanceof PageNavigator) {
            PageNavigator that = (PageNavigator) o;
            return Objects.equal(this.pageId, that.pageId) &&
                    Objects.equal(this.name, that.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(pageId, name);
    }


}
