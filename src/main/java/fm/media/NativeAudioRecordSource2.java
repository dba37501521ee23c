package fm.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTimestamp;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Process;

import android.media.audiofx.AudioEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Captures 16-bit PCM with AudioRecord on its own thread. It passes each buffer to the delegate
 * with a capture timestamp.
 */
public class NativeAudioRecordSource2 {

    private final NativeAudioRecordEvent delegate;

    private AudioRecord audioRecord;
    private AudioManager manager = null;
    private AudioManager.OnCommunicationDeviceChangedListener listener;
    private ExecutorService listenerExecutor;
    private final List<AudioEffect> effects = new ArrayList<>();
    private int bufferLength;
    /**
     * Written by start/stop and read by the capture thread, hence volatile.
     */
    private volatile boolean isCapturing;
    /**
     * Set by the capture thread when its loop exits. stop() polls it.
     */
    private volatile boolean isStopped = true;
    private int audioSource = 7;
    /**
     * Echo cancelling defaults to off, while gain control and noise suppression default to on.
     */
    private boolean useAcousticEchoCanceler;
    private boolean useAutomaticGainControl = true;
    private boolean useNoiseSuppressor = true;
    private final int clockRate;
    private final int channelCount;

    /**
     * Initializes new instance of {@link NativeAudioRecordSource2} class.
     *
     * @param clockRate    Audio sampling rate.
     * @param channelCount Number of audio channels to capture.
     * @param delegate     Delegate to use to handle captured audio buffers.
     * @param context      Context used to get the audio manager; may be null.
     */
    public NativeAudioRecordSource2(int clockRate, int channelCount, NativeAudioRecordEvent delegate, Context context) {

        this.clockRate = clockRate;
        this.channelCount = channelCount;

        if (delegate == null) {
            throw new RuntimeException("CaptureEvent cannot be null.");
        }
        this.delegate = delegate;

        // Without a context, no device-switch notifications are delivered to the delegate.
        if (context == null) {
            delegate.onWarnMessageLogged("Deprecated version of AudioRecordSource2 constructor in use. Lipsync issues may occur. Use the constructor containing Context parameter.");
            return;
        }

        manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The communication-device listener exists only from Android 12 (S). stop() checks the
        // same version before removing it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listener = device -> delegate.onCommunicationDeviceSwitch();
            listenerExecutor = Executors.newFixedThreadPool(1);
            manager.addOnCommunicationDeviceChangedListener(listenerExecutor, listener);
        }
    }

    /**
     * Audio capture loop. The loop runs on a high-priority thread.
     */
    private void captureLoop() {

        //No need to set thread priority if it's already set.
        if (Process.getThreadPriority(Process.myTid()) != Process.THREAD_PRIORITY_URGENT_AUDIO)
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        // Allocated once per capture run and reused for every read.
        final byte[] audioBuffer = new byte[bufferLength];
        int readResult;

        AudioTimestamp timestamp;

        try {
            while (isCapturing) {
                timestamp = new AudioTimestamp();

                long res = -1L;
                // Taken before the read so it describes the data about to be returned. Status 0 is
                // success. Otherwise -1 is passed on.
                int status = audioRecord.getTimestamp(timestamp, AudioTimestamp.TIMEBASE_MONOTONIC);

                //Convert nanos to 100-nanos.
                if (status == 0) {
                    // Example: 1,500,000 ns becomes 15,000 units of 100 ns.
                    res = timestamp.nanoTime / 100;
                }

                // Results of 0 or less carry no data and are not forwarded.
                readResult = audioRecord.read(audioBuffer, 0, bufferLength);
                if (readResult > 0) {
                    // The same array is overwritten on the next read. Only the first readResult bytes
                    // are valid, and the delegate must use or copy them before returning.
                    delegate.onBufferCaptured(audioBuffer, readResult, res);
                }
            }
        } finally {
            // Only after this may stop() release the recorder.
            isStopped = true;
        }
    }

    /**
     * Returns audio buffering delay expressed in milliseconds.
     *
     * @param clockRate       Audio clock rate.
     * @param channelCount    Channel count specified during capture.
     * @return Audio buffering delay expressed in milliseconds.
     */
    public static int getBufferDelay(int clockRate, int channelCount) {
        // Get min buffer length - unsupported configurations yield a negative error code.
        int minBufferLength = AudioRecord.getMinBufferSize(clockRate, channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        // Bytes per millisecond at 2 bytes per sample. Example: 48000 Hz stereo gives 48000 * 2 *
        // 2 / 1000 = 192 bytes/ms. A 3840-byte minimum buffer then gives 20 ms. Integer division
        // truncates.
        int bufferSize = ((clockRate * channelCount * 2) / 1000);

        return (minBufferLength / bufferSize);
    }

    /**
     * Gets audio source selected to use during audio capture.
     *
     * @return Audio source to be used during audio capture.
     */
    public int getAudioSource() {
        return audioSource;
    }

    /**
     * Gets label used by this audio capture source.
     *
     * @return Audio capture source label.
     */
    public String getLabel() {
        return "NativeAudioRecordSource2";
    }

    /**
     * Indicates whether acoustic echo canceler is enabled or not.
     *
     * @return True if acoustic echo cancelation is enabled, false otherwise.
     */
    public boolean getUseAcousticEchoCanceler() {
        return useAcousticEchoCanceler;
    }

    /**
     * Indicates whether automatic gain control is enabled or not.
     *
     * @return True if automatic gain control is enabled, false otherwise.
     */
    public boolean getUseAutomaticGainControl() {
        return useAutomaticGainControl;
    }

    /**
     * Indicates whether noise suppressor is enabled or not.
     *
     * @return True if noise suppressor is enabled, false otherwise.
     */
    public boolean getUseNoiseSuppressor() {
        return useNoiseSuppressor;
    }

    /**
     * Sets audio source to be used during capture.
     *
     * @param audioSource Audio source to be used during capture.
     */
    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    /**
     * Sets acoustic echo canceler to be enabled or disabled.
     *
     * @param useAcousticEchoCanceler Set to true to enable acoustic echo cancelation, false otherwise.
     */
    public void setUseAcousticEchoCanceler(boolean useAcousticEchoCanceler) {
        this.useAcousticEchoCanceler = useAcousticEchoCanceler;
    }

    /**
     * Sets automatic gain control to be enabled or disabled.
     *
     * @param useAutomaticGainControl Set to true to enable automatic gain control, false otherwise.
     */
    public void setUseAutomaticGainControl(boolean useAutomaticGainControl) {
        this.useAutomaticGainControl = useAutomaticGainControl;
    }

    /**
     * Sets noise suppressor to be enabled or disabled.
     *
     * @param useNoiseSuppressor Set to true to enable noise suppressor, false otherwise.
     */
    public void setUseNoiseSuppressor(boolean useNoiseSuppressor) {
        this.useNoiseSuppressor = useNoiseSuppressor;
    }

    /**
     * Starts audio capture source using specified configuration. Number of channels and clock rate
     * must be supported using specified capture device.
     *
     * @throws Exception Thrown if minimum buffer size is 0 or if specified configuration
     *                   is not supported.
     */
    public void start() throws Exception {
        int channelConfig = channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;

        final int minBufferSize = AudioRecord.getMinBufferSize(this.clockRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize <= 0) {
            throw new Exception("Audio capture min buffer size must be greater than 0.");
        }

        // The minimum buffer size is also the size of each read.
        bufferLength = minBufferSize;

        try {
            audioRecord = new AudioRecord(getAudioSource(), this.clockRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferLength);
        } catch (SecurityException ex) {
            delegate.onErrorMessageLogged("Could not create Record Source: missing permission.");
            return;
        }

        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new Exception("Could not start audio capture using specified configuration.");
        }

        // Each effect has its own try block so one failing effect does not stop the others or the
        // capture. All three attach to this recorder's session id.
        try {
            if (getUseAcousticEchoCanceler() && AcousticEchoCanceler.isAvailable()) {
                AcousticEchoCanceler echoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
                if (echoCanceler != null) {
                    effects.add(echoCanceler);
                    // An effect may be created already enabled. It is enabled only if needed, then
                    // read back to confirm.
                    if (!echoCanceler.getEnabled()) {
                        echoCanceler.setEnabled(true);
                    }
                    if (echoCanceler.getEnabled()) {
                        delegate.onInfoMessageLogged("Acoustic echo canceler is active.");
                    } else {
                        delegate.onWarnMessageLogged("Acoustic echo canceler was created, but could not be enabled.");
                    }
                } else {
                    delegate.onWarnMessageLogged("Acoustic echo canceler is available, but could not be created.");
                }
            } else {
                delegate.onInfoMessageLogged("Acoustic echo canceler is not available.");
            }
        } catch (Exception ex) {
            delegate.onErrorMessageLogged(String.format(Locale.getDefault(), "Acoustic echo canceler could not be enabled. %s", ex.getMessage()));
        }

        try {
            if (getUseAutomaticGainControl() && AutomaticGainControl.isAvailable()) {
                AutomaticGainControl gainControl = AutomaticGainControl.create(audioRecord.getAudioSessionId());
                if (gainControl != null) {
                    effects.add(gainControl);
                    if (!gainControl.getEnabled()) {
                        gainControl.setEnabled(true);
                    }
                    if (gainControl.getEnabled()) {
                        delegate.onInfoMessageLogged("Automatic gain control is active.");
                    } else {
                        delegate.onWarnMessageLogged("Automatic gain control was created, but could not be enabled.");
                    }
                } else {
                    delegate.onWarnMessageLogged("Automatic gain control is available, but could not be created.");
                }
            } else {
                delegate.onInfoMessageLogged("Automatic gain control is not available.");
            }
        } catch (Exception ex) {
            delegate.onErrorMessageLogged(String.format(Locale.getDefault(), "Automatic gain control could not be enabled. %s", ex.getMessage()));
        }

        try {
            if (getUseNoiseSuppressor() && NoiseSuppressor.isAvailable()) {
                NoiseSuppressor noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
                if (noiseSuppressor != null) {
                    effects.add(noiseSuppressor);
                    if (!noiseSuppressor.getEnabled()) {
                        noiseSuppressor.setEnabled(true);
                    }
                    if (noiseSuppressor.getEnabled()) {
                        delegate.onInfoMessageLogged("Noise suppressor is active.");
                    } else {
                        delegate.onWarnMessageLogged("Noise suppressor was created, but could not be enabled.");
                    }
                } else {
                    delegate.onWarnMessageLogged("Noise suppressor is available, but could not be created.");
                }
            } else {
                delegate.onInfoMessageLogged("Noise suppressor is not available.");
            }
        } catch (Exception ex) {
            delegate.onErrorMessageLogged(String.format(Locale.getDefault(), "Noise suppressor could not be enabled. %s", ex.getMessage()));
        }

        // Recording starts before the flags and thread, so the loop never reads from a stopped
        // recorder.
        audioRecord.startRecording();

        isCapturing = true;
        // Reset before the thread starts so stop() waits for this run's loop.
        isStopped = false;

        //Create capture thread.
        Thread captureThread = new Thread(this::captureLoop);
        captureThread.start();
    }

    /**
     * Stops capturing audio buffers.
     */
    public void stop() throws InterruptedException {
        // The loop sees the flag after its current read returns. stop() polls every 10 ms until
        // then.
        isCapturing = false;

        while (!isStopped) {
            Thread.sleep(10);
        }

        // Released only after the loop has exited, so read() is never called on a released
        // recorder.
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        for (AudioEffect effect : effects) {
            effect.release();
        }
        effects.clear();

        if (manager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                manager.removeOnCommunicationDeviceChangedListener(listener);
                listenerExecutor.shutdown();
            }
        }
    }
}
