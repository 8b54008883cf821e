/*
 * Stand-in for the SIM applet that fronts a MIFARE Classic card (see SEService): sixteen sectors
 * of three 16-byte data blocks, kept in memory, one card per device (application context). It
 * answers READ (INS 01: P1 sector, P2 block, Le 16) and WRITE (INS 02: P1 sector, P2 block,
 * Lc 16, 16 data bytes) with ISO 7816 status words.
 */
package org.simalliance.openmobileapi;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

class MifareApplet {

	static final byte[] AID = { (byte) 0xA0, 0x00, 0x00, 0x00, 0x18, 0x52, 0x01, 0x04, 0x00, (byte) 0xF0,
			(byte) 0xEA, 0x00, 0x4C, 0x4F, 0x43 };

	private static final int SECTORS = 16;
	private static final int BLOCKS = 3;
	private static final int BLOCK_SIZE = 16;
	private static final Map<Context, MifareApplet> CARDS = new WeakHashMap<Context, MifareApplet>();

	private final byte[][][] blocks = new byte[SECTORS][BLOCKS][BLOCK_SIZE];

	static synchronized MifareApplet of(Context context) {
		Context device = context.getApplicationContext();
		MifareApplet applet = CARDS.get(device);
		if (applet == null) {
			applet = new MifareApplet();
			CARDS.put(device, applet);
		}
		return applet;
	}

	synchronized byte[] process(byte[] apdu) {
		if (apdu.length < 5) {
			return status(0x6700);
		}
		if (apdu[0] != 0x00) {
			return status(0x6E00);
		}
		int sector = apdu[2] & 0xFF;
		int block = apdu[3] & 0xFF;
		int length = apdu[4] & 0xFF;
		if (apdu[1] != 0x01 && apdu[1] != 0x02) {
			return status(0x6D00);
		}
		if (sector >= SECTORS || block >= BLOCKS) {
			return status(0x6B00);
		}
		if (length != BLOCK_SIZE) {
			return status(0x6700);
		}
		if (apdu[1] == 0x01) {
			byte[] response = new byte[BLOCK_SIZE + 2];
			System.arraycopy(blocks[sector][block], 0, response, 0, BLOCK_SIZE);
			response[BLOCK_SIZE] = (byte) 0x90;
			return response;
		}
		if (apdu.length < 5 + BLOCK_SIZE) {
			return status(0x6700);
		}
		System.arraycopy(apdu, 5, blocks[sector][block], 0, BLOCK_SIZE);
		return status(0x9000);
	}

	private static byte[] status(int word) {
		return new byte[] { (byte) (word >> 8), (byte) word };
	}
}
