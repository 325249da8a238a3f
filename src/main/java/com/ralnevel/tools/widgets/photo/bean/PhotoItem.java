package com.ralnevel.tools.widgets.photo.bean;

/** A picture file and the form field name it is uploaded under. */
public class PhotoItem {
    private final String path;
    private final String name;

    public PhotoItem(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
