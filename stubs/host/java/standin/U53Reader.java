package standin;

/**
 * Stand-in for the U52/U53 separate reader (reader type 1). It speaks the Mini reader's link,
 * but hands over the ID card's data secured: only the decode server (DecodeServer) opens it.
 */
public class U53Reader extends MiniReader {
	private static final byte[] KEY = "U53-secured-card".getBytes();

	public U53Reader(IdCard card, Sim sim) {
		super(card, sim);
	}

	@Override
	protected byte[] cardData(IdCard c) {
		return crypt(c.data());
	}

	/** Secures and opens the card's data alike. */
	static byte[] crypt(byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) out[i] = (byte) (data[i] ^ KEY[i % KEY.length] ^ i);
		return out;
	}
}
