package de.valvidex.android.eid;

/**
 * The document types that the eID flow offers, in the order of the document-type screen: German ID
 * card, German residence permit, EU citizen card. The data is the value that the choice writes to
 * EidState.documentType.
 */
public final class Documents {
    public static final Documents[] ENTRIES = {
            new Documents("GERMAN"),
            new Documents("GERMAN"),
            new Documents("EU"),
    };

    private final String data;

    private Documents(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
