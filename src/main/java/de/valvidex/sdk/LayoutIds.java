/*
 * Gathers the ids of the layout resources for the SDK's screens, list rows and panels, with each
 * field copying one R.layout id. No two fields share a layout. The ints suit any call that takes a
 * layout resource id, such as setContentView or LayoutInflater.inflate.
 */
package de.valvidex.sdk;

import de.valvidex.R;

/**
 * Layout ids of the SDK screens, rows and panels.
 */
public final class LayoutIds {
    /**
     * Most fields are camel-case forms of their resource names, but bottom_sheet_info and
     * fragment_pin_entry keep the resource name as it stands.
     */
    public static final int bottom_sheet_info = R.layout.bottom_sheet_info;
    public static final int buttonPanel = R.layout.button_panel;
    public static final int cameraOverlay = R.layout.camera_overlay;
    public static final int chatMessageOther = R.layout.chat_message_other;
    public static final int chatMessageOwn = R.layout.chat_message_own;
    public static final int countryItem = R.layout.country_item;
    public static final int documentItem = R.layout.document_item;
    public static final int eidTypeLayout = R.layout.eid_type_layout;
    public static final int fragment_pin_entry = R.layout.fragment_pin_entry;
    public static final int languageItem = R.layout.language_item;
    public static final int linkRow = R.layout.link_row;
    public static final int listItem = R.layout.list_item;
    public static final int pdfViewer = R.layout.pdf_viewer;
    public static final int progressDetail = R.layout.progress_detail;
    public static final int progressText = R.layout.progress_text;
    public static final int reroutingSheet = R.layout.rerouting_sheet;
    public static final int screenLayout = R.layout.screen_layout;
    public static final int suggestionItem = R.layout.suggestion_item;
    public static final int videoLiveStream = R.layout.video_live_stream;
    /**
     * waitingList, waitingListLayout and waitingScreen are three separate layouts despite their
     * similar names.
     */
    public static final int waitingList = R.layout.waiting_list;
    public static final int waitingListLayout = R.layout.waiting_list_layout;
    public static final int waitingScreen = R.layout.waiting_screen;
    public static final int esignForwarding = R.layout.esign_forwarding;
    public static final int textPanel = R.layout.text_panel;
    public static final int webViewPanel = R.layout.web_view_panel;
    public static final int contractView = R.layout.contract_view;
    public static final int sdkFrame = R.layout.sdk_frame;

    /**
     * Private, so the class serves only its static ids.
     */
    private LayoutIds() {
    }
}
