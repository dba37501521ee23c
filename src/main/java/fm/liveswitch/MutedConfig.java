/*
 * Holds per-stream mute and unmute-disabled flags plus four lists of excluded ids, and converts
 * them to and from JSON. Serializing writes only the flags that have a value and the lists that
 * are non-null, so unset fields are left out of the JSON. Deserializing starts from a new instance
 * and sets only the keys it recognizes.
 */
package fm.liveswitch;

import java.util.HashMap;

/**
* Specifies which streams should be marked as muted and/or have their unmute disabled. Any null values will be ignored.
*/
public class MutedConfig
{
	/**
	 * Each flag starts as an object rather than null, which toJson relies on when it calls
	 * getHasValue on every flag.
	 */
	private NullableBoolean _audioMuted = new NullableBoolean();
	private NullableBoolean _audioUnmuteDisabled = new NullableBoolean();
	private NullableBoolean _videoMuted = new NullableBoolean();
	private NullableBoolean _videoUnmuteDisabled = new NullableBoolean();
	/**
	 * The exclusion arrays default to null, and toJson leaves out any list that is still null.
	 */
	private String[] _excludedClientIds;
	private String[] _excludedConnectionIds;
	private String[] _excludedDeviceIds;
	private String[] _excludedUserIds;
	/**
	 * The callback adds one map entry per present field, and the key names match those fromJson
	 * reads. For example, an instance where only audioMuted has a value yields a single audioMuted
	 * entry.
	 */
	public static String toJson(MutedConfig instance)
	{
		return JsonSerializer.serializeObject(instance, new IAction2<MutedConfig, HashMap<String, String>>() { public void invoke(MutedConfig obj, HashMap<String, String> n) { if (obj.getAudioMuted().getHasValue()) { HashMapExtensions.set(HashMapExtensions.getItem(n), "audioMuted", JsonSerializer.serializeBoolean(obj.getAudioMuted())); } if (obj.getVideoMuted().getHasValue()) { HashMapExtensions.set(HashMapExtensions.getItem(n), "videoMuted", JsonSerializer.serializeBoolean(obj.getVideoMuted())); } if (obj.getAudioUnmuteDisabled().getHasValue()) { HashMapExtensions.set(HashMapExtensions.getItem(n), "audioUnmuteDisabled", JsonSerializer.serializeBoolean(obj.getAudioUnmuteDisabled())); } if (obj.getVideoUnmuteDisabled().getHasValue()) { HashMapExtensions.set(HashMapExtensions.getItem(n), "videoUnmuteDisabled", JsonSerializer.serializeBoolean(obj.getVideoUnmuteDisabled())); } if (obj.getExcludedUserIds() != null) { HashMapExtensions.set(HashMapExtensions.getItem(n), "excludedUserIds", JsonSerializer.serializeStringArray(obj.getExcludedUserIds())); } if (obj.getExcludedDeviceIds() != null) { HashMapExtensions.set(HashMapExtensions.getItem(n), "excludedDeviceIds", JsonSerializer.serializeStringArray(obj.getExcludedDeviceIds())); } if (obj.getExcludedClientIds() != null) { HashMapExtensions.set(HashMapExtensions.getItem(n), "excludedClientIds", JsonSerializer.serializeStringArray(obj.getExcludedClientIds())); } if (obj.getExcludedConnectionIds() != null) { HashMapExtensions.set(HashMapExtensions.getItem(n), "excludedConnectionIds", JsonSerializer.serializeStringArray(obj.getExcludedConnectionIds())); } } });
	}

	public String toJson()
	{
		return MutedConfig.toJson(this);
	}

	/**
	 * The factory supplies an empty MutedConfig, and the callback gets a property name p and its
	 * raw value text n. A name that matches no branch changes nothing. Each flag is rebuilt as a
	 * new NullableBoolean from the deserialized value.
	 */
	public static MutedConfig fromJson(String json)
	{
		return JsonSerializer.deserializeObject(json, new IFunction0<MutedConfig>() { public MutedConfig invoke() { return new MutedConfig(); } }, new IAction3<MutedConfig, String, String>() { public void invoke(MutedConfig obj, String p, String n) { if (p.equals("audioMuted")) { obj.setAudioMuted((new NullableBoolean(JsonSerializer.deserializeBoolean(n).getValue())));  } else if (p.equals("videoMuted")) { obj.setVideoMuted((new NullableBoolean(JsonSerializer.deserializeBoolean(n).getValue())));  } else if (p.equals("audioUnmuteDisabled")) { obj.setAudioUnmuteDisabled((new NullableBoolean(JsonSerializer.deserializeBoolean(n).getValue())));  } else if (p.equals("videoUnmuteDisabled")) { obj.setVideoUnmuteDisabled((new NullableBoolean(JsonSerializer.deserializeBoolean(n).getValue())));  } else if (p.equals("excludedUserIds")) { obj.setExcludedUserIds(JsonSerializer.deserializeStringArray(n));  } else if (p.equals("excludedDeviceIds")) { obj.setExcludedDeviceIds(JsonSerializer.deserializeStringArray(n));  } else if (p.equals("excludedClientIds")) { obj.setExcludedClientIds(JsonSerializer.deserializeStringArray(n));  } else if (p.equals("excludedConnectionIds")) { obj.setExcludedConnectionIds(JsonSerializer.deserializeStringArray(n));  } } });
	}

	public NullableBoolean getAudioMuted()
	{
		return _audioMuted;
	}

	public NullableBoolean getAudioUnmuteDisabled()
	{
		return _audioUnmuteDisabled;
	}

	/**
	 * Returns the stored array itself, so writing to its elements changes this config and what
	 * toJson emits.
	 */
	public String[] getExcludedClientIds()
	{
		return _excludedClientIds;
	}

	public String[] getExcludedConnectionIds()
	{
		return _excludedConnectionIds;
	}

	public String[] getExcludedDeviceIds()
	{
		return _excludedDeviceIds;
	}

	public String[] getExcludedUserIds()
	{
		return _excludedUserIds;
	}

	public NullableBoolean getVideoMuted()
	{
		return _videoMuted;
	}

	public NullableBoolean getVideoUnmuteDisabled()
	{
		return _videoUnmuteDisabled;
	}

	/**
	 * Setting a NullableBoolean that has no value makes toJson omit that key again.
	 */
	public void setAudioMuted(NullableBoolean value)
	{
		_audioMuted = value;
	}

	public void setAudioUnmuteDisabled(NullableBoolean value)
	{
		_audioUnmuteDisabled = value;
	}

	/**
	 * Stores the given reference as is, so the array stays shared with the caller. Passing null
	 * drops the key from toJson output.
	 */
	public void setExcludedClientIds(String[] value)
	{
		_excludedClientIds = value;
	}

	public void setExcludedConnectionIds(String[] value)
	{
		_excludedConnectionIds = value;
	}

	public void setExcludedDeviceIds(String[] value)
	{
		_excludedDeviceIds = value;
	}

	public void setExcludedUserIds(String[] value)
	{
		_excludedUserIds = value;
	}

	public void setVideoMuted(NullableBoolean value)
	{
		_videoMuted = value;
	}

	public void setVideoUnmuteDisabled(NullableBoolean value)
	{
		_videoUnmuteDisabled = value;
	}

}
