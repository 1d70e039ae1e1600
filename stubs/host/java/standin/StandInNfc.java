package standin;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Host glue and stand-in for a Chinese ID card held to the phone (NFC). present() makes the tag
 * of a card that a run gives; the card answers the app's APDUs through IsoDep (use
 * @Config(shadows = StandInNfc.Card.class)): SELECT of its application, then READ BINARY of its
 * data, secured as the U53 reader's (for the decode server to open). A removed card answers
 * nothing (TagLostException).
 */
public class StandInNfc {
	private static final byte[] AID = {(byte) 0xF0, 0x49, 0x44, 0x43, 0x41, 0x52, 0x44};
	private static final int ISO_DEP = 3, NFC_A = 1, NFC_B = 2;
	private static final Map<String, IdCard> CARDS = new HashMap<>();
	private static int nextId;

	/** The tag of an ID card held to the phone. */
	public static synchronized Tag present(IdCard card) {
		byte[] id = {0x49, 0x44, 0x00, (byte) ++nextId};
		CARDS.put(Arrays.toString(id), card);
		return Tag.createMockTag(id, new int[] {NFC_B, ISO_DEP}, new Bundle[] {new Bundle(), new Bundle()}, 0);
	}

	/** A tag that is no ID card (no IsoDep). */
	public static Tag otherTag() {
		return Tag.createMockTag(new byte[] {0x04, 0x11, 0x22, 0x33}, new int[] {NFC_A}, new Bundle[] {new Bundle()}, 0);
	}

	/** Takes the card away from the phone. */
	public static synchronized void remove(Tag tag) {
		CARDS.remove(Arrays.toString(tag.getId()));
	}

	private static synchronized IdCard card(Tag tag) {
		return CARDS.get(Arrays.toString(tag.getId()));
	}

	@Implements(IsoDep.class)
	public static class Card extends ShadowIsoDep {
		@RealObject IsoDep realIsoDep;

		@Implementation
		protected byte[] transceive(byte[] apdu) throws IOException {
			// Answers without checking that connect() came first, while Android's IsoDep throws
			// IllegalStateException when transceive is called before connect().
			IdCard card = card(realIsoDep.getTag());
			if (card == null) throw new TagLostException("Tag was lost.");
			if (apdu.length >= 5 && apdu[1] == (byte) 0xA4) {
				boolean mine = apdu.length == 5 + AID.length && Arrays.equals(Arrays.copyOfRange(apdu, 5, apdu.length), AID);
				return mine ? new byte[] {(byte) 0x90, 0x00} : new byte[] {0x6A, (byte) 0x82};
			}
			if (apdu.length == 5 && apdu[1] == (byte) 0xB0) {
				byte[] data = U53Reader.crypt(card.data());
				int offset = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF);
				if (offset >= data.length) return new byte[] {0x6B, 0x00};
				int n = Math.min(apdu[4] & 0xFF, data.length - offset);
				byte[] out = Arrays.copyOfRange(data, offset, offset + n + 2);
				out[n] = (byte) 0x90;
				out[n + 1] = 0x00;
				return out;
			}
			return new byte[] {0x6D, 0x00};
		}
	}
}
