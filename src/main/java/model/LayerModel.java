/*
 * Holds one layer's settings in final fields. The constructor sets each field once, and each has
 * one getter; the class has no logic of its own.
 */
package model;

import animation.keyframes.AnimatableTransform;
import animation.keyframes.ColorKeyframes;
import animation.keyframes.Keyframes;

/**
 * A solid layer of a composition: its transform, effects, size, matte, the part of the timeline it
 * shows in (in and out progress), its time stretch and its animated colour.
 */
public class LayerModel {

    private final String name;
    private final boolean hidden;
    private final AnimatableTransform transform;
    private final Keyframes effects;
    private final float width;
    private final float height;
    private final String matte;
    /**
     * The constructor stores the caller's array as it is, and getInOut hands out that same array,
     * so a write through either reference shows in the model.
     */
    private final float[] inOut;
    private final float timeStretch;
    private final ColorKeyframes color;

    /**
     * Takes the values in the order the fields are declared and checks none of them. Null
     * references, zero or negative sizes and any stretch value are stored exactly as given.
     */
    public LayerModel(String name, boolean hidden, AnimatableTransform transform, Keyframes effects, float width,
                      float height, String matte, float[] inOut, float timeStretch, ColorKeyframes color) {
        this.name = name;
        this.hidden = hidden;
        this.transform = transform;
        this.effects = effects;
        this.width = width;
        this.height = height;
        this.matte = matte;
        this.inOut = inOut;
        this.timeStretch = timeStretch;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public AnimatableTransform getTransform() {
        return transform;
    }

    public Keyframes getEffects() {
        return effects;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getMatte() {
        return matte;
    }

    /**
     * Returns the stored array itself, not a copy, unlike the scalar getters.
     */
    public float[] getInOut() {
        return inOut;
    }

    public float getTimeStretch() {
        return timeStretch;
    }

    public ColorKeyframes getColor() {
        return color;
    }
}
