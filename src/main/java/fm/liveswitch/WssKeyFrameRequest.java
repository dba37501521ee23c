/*
 * Key frame request packet made of just the two-byte header, holding version 0, the
 * KeyFrameRequest type and the stream id. A new one is built from a stream id, optionally in a
 * buffer from a caller's allocator asked for 2 bytes; parseBuffer wraps a received buffer.
 */
package fm.liveswitch;

class WssKeyFrameRequest extends WssPacket
{
	private WssKeyFrameRequest(DataBuffer buffer)
	{
		setBuffer(buffer);
	}

	public WssKeyFrameRequest(int streamId)
	{
		this(streamId, null);
	}

	public WssKeyFrameRequest(int streamId, IFunction1<Integer, DataBuffer> dataBufferAllocator)
	{
		DataBuffer buffer = null;

		if (dataBufferAllocator == null)
		{
			buffer = DataBuffer.allocate(_bufferOverhead);
		}
		else
		{
			buffer = dataBufferAllocator.invoke(_bufferOverhead);
		}
		setBuffer(buffer);
		super.setVersion((byte)0);
		super.setPacketType(WssPacketType.KeyFrameRequest);
		super.setStreamId(streamId);
	}

	public static WssKeyFrameRequest parseBuffer(DataBuffer buffer)
	{
		return new WssKeyFrameRequest(buffer);
	}

	DataBuffer getBuffer()
	{
		return super.getBuffer();
	}

	void setBuffer(DataBuffer value)
	{
		super.setBuffer(value);
	}

	private static int _bufferOverhead = 2;
}
