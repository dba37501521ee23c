package fm.liveswitch;

import java.util.ArrayList;
import java.util.List;

/**
* Class responsible for monitoring a given type of data and maintaining a rolling window to calculate its trending and stabilization. This provides the ability to subscribe
*            to stability change events
*/
class MetricMonitor
{
	/**
	 * These defaults are shared by every instance and can be changed at any time through the
	 * static setters.
	 */
	private static int __defaultMinimumSamplesForThresholdDetection = 30;
	private static int __defaultMinimumThreshold = 200;
	private static int __defaultStabilizationIntervalCheckMilliseconds = 30000;
	private static float __defaultTrendThreshold = .2f;
	private static int __defaultWindowSize = 120;
	private static ILog __log = Log.getLogger(MetricMonitor.class);
	/**
	* Minimum samples to accumulate before beginning to calculate thresholds and trends
	*/
	private int _minimumSamplesForThresholdDetection;
	/**
	* Minimum threshold to use for determining if stable
	*/
	private int _minimumThreshold;
	private RollingWindow _rollingWindow;
	/**
	* The interval to continuously check for stability if currently unstable
	*/
	private int _stabilizationCheckIntervalMs;
	private MetricMonitorState _state;
	/**
	* A trend threshold less than 0 indicates a downward trend. Anything greater than 0 
	*            indicates upward. Threshold values exceeding this value will be considered unstable as trending upward towards the threshold
	*/
	private float _trendThreshold;
	/**
	* Dispatched when the monitor detects a state change for a monitored
	*            counter.
	*/
	private List<IAction1<MetricMonitorStateChangeEventArgs>> __onStateChange = new ArrayList<IAction1<MetricMonitorStateChangeEventArgs>>();
	private IAction1<MetricMonitorStateChangeEventArgs> _onStateChange = null;
	/**
	* Number of recent unstable events, capped at 5 and gradually reduced while stability is maintained.
	*            Used in determining how many stability checks should be performed before being considered stable
	*/
	private int __numberOfUnstableEvents = 0;
	/**
	* Number of successful stabilization checks since last resetting. Compared against
	*            __numberOfUnstableEvents before moving back to stable
	*/
	private int __numberOfStabilizationAttempts = 0;
	/**
	* The timestamp to determine the next stabilization check against.
	*            When checking stabilization if the current time exceeds this value, the recalculation will be performed
	*/
	private long __nextStabilizationCheckMs = -1;
	private String __connectionId;
	public MetricMonitor(String connectionId)
	{
		// The static defaults are read here, so changing them later only affects monitors created
		// after the change.
		this(connectionId, getDefaultWindowSize(), getDefaultMinimumSamplesForThresholdDetection(), getDefaultMinimumThreshold(), getDefaultTrendThreshold(), getDefaultStabilizationIntervalCheckMilliseconds());
	}

	public MetricMonitor(String connectionId, int windowSize, int minimumSamplesForThresholdDetection, int minimumThreshold, float trendThreshold, int stabilizationIntervalCheckMs)
	{
		__connectionId = connectionId;
		setRollingWindow(new RollingWindow(windowSize));
		setMinimumSamplesForThresholdDetection(minimumSamplesForThresholdDetection);
		setMinimumThreshold(minimumThreshold);
		setTrendThreshold(trendThreshold);
		setStabilizationCheckIntervalMs(stabilizationIntervalCheckMs);
		// The monitor starts stable. The state is set directly, so no state change event is
		// raised.
		setState(MetricMonitorState.Stable);
		__log.debug(connectionId, fm.liveswitch.StringExtensions.format("Metric Monitor initialized with values Window Size: {0}, Min Samples: {1}, Min Threshold: {2}, Trend Threshold: {3}, Stability Check Interval (ms): {4}", fm.liveswitch.IntegerExtensions.toString(windowSize), fm.liveswitch.IntegerExtensions.toString(getMinimumSamplesForThresholdDetection()), fm.liveswitch.IntegerExtensions.toString(getMinimumThreshold()), fm.liveswitch.FloatExtensions.toString(getTrendThreshold(), fm.liveswitch.CultureInfo.getInvariantCulture()), fm.liveswitch.IntegerExtensions.toString(getStabilizationCheckIntervalMs())));
	}

