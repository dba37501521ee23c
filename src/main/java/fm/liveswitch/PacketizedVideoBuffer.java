/*
 * Video buffer subtype whose getIsPacketized reports true and whose constructors pass width,
 * height and data to the base and attach one or more RTP headers.
 */
package fm.liveswitch;

public class PacketizedVideoBuffer extends VideoBuffer
{
	private PacketizedVideoBuffer()
	{
		super();
	}

	public PacketizedVideoBuffer(int width, int height, DataBuffer data, VideoFormat format, RtpPacketHeader rtpHeader)
	{
		super(width, height, data, format);
		super.setRtpHeader(rtpHeader);
	}

	@Override
	protected VideoBuffer createInstance()
	{
		// Returns an empty instance of this subtype, so base-class code that calls createInstance
		// keeps the packetized flag.
		return new PacketizedVideoBuffer();
	}

	@Override
	boolean getIsPacketized()
	{
		return true;
	}

	public PacketizedVideoBuffer(int width, int height, DataBuffer[] data, VideoFormat format, RtpPacketHeader[] rtpHeaders)
	{
		super(width, height, data, format);
		super.setRtpHeaders(rtpHeaders);
	}
}
