/*
 * A serializable holder for a link's numeric id, display name and target URL, with plain accessors
 * and no validation. The fixed serialVersionUID keeps serialized instances readable across
 * recompiles while the fields stay the same.
 */
package com.taobao.tae.domain;

import java.io.Serializable;

public class SelfLink implements Serializable {
    private static final long serialVersionUID = 3320539610541679140L;
    private long              linkId;
    private String            name;
    private String            linkUrl;

    public void setLinkId ( long linkId ) {
        this.linkId = linkId;
    }

    public long getLinkId () {

        return linkId;
    }

    public void setName ( String name ) {
        this.name = name;
    }

    public String getName () {

        return name;
    }

    public String getLinkUrl () {
        return linkUrl;
    }

    public void setLinkUrl ( String linkUrl ) {
        this.linkUrl = linkUrl;
    }
}
