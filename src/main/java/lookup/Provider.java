/*
 * Factory interface that builds a Component from the given component settings.
 */
package lookup;

import settings.ComponentSettings;

public interface Provider {
    Component create(ComponentSettings settings);
}
