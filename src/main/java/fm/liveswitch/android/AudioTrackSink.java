package fm.liveswitch.android;

import fm.liveswitch.AudioBuffer;
import fm.liveswitch.AudioConfig;
import fm.liveswitch.AudioFrame;
import fm.liveswitch.AudioSink;
import fm.liveswitch.DataBuffer;
import fm.liveswitch.IAudioOutput;
import fm.liveswitch.pcm.Format;
import fm.media.NativeAudioTrackSink;

/**
 * Android speaker audio sink.
 * <p>An implementation of a sink for Android speaker audio.</p>
 */
public class AudioTrackSink extends AudioSink
{
	private final NativeAudioTrackSink nativeSink;

	/**
	 * Returns the recommended audio buffer delay for the given config.
	 * @param format The config with which the sink will be configured.
	 * @return The buffer delay.
	 */
	public static int getBufferDelay(AudioConfig format){
		// Only the clock rate and channel count of the config affect the delay.
		return NativeAudioTrackSink.getBufferDelay(format.getClockRate(), format.getChannelCount());
	}

	/**
	 * Raw Format constructor.
	 * @param format An config representing a format to capture audio to.
	 */
	public AudioTrackSink(AudioConfig format)
	{
		super(new Format(format));

		int clockRate = format.getClockRate();
		int channelCount = format.getChannelCount();

		nativeSink = new NativeAudioTrackSink(clockRate, channelCount);
	}

	/**
	 * Basic constructor connecting directly to an input.
	 * @param input The input stream to play audio from.
	 */
	public AudioTrackSink(IAudioOutput input) {
		// The sink takes its format from the input's config.
		this(input.getConfig());
		addInput(input);
	}

	/**
	 * Basic constructor connecting directly to multiple inputs.
	 * @param inputs The input stream to play audio from.
	 */
	public AudioTrackSink(IAudioOutput[] inputs) {
		// The format comes from inputs[0] only. An empty array throws
		// ArrayIndexOutOfBoundsException before any input is added.
		this(inputs[0].getConfig());
		addInputs(inputs);
	}

	@Override
	protected void doDestroy() {
		// Releases the native sink when the sink is destroyed.
		nativeSink.destroy();
	}

	/**
	 * Gets the audio content type.
	 * @return The audio content type.
	 */
	public int getAudioContentType()
	{
		return nativeSink.getAudioContentType();
	}

	/**
	 * Gets the audio usage.
	 * @return The audio usage.
	 */
	public int getAudioUsage()
	{
		return nativeSink.getAudioUsage();
	}

	/**
	 * Sets the audio content type.
	 * @param value The audio content type to set.
	 */
	public void setAudioContentType(int value)
	{
		nativeSink.setAudioContentType(value);
	}

	/**
	 * Sets the audio usage.
	 * @param value The audio usage to set.
	 */
	public void setAudioUsage(int value)
	{
		nativeSink.setAudioUsage(value);
	}

    @Override
    public String getLabel()
    {
        return "Android AudioTrack Sink";
    }

	@Override
	protected void doProcessFrame(AudioFrame frame, AudioBuffer buffer) {
		DataBuffer dataBuffer = buffer.getDataBuffer();
		// The index and length are passed along with the backing array, so only that slice of the
		// array is played.
		nativeSink.processFrame(dataBuffer.getData(), dataBuffer.getIndex(), dataBuffer.getLength());

	}
}
