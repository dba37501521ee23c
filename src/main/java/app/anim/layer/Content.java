package app.anim.layer;

import java.util.List;

/** A drawable part of a layer, told which contents come before and after it. */
public interface Content {
    void processContents(List contentsBefore, List contentsAfter);
}
