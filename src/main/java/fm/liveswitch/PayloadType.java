/*
 * Enumerates packet kinds with integer codes 1 to 6; a map filled once at class load turns a code
 * back into its constant.
 */
package fm.liveswitch;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum PayloadType
{
	Stun(1),
	ZRtp(2),
	Dtls(3),
	Turn(4),
	Rtp(5),
	Unknown(6);

	private final int value;
	private PayloadType(int value)
	{
		this.value = value;
	}

	public int getAssignedValue()
	{
		return value;
	}
	private static final Map<Integer, PayloadType> lookup = new HashMap<Integer, PayloadType>();
	static
	{
		for (PayloadType s : EnumSet.allOf(PayloadType.class))
			lookup.put(s.getAssignedValue(), s);
	}

	public static PayloadType getByAssignedValue(int assignedValue)
	{
		// A code outside 1 to 6 returns null, not Unknown.
		return (PayloadType)(lookup.get(assignedValue));
	}

}