	/**
	* Uses the rolling window to check stability once enough samples have accumulated,
	*            then rechecks for subsequent stability checks
	* @param value The value to use to check thresholds.
	* @param nowMs The current timestamp
	*/
	private void checkThresholdState(int value, long nowMs)
	{
		__log.verbose(__connectionId, fm.liveswitch.StringExtensions.format("Checking value {0} against threshold {1} with trend {2}. Rolling Window: {3}", fm.liveswitch.IntegerExtensions.toString(value), fm.liveswitch.IntegerExtensions.toString(this.getMinimumCalculatedThreshold()), fm.liveswitch.FloatExtensions.toString(getRollingWindow().getTrendSlope()), getRollingWindow().toString()));

		// if stable check whether it became unstable, otherwise check whether it stabilized
		if (getIsStableState())
		{
			evaluateUnstable(value, nowMs);

			// The state is read again because evaluateUnstable may have just switched to unstable.
			// While stable, the deadline keeps advancing from earlier scheduling, so each interval
			// of continued stability lowers the unstable count by one.
			if (getIsStableState() && doStabilizationCheck(nowMs))
			{
				// if stable after checking unstable then reduce the counter to gradually roll back
				// the unstable count in the event that spikes were the cause for the unstability.
				__numberOfUnstableEvents = fm.liveswitch.MathAssistant.max(0, --__numberOfUnstableEvents);
				__log.debug(__connectionId, fm.liveswitch.StringExtensions.format("Stability has been maintained, decreasing unstable count to {0}", fm.liveswitch.IntegerExtensions.toString(__numberOfUnstableEvents)));
				scheduleNextCheck(nowMs);
			}
		}
		else if (getIsUnstableState())
		{
			evaluateStable(value, nowMs);
		}

	}

	private boolean doStabilizationCheck(long nowMs)
	{
		// The deadline starts at -1, so no check is due until scheduleNextCheck has run, which
		// first happens when the monitor turns unstable. The comparison is strict, so a sample at
		// exactly the deadline waits for a later one.
		return (__nextStabilizationCheckMs > 0 && nowMs > __nextStabilizationCheckMs);
	}

	/**
	* Evaluates the unstable state and moves to stable if stability has
	*            been achieved
	* @param value The current value
	* @param nowMs The current timestamp
	*/
	private void evaluateStable(int value, long nowMs)
	{

		if (doStabilizationCheck(nowMs))
		{
			__log.debug(__connectionId, fm.liveswitch.StringExtensions.format("Checking if values have stabilized: {0}", getRollingWindow().toString()));

			if (isStable(value))
			{
				if (processStabilizationUpgradeAttempt())
				{
					__log.info(__connectionId, fm.liveswitch.StringExtensions.format("Values have stabilized. Value: {0}, Calculated Threshold: {1}, Trend Slope: {2}", fm.liveswitch.IntegerExtensions.toString(value), fm.liveswitch.IntegerExtensions.toString(this.getMinimumCalculatedThreshold()), fm.liveswitch.FloatExtensions.toString(getRollingWindow().getTrendSlope())));
					transitionState(MetricMonitorState.Stable, value, getMinimumCalculatedThreshold(), getRollingWindow().getTrendSlope());
				}
				else
				{
					// not stabilized yet. reset timer and try again
					__log.info(__connectionId, fm.liveswitch.StringExtensions.format("Waiting to determine stability. Exceeded events: {0}, Stabilization attempts: {1}", fm.liveswitch.IntegerExtensions.toString(__numberOfUnstableEvents), fm.liveswitch.IntegerExtensions.toString(__numberOfStabilizationAttempts)));
				}
			}
			else
			{
				__log.debug(__connectionId, fm.liveswitch.StringExtensions.format("Values are still unstable: {0}", getRollingWindow().toString()));
			}

			// The next check is scheduled after every due check, whatever the outcome, including
			// right after the move back to stable. This keeps the decay in checkThresholdState
			// running.
			scheduleNextCheck(nowMs);
		}

	}

	/**
	* Evaluates the stable state and moves to unstable if determined to
	*            be unstable
	* @param value The current value
	* @param nowMs The current timestamp
	*/
	private void evaluateUnstable(int value, long nowMs)
	{
		if (getIsStableState() && isUnstable(value))
		{
			// Each unstable transition adds one, up to 5, so recovering never needs more than 5
			// passing checks. Any progress already made toward stability is discarded.
			int newUnstableCount = (__numberOfUnstableEvents = fm.liveswitch.MathAssistant.min(5, __numberOfUnstableEvents + 1));
			__numberOfStabilizationAttempts = 0;

			__log.info(__connectionId, fm.liveswitch.StringExtensions.format("Values are unstable. New Unstable Count: {0}, Value: {1}, Calculated Threshold: {2}, Trend Slope: {3}",fm.liveswitch.IntegerExtensions.toString(newUnstableCount),fm.liveswitch.IntegerExtensions.toString(value),fm.liveswitch.IntegerExtensions.toString(this.getMinimumCalculatedThreshold()),fm.liveswitch.FloatExtensions.toString(getRollingWindow().getTrendSlope())));
			transitionState(MetricMonitorState.Unstable, value, getMinimumCalculatedThreshold(), getRollingWindow().getTrendSlope());
			// Starting the interval here means the first stabilization check comes no sooner than
			// one full interval after turning unstable.
			scheduleNextCheck(nowMs);
		}
	}

