/*
 * Tag callback with no behavior: prepare does nothing, checkTag always returns false and
 * filterChildText always returns null.
 */
package com.taobao.tae.grid.tbml;

import com.taobao.top.tbml.filter.TBMLFilter;
import com.taobao.top.tbml.tag.TagCallback;

public class ScriptTagCallback implements TagCallback {

    @Override
    public void prepare() {
        // do nothing
    }

    @Override
    public boolean checkTag(String tagName, String childrenText) {

        return false;
    }

    @Override
    public String filterChildText(TBMLFilter filter, String childrenText) {

        return null;
    }

  
}
