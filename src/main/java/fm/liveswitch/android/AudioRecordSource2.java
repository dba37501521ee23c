package fm.liveswitch.android;

import android.content.Context;

import fm.liveswitch.AudioBuffer;
import fm.liveswitch.AudioConfig;
import fm.liveswitch.AudioFrame;
import fm.liveswitch.AudioSource;
import fm.liveswitch.DataBuffer;
import fm.liveswitch.Future;
import fm.liveswitch.Log;
import fm.liveswitch.ManagedThread;
import fm.liveswitch.Promise;
import fm.liveswitch.pcm.Format;
import fm.media.NativeAudioRecordEvent;
import fm.media.NativeAudioRecordSource2;

/**
 * Android microphone audio source.
 * <p>An implementation of a source for Android microphone audio.</p>
 */
public class AudioRecordSource2 extends AudioSource
{
	private final NativeAudioRecordSource2 nativeSource;
	/**
	 * Returns the recommended audio buffer delay for the given config.
	 * @param format The config with which the source will be configured.
	 * @return The buffer delay.
	 */
	public static int getBufferDelay(AudioConfig format) {
		// Only the clock rate and channel count of the config affect the delay.
		return NativeAudioRecordSource2.getBufferDelay(format.getClockRate(), format.getChannelCount());
	}

	/**
	 * Creates an Android microphone audio source.
	 * @deprecated Migrate to AudioRecordSource2(Context, AudioConfig) to minimise lipsync issues.
	 *
	 * @param format An config describing the Audio format.
	 */
	@Deprecated
	public AudioRecordSource2(AudioConfig format) {
		// Passes a null context to the native source, then logs a migration warning on every
		// construction.
		this(null, format);
		Log.warn("Please migrate to the new AudioRecordSource2(Context context, AudioConfig config) constructor to minimise lipsync issues.");
	}

	/**
	 * Creates an Android microphone audio source.
	 *
	 * @param context The run-time application.
	 * @param format An config describing the Audio format.
	 */
	public AudioRecordSource2(Context context, AudioConfig format)
	{
		// onBufferCaptured reads getOutputFormat() for endianness and frame duration, so the
		// output format must match the captured PCM.
		super(new Format(format));

		NativeAudioRecordEvent listener = new NativeAudioRecordEvent() {
			@Override
			public void onReceive() {
			}

			@Override
			public void onCommunicationDeviceSwitch() {
				// A switch of communication device sets the forced timestamp reset flag on the
				// base source.
				setForceTimestampReset(true);
			}

			@Override
			public void onErrorMessageLogged(String header) {
				Log.error(header);
			}

			@Override
			public void onErrorMessageLogged(String header, Exception ex) {
				Log.error(header, ex);
			}

			@Override
			public void onDebugMessageLogged(String header, Exception ex) {
				Log.debug(header, ex);
			}

			@Override
			public void onDebugMessageLogged(String header) {
				Log.debug(header);
			}

			@Override
			public void onFatalMessageLogged(String header) {
				Log.fatal(header);
			}

			@Override
			public void onInfoMessageLogged(String header) {
				Log.info(header);
			}

			@Override
			public void onWarnMessageLogged(String header) {
				Log.warn(header);
			}

			@Override
			public void onBufferCaptured(byte[] data, int length, long time) {
				// Only the first length bytes of data form the frame; any bytes after them are
				// ignored.
				DataBuffer buffer = DataBuffer.wrap(data, 0, length);
				buffer.setLittleEndian(getOutputFormat().getLittleEndian());
				AudioBuffer audioBuffer = new AudioBuffer(buffer, getOutputFormat());
				// Duration is derived from the byte length, and the timestamp comes from the
				// capture time reported by the native source.
				AudioFrame frame = new AudioFrame(calculateDuration(buffer.getLength()), audioBuffer);
				frame.setSystemTimestamp(time);
				raiseFrame(frame);
			}
		};

		nativeSource = new NativeAudioRecordSource2(format.getClockRate(), format.getChannelCount(), listener, context);
	}

	/**
	 * Gets the audio source.
	 * @return The source.
	 */
	public int getAudioSource()
	{
		return nativeSource.getAudioSource();
	}

	/**
	 * Gets a value indicating whether to use the acoustic echo canceler.
	 * @return True if using the acoustic echo canceler; false otherwise.
	 */
	public boolean getUseAcousticEchoCanceler()
	{
		return nativeSource.getUseAcousticEchoCanceler();
	}

	/**
	 * Gets a value indicating whether to use the automatic gain control.
	 * @return True if using the automatic gain control; false otherwise.
	 */
	public boolean getUseAutomaticGainControl()
	{
		return nativeSource.getUseAutomaticGainControl();
	}

	/**
	 * Gets a value indicating whether to use the noise suppressor.
	 * @return True if using the noise suppressor; false otherwise.
	 */
	public boolean getUseNoiseSuppressor()
	{
		return nativeSource.getUseNoiseSuppressor();
	}

	/**
	 * Sets the audio source.
	 * @param value The audio source to set.
	 */
	public void setAudioSource(int value)
	{
		nativeSource.setAudioSource(value);
	}

	/**
	 * Sets a value indicating whether to use the acoustic echo canceler.
	 * @param value True if using the acoustic echo canceler; false otherwise.
	 */
	public void setUseAcousticEchoCanceler(boolean value)
	{
		nativeSource.setUseAcousticEchoCanceler(value);
	}

	/**
	 * Sets a value indicating whether to use automatic gain control.
	 * @param value True if using automatic gain control; false otherwise.
	 */
	public void setUseAutomaticGainControl(boolean value)
	{
		nativeSource.setUseAutomaticGainControl(value);
	}

	public void setUseNoiseSuppressor(boolean value)
	{
		nativeSource.setUseNoiseSuppressor(value);
	}

	@Override
	protected Future<Object> doStart() {
		final Promise<Object> promise = new Promise<Object>();

		// Start runs on a dispatched thread, so doStart returns before the native start completes.
		// A native exception rejects the promise instead of propagating.
		ManagedThread.dispatch(() -> {
			try {
				nativeSource.start();
				promise.resolve(null);
			} catch (Exception ex) {
				promise.reject(ex);
			}
		});

		return promise;
	}

	@Override
	protected Future<Object> doStop() {
		final Promise<Object> promise = new Promise<Object>();

		// Stop runs on a dispatched thread, so doStop returns before the native stop completes. A
		// native exception rejects the promise instead of propagating.
		ManagedThread.dispatch(() -> {
			try {
				nativeSource.stop();
				promise.resolve(null);
			} catch (Exception ex) {
				promise.reject(ex);
			}
		});

		return promise;
	}

    @Override
    public String getLabel()
    {
        return "AudioRecordSource2";
    }
}
