/*
 * Audio buffer subtype whose getIsPacketized reports true and whose constructors attach one RTP
 * header or an array of them to the data.
 */
package fm.liveswitch;

public class PacketizedAudioBuffer extends AudioBuffer
{
	private PacketizedAudioBuffer()
	{
		super();
	}

	public PacketizedAudioBuffer(DataBuffer data, AudioFormat format, RtpPacketHeader rtpHeader)
	{
		super(data, format);
		super.setRtpHeader(rtpHeader);
	}

	@Override
	protected AudioBuffer createInstance()
	{
		// Returns an empty instance of this subtype, so base-class code that calls createInstance
		// keeps the packetized flag.
		return new PacketizedAudioBuffer();
	}

	@Override
	boolean getIsPacketized()
	{
		return true;
	}

	public PacketizedAudioBuffer(DataBuffer[] data, AudioFormat format, RtpPacketHeader[] rtpHeaders)
	{
		super(data, format);
		super.setRtpHeaders(rtpHeaders);
	}
}
