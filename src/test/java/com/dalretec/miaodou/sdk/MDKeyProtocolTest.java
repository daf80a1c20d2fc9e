package com.dalretec.miaodou.sdk;

import com.dalretec.miaodou.sdk.core.model.MDVirtualKey;
import com.dalretec.miaodou.sdk.core.protocol.MDKeyProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** How MDKeyProtocol reads a lock's answer when the native decoder is missing (its fallback). */
@RunWith(RobolectricTestRunner.class)
public class MDKeyProtocolTest {

	private final MDKeyProtocol protocol = MDKeyProtocol.getInstance();

	/** An answer of length bytes: the status byte, then zeros. */
	private static byte[] answer(char status, int length) {
		byte[] data = new byte[length];
		data[0] = (byte) status;
		return data;
	}

	@Test
	public void parseResponseReadsTheMarkersAndChecksTheAnswerForm() {
		assertNull(protocol.parseResponse(null, "ssid", "1C", "pw"));
		assertEquals("7", protocol.parseResponse(answer('7', 17), "ssid", "1C", "pw"));
		assertTrue(protocol.isParseOk());
		assertEquals("2", protocol.parseResponse(answer('2', 17), "ssid", "1C", "pw"));
		assertNull(protocol.parseResponse(answer('5', 17), "ssid", "1C", "pw"));
		// a marker in an answer of the wrong length still reads, but the form is not ok
		assertEquals("0", protocol.parseResponse(answer('0', 16), "ssid", "1C", "pw"));
		assertFalse(protocol.isParseOk());
		byte[] data = new byte[17];
		data[1] = '0';
		assertEquals("0", protocol.parseResponse(data, "ssid", "1C", "pw"));
		assertFalse(protocol.isParseOk());
		// a one-byte answer has no form to check and no marker
		assertNull(protocol.parseResponse(answer('7', 1), "ssid", "1C", "pw"));
		assertFalse(protocol.isParseOk());
	}

	@Test
	public void parseStatusCharClearsBytesOneAndTwoAndGivesTheFirstCharacter() {
		MDVirtualKey key = MiaodouKeyAgent.makeVirtualKey(null, "u", "East gate", "CM01", "MD00A1,S1,ID2,SSID,pw,0,1");
		byte[] data = answer('0', 17);
		data[1] = 0x12;
		data[2] = 0x34;
		assertEquals("0", protocol.parseStatusChar(data, key));
		assertEquals(0, data[1]);
		assertEquals(0, data[2]);
		assertNull(protocol.parseStatusChar(answer('9', 17), key));
	}
}
