package com.taobao.tae.sdk.api.config;

/**
 * A site that templates may apply to: its numeric id and its name, as the configs list them under
 * site.&lt;id&gt;.
 */
public class ApplySite {
    private final int id;
    private final String name;

    public ApplySite(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return id + ":" + name;
    }
}
