/*
 * Classifies a packet by the range its first byte falls in, returning Unknown for a null buffer or
 * a byte in no listed range.
 */
package fm.liveswitch;

class PayloadExaminer
{
	public PayloadExaminer()
	{
	}

	public static PayloadType obtainPayloadType(DataBuffer buffer)
	{
		if (buffer != null)
		{
			int firstByte = buffer.read8(0);

			// Gaps such as 4 to 15 and 80 to 127 fall through to Unknown.
			if (firstByte <= 3) return PayloadType.Stun;
			if (firstByte >= 16 && firstByte <= 19) return PayloadType.ZRtp;
			if (firstByte >= 20 && firstByte <= 63) return PayloadType.Dtls;
			if (firstByte >= 64 && firstByte <= 79) return PayloadType.Turn;
			if (firstByte >= 128 && firstByte <= 191) return PayloadType.Rtp;
		}

		return PayloadType.Unknown;
	}
}
