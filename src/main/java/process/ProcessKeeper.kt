package process

import app.analytics.AnalyticsCallback

/** Keeps the analytics callback of one session process. */
class ProcessKeeper(val analyticsCallback: AnalyticsCallback?)
