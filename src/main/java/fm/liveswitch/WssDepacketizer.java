/*
 * Stateless parser that wraps received bytes in a DataBuffer and lets WssPacket.parse build the
 * typed packet.
 */
package fm.liveswitch;

class WssDepacketizer
{
	public WssDepacketizer()
	{
	}

	public WssPacket processBytes(byte[] bytes)
	{
		return WssPacket.parse(DataBuffer.fromBytes(bytes));
	}
}
