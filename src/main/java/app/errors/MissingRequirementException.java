/*
 * Signals that an operation cannot proceed because a Requirement is absent, and builds its message
 * from that requirement on demand.
 */
package app.errors;

import secondIcon.Requirement;

public final class MissingRequirementException extends UnsupportedOperationException {
    private final Requirement requirement;

    public MissingRequirementException(Requirement requirement) {
        this.requirement = requirement;
    }

    @Override
    public final String getMessage() {
        // String.valueOf turns a null requirement into the text "null" rather than throwing.
        final String requirementName = String.valueOf(requirement), message = "Missing " + requirementName;
        return message;
    }
}
