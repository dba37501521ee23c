package de.valvidex.sdk.Activities;

import base.BaseActivity;

/**
 * The screen that follows a finished call with the agent. The video activity only tells it apart
 * from itself (no waiting-list or feedback views are shown over it); no flow of this app opens it.
 */
public class Activities_AgentFeedbackActivity extends BaseActivity {
}
