/*
 * Immutable pair of a numeric id and a display name, Serializable so it can be put into a Bundle.
 */
package com.renbelia.newsapp.data;

import java.io.Serializable;

public class ContentType implements Serializable {
    private int id;
    private String name;

    public ContentType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
