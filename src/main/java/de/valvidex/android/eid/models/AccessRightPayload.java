/*
 * Holds three string lists for effective, optional and required access rights; only effective and
 * required have getters, but toString prints all three.
 */
package de.valvidex.android.eid.models;

import java.util.List;

public final class AccessRightPayload {
    /**
     * Nothing in this class assigns the three lists, so on a new instance the getters return null
     * and toString prints null for each.
     */
    private List<String> effective;
    private List<String> optional;
    private List<String> required;

    public final List getEffective() {
        return effective;
    }

    public final List getRequired() {
        return required;
    }

    public String toString() {
        List effective = this.effective;
        List optional = this.optional;
        List required = this.required;
        return "AccessRightPayload(effective=" + effective + ", optional=" + optional + ", required=" + required + ")";
    }
}
