/*
 * Wraps a shape group's opacity, stroke and fill as three keyframe animations, each created from
 * the model and registered with the host so the host drives them. The object subscribes itself to
 * all three, and a value change on any of them is relayed to every listener added through
 * addListener, in the order they were added. Getters expose the animations and the model's merge
 * mode and hidden flag, all fixed at construction.
 */
package app.anim.layer;

import java.util.ArrayList;
import java.util.List;

import animation.BaseKeyframeAnimation;
import model.ShapeGroupModel;
import model.ShapeGroupModel.MergeMode;
import layers.LayerHost;

public class ShapeContent implements Content, BaseKeyframeAnimation.AnimationListener {
    private final String name;
    private final boolean hidden;
    private final BaseKeyframeAnimation opacityAnimation;
    private final BaseKeyframeAnimation strokeAnimation;
    private final BaseKeyframeAnimation fillAnimation;
    /**
     * Raw list; each entry is cast back to AnimationListener when relayed, so only listeners added
     * through addListener belong here.
     */
    private final List listeners = new ArrayList<>();
    private final MergeMode mergeMode;

    public ShapeContent(LayerHost drawable, ShapeGroupModel shape) {
        this.name = shape.getName();
        this.hidden = shape.isHidden();
        this.mergeMode = shape.getMergeMode();
        this.opacityAnimation = shape.getOpacity().createAnimation();
        this.strokeAnimation = shape.getStroke().createAnimation();
        this.fillAnimation = shape.getFill().createAnimation();
        drawable.addAnimation(opacityAnimation);
        drawable.addAnimation(strokeAnimation);
        drawable.addAnimation(fillAnimation);
        opacityAnimation.addUpdateListener(this);
        strokeAnimation.addUpdateListener(this);
        fillAnimation.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        // The size is read on every pass, so a listener appended during the relay is also called
        // in the same pass.
        for (int i = 0; i < listeners.size(); i++) {
            ((BaseKeyframeAnimation.AnimationListener)listeners.get(i)).onValueChanged();
        }
    }

    @Override
    public void processContents(List contentsBefore, List contentsAfter) {

    }

    void addListener(BaseKeyframeAnimation.AnimationListener listener) {
        listeners.add(listener);
    }

    
    public BaseKeyframeAnimation getStrokeAnimation() {
        return this.strokeAnimation;
    }

    
    public BaseKeyframeAnimation getFillAnimation() {
        return fillAnimation;
    }

    
    public BaseKeyframeAnimation getOpacityAnimation() {
        return opacityAnimation;
    }

    MergeMode getMergeMode() {
        return mergeMode;
    }

    public boolean isHidden() {
        return hidden;
    }
}
