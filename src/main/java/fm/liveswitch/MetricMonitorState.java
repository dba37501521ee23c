package fm.liveswitch;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
* State of the most recent metric evaluation
*/
public enum MetricMonitorState
{
	/**
	* Stable, optimal state.
	*/
	Stable(1),
	/**
	* Unstable current values indicate a possible issue.
	*/
	Unstable(2);

	/**
	 * Maps each assigned value back to its constant. getByAssignedValue returns null for a value
	 * that has no constant.
	 */
	private static final Map<Integer, MetricMonitorState> lookup = new HashMap<Integer, MetricMonitorState>();
	private final int value;

	static
	{
		for (MetricMonitorState item : EnumSet.allOf(MetricMonitorState.class))
		{
			lookup.put(item.getAssignedValue(), item);
		}
	}

	MetricMonitorState(int value)
	{
		this.value = value;
	}

	public static MetricMonitorState getByAssignedValue(int assignedValue)
	{
		return lookup.get(assignedValue);
	}

	public int getAssignedValue()
	{
		return value;
	}
}
