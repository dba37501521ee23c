package crypto.spec;

import javax.crypto.spec.IvParameterSpec;

/**
 * Same functionality as IvParameterSpec, but contains additional values.
 */
public class AuthIvParameterSpec extends IvParameterSpec {
	private final byte[] hashedData;
	private final int ivLength;

	/**
	 * Only iv reaches IvParameterSpec; ivLength and the value derived from dataToHash stay in this
	 * class.
	 */
	public AuthIvParameterSpec(byte[] iv, int ivLength, byte[] dataToHash) {
		super(iv);
		this.ivLength = ivLength;
		this.hashedData = r9.ByteArrays.clone(dataToHash);
	}

}
