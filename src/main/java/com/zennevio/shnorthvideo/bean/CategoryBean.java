package com.zennevio.shnorthvideo.bean;

import java.io.Serializable;

/**
 * A category with an id and a name. It is Serializable, so it can go into an Intent extra or a
 * Bundle.
 */
public class CategoryBean implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
