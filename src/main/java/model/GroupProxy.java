package model;

import app.anim.layer.Content;
import com.airbnb.lottie.LottieDrawable;
import layers.Layer;

/** A model part that turns into drawable content of a layer. */
public interface GroupProxy {
    Content toContent(LottieDrawable drawable, Layer layer);
}
