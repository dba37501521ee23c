/*
 * Callbacks for asking the user for one more personal field and for reporting how many tries
 * remain.
 */
package app.callbacks;

public interface AccessRightsListener {
    void requestField(AdditionalField missingField);

    void onRemainingTries(int numberOfTriesLeft);
}
