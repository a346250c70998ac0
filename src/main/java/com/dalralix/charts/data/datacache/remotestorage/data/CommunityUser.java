package com.dalralix.charts.data.datacache.remotestorage.data;

import java.io.Serializable;

/**
 * The community account linked to the user's storage; an id of -1 means no account is linked.
 */
public class CommunityUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so a new instance starts at 0, not at the -1 that means no account.
     */
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
