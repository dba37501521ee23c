package fm.media;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Process;

/**
 * Stream audio to Android native AudioTrack.
 */

public class NativeAudioTrackSink
{
    private int audioUsage = AudioAttributes.USAGE_VOICE_COMMUNICATION;
    private int audioContentType = AudioAttributes.CONTENT_TYPE_SPEECH;
    private int previousUnderRunCount = 0;
    private long firstFrameTimestamp = 0;
    private int underRunWaitPeriodInMilliseconds = 1000;

    int clockRate, channelConfig, bufferSize;
    private AudioTrack audioTrack;

    /**
     * Construct a new streaming audio device object.
     *
     * @param clockRate The sample clock rate (source sample rate.)
     * @param channelCount The number of audio channels.</br>
     *      {@code 1} = Mono </br> {@code 2} = Stereo
     */
    public NativeAudioTrackSink(int clockRate, int channelCount)
    {
        this.clockRate = clockRate;
        // Any channel count other than 1 is treated as stereo.
        channelConfig = (channelCount == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        bufferSize = AudioTrack.getMinBufferSize(clockRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        startup();
    }

    /** Get the buffer delay from parameters.
     *
     * @param clockRate
     * @param channelCount
     * @return The delay in milliseconds.
     */
    static public int getBufferDelay(int clockRate, int channelCount)
    {
        int channelConfig = (channelCount == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = AudioTrack.getMinBufferSize(clockRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // Bytes per millisecond is clockRate * channelCount * 2 / 1000 in integer math. For
        // example, 48000 Hz stereo gives 192, so a 3840-byte buffer is 20 ms. A product under 1000
        // makes the divisor zero.
        int delay = bufferSize / ((clockRate * channelCount * 2) / 1000);
        return delay;
    }

    private void shutdown()
    {
        // A null check lets destroy run more than once. Calling processFrame after destroy throws.
        if (audioTrack != null)
        {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    private void startup()
    {
        final AudioAttributes.Builder builder = new AudioAttributes.Builder()
                .setUsage(getAudioUsage())
                .setContentType(getAudioContentType());

        audioTrack = new AudioTrack.Builder()
                .setAudioAttributes(builder.build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(clockRate)
                        .setChannelMask(channelConfig)
                        .build())
                .setBufferSizeInBytes(bufferSize * 4)
                .build();

        // Capacity is four times the minimum buffer, but playback starts at a quarter of it. This
        // keeps the starting latency near the minimum and leaves room for processFrame to grow the
        // buffer.
        audioTrack.setBufferSizeInFrames(audioTrack.getBufferCapacityInFrames() / 4);

        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED)
        {
            throw new RuntimeException("Device does not support requested audio format.");
        }
        audioTrack.play(); // Enables streaming PCM buffer data.
        previousUnderRunCount = 0;
    }

    /**
     * Call to close the device and release any exclusive control back to system.</br>
     */
    public void destroy()
    {
        shutdown();
    }

    public int getAudioContentType()
    {
        return audioContentType;
    }

    public int getAudioUsage()
    {
        return audioUsage;
    }

    public String getLabel()
    {
        return "Native Android AudioTrack Sink";
    }

    /**
     * Process PCM 16-bit signed frame data and send to output. Non-blocking.
     *
     * @param pcm16bitSignedByteData
     * @param offset
     * @param numberOfBytes
     */
    public void processFrame(byte[] pcm16bitSignedByteData, int offset, int numberOfBytes)
    {
        if (audioTrack == null)
        {
            throw new RuntimeException("AudioTrackSink must be opened before a frame can be processed!");
        }

        if (firstFrameTimestamp <= 0)
        {
            firstFrameTimestamp = System.currentTimeMillis();
        }

        // The priority applies to the calling thread. The check means only the first call on each
        // thread changes it.
        if (Process.getThreadPriority(Process.myTid()) != Process.THREAD_PRIORITY_URGENT_AUDIO)
        {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        }
        // A non-blocking write returns without waiting. Bytes that do not fit are not written, and
        // the return value is not checked.
        audioTrack.write(pcm16bitSignedByteData, offset, numberOfBytes, AudioTrack.WRITE_NON_BLOCKING);

        /*
        Avoid buffer under-run: grow the buffer when new under-runs are reported.
        */
        if (audioTrack.getUnderrunCount() > previousUnderRunCount)
        {
            // The count is stored even during the wait period, so under-runs in the first second
            // never cause growth later.
            previousUnderRunCount = audioTrack.getUnderrunCount();

            /* Only grow the buffer once the wait period after the first frame has passed. */
            if ((System.currentTimeMillis() - firstFrameTimestamp) > underRunWaitPeriodInMilliseconds)
            {
                int sizeInFrames = audioTrack.getBufferSizeInFrames();

                 // Increase buffer size by percentage.
                sizeInFrames += (audioTrack.getBufferSizeInFrames() * 0.25);

                if (sizeInFrames <= audioTrack.getBufferCapacityInFrames())
                {
                    audioTrack.setBufferSizeInFrames(sizeInFrames);
                }
                else
                {
                    // If new size is beyond capacity set to max size.
                    audioTrack.setBufferSizeInFrames(audioTrack.getBufferCapacityInFrames());
                }
            }
        }
    }

    /**
     * Set the "contentType" as defined in AudioAttributes.Builder(), for example {@link AudioAttributes#CONTENT_TYPE_MUSIC}.</br></br>
     * Default is {@link AudioAttributes#CONTENT_TYPE_SPEECH}</br>
     * Recreates the underlying AudioTrack.
     *
     * @see android.media.AudioAttributes.Builder
     */
    public void setAudioContentType(int audioContentType)
    {
        this.audioContentType = audioContentType;
        // Rebuilding resets the buffer to a quarter of capacity, so any growth made so far is
        // lost.
        shutdown();
        startup();
    }

    /**
     * Set the "usage" as defined in AudioAttributes.Builder().</br></br>
     * Default is USAGE_VOICE_COMMUNICATION (AudioAttributes.USAGE_VOICE_COMMUNICATION)</br>
     * Recreates the underlying AudioTrack.
     *
     * @see android.media.AudioAttributes.Builder
     */
    public void setAudioUsage(int audioUsage)
    {
        this.audioUsage = audioUsage;
        shutdown();
        startup();
    }
}
