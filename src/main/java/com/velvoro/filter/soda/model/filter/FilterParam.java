/*
 * Describes one node of a filter's layer graph, filled by Gson. Its operation type picks how the
 * layer is applied, its inputs point to the picture or to other layers by id, and opacity is the
 * one value with a setter. FilterItem.copy duplicates layers through copy.
 */
package com.velvoro.filter.soda.model.filter;

import java.util.List;

/**
 * One layer of a filter's blend graph. Ids are 1-based and equal to the layer's index + 1; an input
 * of 0 is the picture being filtered, n >= 2 the output of layer n.
 */
public class FilterParam {

    public enum OperationType {
        Blend, MixBlend, Filter, Sky, Image;

        public boolean isImageLayer() {
            return this == Image;
        }

        public boolean isMixBlend() {
            return this == MixBlend;
        }

        public boolean isSkyMask() {
            return this == Sky;
        }

        /**
         * True for Filter, not for Sky; isSkyMask is the predicate that matches Sky.
         */
        public boolean isSkyArea() {
            return this == Filter;
        }
    }

    public enum MixType {
        Sky, Image, Normal
    }

    private int id;
    private String name;
    private OperationType operationType;
    private MixType mixType;
    private List<Integer> inputs;
    private float opacity;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public MixType getMixType() {
        return mixType;
    }

    public List<Integer> getInputs() {
        return inputs;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    FilterParam copy() {
        FilterParam copy = new FilterParam();
        copy.id = id;
        copy.name = name;
        copy.operationType = operationType;
        copy.mixType = mixType;
        // The inputs list object is shared with the original, so a change to its contents shows in
        // both; opacity is copied by value and can diverge.
        copy.inputs = inputs;
        copy.opacity = opacity;
        return copy;
    }
}