	public static int getDefaultMinimumSamplesForThresholdDetection()
	{
		return __defaultMinimumSamplesForThresholdDetection;
	}

	public static int getDefaultMinimumThreshold()
	{
		return __defaultMinimumThreshold;
	}

	public static int getDefaultStabilizationIntervalCheckMilliseconds()
	{
		return __defaultStabilizationIntervalCheckMilliseconds;
	}

	public static float getDefaultTrendThreshold()
	{
		return __defaultTrendThreshold;
	}

	public static int getDefaultWindowSize()
	{
		return __defaultWindowSize;
	}

	private boolean getIsStableState()
	{
		return Global.equals(getState(), MetricMonitorState.Stable);
	}

	private boolean getIsUnstableState()
	{
		return Global.equals(getState(), MetricMonitorState.Unstable);
	}

	private int getTwoStandardDeviations()
	{
		// This is the mean plus twice the standard deviation. For example, an average of 100 and a
		// deviation of 40 give 180.
		return getRollingWindow().getAverage() + (getRollingWindow().getStandardDeviation() * 2);
	}

	private boolean isStable(int value)
	{
		return value < getMinimumCalculatedThreshold() && getRollingWindow().isStable(getTrendThreshold());
	}

	private boolean isUnstable(int value)
	{
		// Both conditions must hold. A value equal to the threshold fails this test and also fails
		// isStable, so it never changes the state on its own.
		return value > getMinimumCalculatedThreshold() && getRollingWindow().isTrendingUp(getTrendThreshold());
	}

	/**
	* Attempts to upgrade a stabilization check from unstable to stable.
	* @return True if a successive stability check could be demonstrated over the maximum number of recent unstable events.
	* False if the stabilization check needs to be performed again
	*/
	private boolean processStabilizationUpgradeAttempt()
	{
		__log.verbose(__connectionId, fm.liveswitch.StringExtensions.format("Attempting Stabilization Upgrade. Number of Stabilization events: {0}, Number of Exceeded events: {1}", fm.liveswitch.IntegerExtensions.toString(__numberOfStabilizationAttempts), fm.liveswitch.IntegerExtensions.toString(__numberOfUnstableEvents)));
		__numberOfStabilizationAttempts++;
		// Attempts accumulate across due checks where isStable held. A failed check does not reset
		// them. Example: with 3 unstable events and the 30000 ms default, returning to stable
		// takes at least 3 passing checks, roughly 90 s after turning unstable.
		if (__numberOfStabilizationAttempts >= __numberOfUnstableEvents)
		{
			__numberOfStabilizationAttempts = 0;
			return true;
		}

		return false;
	}

	/**
	* Schedules the next check performed when determining if the values
	*            have stabilized
	* @param nowMs The current timestamp
	*/
	private void scheduleNextCheck(long nowMs)
	{
		__nextStabilizationCheckMs = nowMs + getStabilizationCheckIntervalMs();
		__log.debug(__connectionId, fm.liveswitch.StringExtensions.format("Scheduled next check in {0} ms ", fm.liveswitch.IntegerExtensions.toString(getStabilizationCheckIntervalMs())));
	}

	public static void setDefaultMinimumSamplesForThresholdDetection(int value)
	{
		__defaultMinimumSamplesForThresholdDetection = value;
	}

	public static void setDefaultMinimumThreshold(int value)
	{
		__defaultMinimumThreshold = value;
	}

	public static void setDefaultStabilizationIntervalCheckMilliseconds(int value)
	{
		__defaultStabilizationIntervalCheckMilliseconds = value;
	}

	public static void setDefaultTrendThreshold(float value)
	{
		__defaultTrendThreshold = value;
	}

	public static void setDefaultWindowSize(int value)
	{
		__defaultWindowSize = value;
	}

	/**
	* Minimum samples to accumulate before beginning to calculate thresholds and trends
	*/
	private void setMinimumSamplesForThresholdDetection(int value)
	{
		_minimumSamplesForThresholdDetection = value;
	}

	/**
	* Minimum threshold to use for determining if stable
	*/
	private void setMinimumThreshold(int value)
	{
		_minimumThreshold = value;
	}

	private void setRollingWindow(RollingWindow value)
	{
		_rollingWindow = value;
	}

	/**
	* The interval to continuously check for stability if currently unstable
	*/
	private void setStabilizationCheckIntervalMs(int value)
	{
		_stabilizationCheckIntervalMs = value;
	}

