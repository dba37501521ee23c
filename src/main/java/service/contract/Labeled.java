package service.contract;

import base.Identifiable;

/**
 * An interface for objects that have a label.
 */
public interface Labeled extends Identifiable {

    /**
     * @return the label
     */
    String getLabel();

}
