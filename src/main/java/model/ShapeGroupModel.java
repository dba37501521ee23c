/*
 * Holds a shape group's settings in final fields. The constructor sets them once, and one getter
 * reads each back. Nothing is checked, so a null mode or null keyframes pass straight through.
 */
package model;

import animation.keyframes.Keyframes;

/** A group of shapes of a layer: its name, visibility, merge mode and animated opacity, stroke and fill. */
public class ShapeGroupModel {

    /**
     * Five merge modes; this model only stores the chosen one and applies none of them.
     */
    public enum MergeMode {MERGE, ADD, SUBTRACT, INTERSECT, EXCLUDE_INTERSECTIONS}

    private final String name;
    private final boolean hidden;
    private final MergeMode mergeMode;
    private final Keyframes opacity;
    private final Keyframes stroke;
    private final Keyframes fill;

    public ShapeGroupModel(String name, boolean hidden, MergeMode mergeMode, Keyframes opacity, Keyframes stroke, Keyframes fill) {
        this.name = name;
        this.hidden = hidden;
        this.mergeMode = mergeMode;
        this.opacity = opacity;
        this.stroke = stroke;
        this.fill = fill;
    }

    public String getName() {
        return name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public MergeMode getMergeMode() {
        return mergeMode;
    }

    public Keyframes getOpacity() {
        return opacity;
    }

    public Keyframes getStroke() {
        return stroke;
    }

    public Keyframes getFill() {
        return fill;
    }
}