	private void setState(MetricMonitorState value)
	{
		_state = value;
	}

	/**
	* A trend threshold less than 0 indicates a downward trend. Anything greater than 0 
	*            indicates upward. Threshold values exceeding this value will be considered unstable as trending upward towards the threshold
	*/
	private void setTrendThreshold(float value)
	{
		_trendThreshold = value;
	}

	/**
	* Adds a new sample value to the current set and determines if stable or unstable
	* @param value The value to add
	*/
	public void add(int value)
	{
		getRollingWindow().add(value);

		// Samples are always added to the window, but nothing is evaluated until its count reaches
		// the minimum (30 by default).
		if (getRollingWindow().getCount() >= getMinimumSamplesForThresholdDetection())
		{
			// The stabilization deadline is compared against this UTC wall-clock time in
			// milliseconds.
			checkThresholdState(value, UnixTimestamp.getUtcNowMillis());
		}
	}

	/**
	* Dispatched when the monitor detects a state change for a monitored
	*            counter. The value, calculated threshold and trend are also provided
	*/
	public void addOnStateChange(IAction1<MetricMonitorStateChangeEventArgs> value)
	{
		// A null listener is ignored.
		if (value != null)
		{
			if (_onStateChange == null)
			{
				// The dispatcher is created once and reads the live list. It iterates over a copy,
				// so a listener can add or remove listeners during dispatch without a
				// ConcurrentModificationException.
				_onStateChange = new IAction1<MetricMonitorStateChangeEventArgs>() { public void invoke(MetricMonitorStateChangeEventArgs args) { for (IAction1<MetricMonitorStateChangeEventArgs> listener : new ArrayList<IAction1<MetricMonitorStateChangeEventArgs>>(__onStateChange)) { listener.invoke(args); } } };
			}

			try
			{
				__onStateChange.add(value);
			}
			catch (Exception e)
			{
				Log.error("Could not attach event listener.", e);
			}
		}
	}

	/**
	* Calculates the threshold based on 2 standard deviations above the
	*            current mean
	* @return The mean value plus 2 standard deviations, or the minimum threshold if greater.
	*/
	public int getMinimumCalculatedThreshold()
	{
		// The floor keeps a quiet window from producing a tiny threshold. With the default minimum
		// of 200, a computed 180 becomes 200.
		return fm.liveswitch.MathAssistant.max(getTwoStandardDeviations(), getMinimumThreshold());
	}

	public int getMinimumSamplesForThresholdDetection()
	{
		return _minimumSamplesForThresholdDetection;
	}

	public int getMinimumThreshold()
	{
		return _minimumThreshold;
	}

	public RollingWindow getRollingWindow()
	{
		return _rollingWindow;
	}

	public int getStabilizationCheckIntervalMs()
	{
		return _stabilizationCheckIntervalMs;
	}

	public MetricMonitorState getState()
	{
		return _state;
	}

	public float getTrendThreshold()
	{
		return _trendThreshold;
	}

	public void removeOnStateChange(IAction1<MetricMonitorStateChangeEventArgs> value)
	{
		// For a delegate, the registered listener with the same id is removed, so an equivalent
		// delegate can unsubscribe the instance that was added.
		if (value instanceof IActionDelegate1)
		{
			IAction1<MetricMonitorStateChangeEventArgs> existing = (IAction1<MetricMonitorStateChangeEventArgs>)Global.findIActionDelegate1WithId(__onStateChange, ((IActionDelegate1)value).getId());
			if (existing != null)
			{
				value = existing;
			}
		}
		try
		{
			__onStateChange.remove(value);
		}
		catch (Exception e)
		{
		}

		// With no listeners left, the dispatcher is dropped, so transitionState skips building
		// event args.
		if (__onStateChange.size() == 0)
		{
			_onStateChange = null;
		}
	}

	/**
	* Moves from one state to another
	* @param state The state being transitioned to
	* @param value The current value
	* @param threshold The current dynamically detected threshold
	* @param trend The detected trend
	*/
	public void transitionState(MetricMonitorState state, int value, int threshold, float trend)
	{
		// Moving to the current state raises no event. This method is public and changes only the
		// state; the unstable count, the attempts and the schedule are left as they are.
		if (!Global.equals(getState(), state))
		{
			setState(state);

			// The handler is copied to a local, so the null check and the call use the same
			// reference.
			IAction1<MetricMonitorStateChangeEventArgs> handler = _onStateChange;
			if (handler != null)
			{
				handler.invoke(new MetricMonitorStateChangeEventArgs(getState(), value, threshold, trend));
			}
		}
	}

}
