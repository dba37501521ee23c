package de.valvidex.sdk.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The notice of the waiting list that tells the user they will be notified when it is their turn. */
class WaitingListNotification(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
