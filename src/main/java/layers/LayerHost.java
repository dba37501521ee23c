package layers;

import animation.BaseKeyframeAnimation;

/** What holds a layer's animations and moves them along with the composition's progress. */
public interface LayerHost {
    void addAnimation(BaseKeyframeAnimation animation);

    void removeAnimation(BaseKeyframeAnimation animation);
}
