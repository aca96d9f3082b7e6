/*
 * Holds one filter's metadata and its list of FilterParam layers as filled by Gson, with path the
 * one field meant to be set afterwards. getIntensity reads the first layer's opacity. copy gives a
 * duplicate whose layer objects are new, so changing opacity on the copy leaves this item's layers
 * alone.
 */
package com.velvoro.filter.soda.model.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * One filter as read by Gson from assets/json/<Name>Filter.json: its names, thumbnail, type and
 * the layers of its blend graph.
 */
public class FilterItem {

    public enum Type {
        Original, Sky, Tint;

        public boolean isOriginal() {
            return this == Original;
        }

        /**
         * The type under which the photo stands as it is, with no edit to save before sharing.
         */
        public boolean isActive() {
            return this == Original;
        }
    }

    private String name;
    private String nickName;
    private String label;
    private String fileName;
    private String path;
    private Type type;
    /**
     * Starts empty so an item read without a params key counts as having no layers, which
     * getIntensity turns into full intensity.
     */
    private List<FilterParam> params = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getLabel() {
        return label;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Type getType() {
        return type;
    }

    public List<FilterParam> getParams() {
        return params;
    }

    /**
     * The intensity is the opacity of the first layer, 0..1; a filter without layers is whole.
     */
    public float getIntensity() {
        // Example: layers with opacities 0.6 and 0.3 give 0.6, and an item with no layers gives 1.
        return params.isEmpty() ? 1f : params.get(0).getOpacity();
    }

    /**
     * A copy whose layers can change opacity without touching this item.
     */
    public FilterItem copy() {
        FilterItem copy = new FilterItem();
        copy.name = name;
        copy.nickName = nickName;
        copy.label = label;
        copy.fileName = fileName;
        copy.path = path;
        copy.type = type;
        // A fresh list of per-layer copies, so the copy's list and layers are separate objects
        // from this item's.
        copy.params = new ArrayList<>();
        for (FilterParam param : params) {
            copy.params.add(param.copy());
        }
        return copy;
    }
}
