/*
 * Checks the byte layout of packets built by UDPProtocol by reading them back as 4-byte ints and
 * 32-byte zero-padded names at fixed offsets. In every case offset 4 holds the packet's full
 * length and offset 12 the value passed as the last argument.
 */
package com.brirolor.uhome.merchant.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brirolor.uhome.merchant.entity.Advertisement;
import com.brirolor.util.DataToByte;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class UDPProtocolTest {

	/**
	 * Reads the int through DataToByte.getInt, so the test follows whatever byte order that helper
	 * uses.
	 */
	private static int intAt(byte[] p, int offset) {
		return DataToByte.getInt(Arrays.copyOfRange(p, offset, offset + 4));
	}

	private static String nameAt(byte[] p, int offset) throws Exception {
		byte[] name = Arrays.copyOfRange(p, offset, offset + 32);
		int end = 0;
		// The name ends at the first zero byte, or after all 32 bytes when there is none.
		while (end < name.length && name[end] != 0) {
			end++;
		}
		return new String(name, 0, end, UDPProtocol.ENCODING);
	}

	private static Map<Integer, ArrayList<Advertisement>> adverts(int count) {
		Map<Integer, ArrayList<Advertisement>> all = new LinkedHashMap<Integer, ArrayList<Advertisement>>();
		for (int i = 0; i < count; i++) {
			Advertisement adv = new Advertisement();
			adv.setAreaNum(100 + i);
			adv.setFileName("广告" + i + ".jpg");
			// Even i go to area 0 and odd i to area 1; the linked map keeps area 0 first because
			// it is inserted first.
			int area = i % 2;
			if (!all.containsKey(area)) {
				all.put(area, new ArrayList<Advertisement>());
			}
			all.get(area).add(adv);
		}
		return all;
	}

	@Test
	public void remoteLoginCarriesTerminalAndPasswordMd5() {
		byte[] p = new UDPProtocol().remoteLogin("123456", 7);
		assertEquals(48, p.length);
		assertEquals(48, intAt(p, 4));
		assertEquals(20, intAt(p, 8));
		assertEquals(7, intAt(p, 12));
		// The password's MD5 fills the last 32 bytes as hex text: 16 + 32 = 48 bytes in all.
		assertArrayEquals("e10adc3949ba59abbe56e057f20f883e".getBytes(), Arrays.copyOfRange(p, 16, 48));
		// each packet takes the next id
		assertEquals(intAt(p, 0) + 1, intAt(new UDPProtocol().respAdv(7, 3), 0));
	}

	@Test
	public void respAdvAnswersTheUpdateNotice() {
		byte[] p = new UDPProtocol().respAdv(7, 3);
		// 24 = 16 leading bytes plus two ints: the reply type and the second argument.
		assertEquals(24, p.length);
		assertEquals(24, intAt(p, 4));
		assertEquals(7, intAt(p, 12));
		assertEquals(1, intAt(p, 16)); // AD_RECV
		assertEquals(3, intAt(p, 20));
	}

	@Test
	public void twoAdvertsInOnePacket() throws Exception {
		Map<Integer, ArrayList<Advertisement>> all = adverts(2);
		byte[][] packets = new UDPProtocol().respAdvGet(all, 7);
		assertEquals(1, packets.length);
		byte[] p = packets[0];
		// Each advert takes 36 bytes, a 4-byte area number followed by a 32-byte name, starting at
		// offset 32; two adverts give 2 * 36 + 36 = 108.
		assertEquals(2 * 36 + 36, p.length);
		assertEquals(p.length, intAt(p, 4));
		assertEquals(7, intAt(p, 12));
		assertEquals(5, intAt(p, 16)); // AD_GET_RESP
		assertEquals(1, intAt(p, 20));
		assertEquals(0, intAt(p, 24));
		assertEquals(2, intAt(p, 28));
		// areas in the map's order: advert 0 (area 0), then advert 1 (area 1)
		assertEquals(100, intAt(p, 32));
		assertEquals("广告0.jpg", nameAt(p, 36));
		assertEquals(101, intAt(p, 68));
		assertEquals("广告1.jpg", nameAt(p, 72));
	}

	@Test
	public void thirteenAdvertsToAPacket() throws Exception {
		byte[][] full = new UDPProtocol().respAdvGet(adverts(13), 7);
		assertEquals(1, full.length);
		assertEquals(13, intAt(full[0], 28));
		assertEquals(13 * 36 + 36, full[0].length);

		// Thirteen adverts fit in one 504-byte packet, but fourteen spill over: the second packet
		// holds one advert in 72 bytes, offset 24 rises to 1, and entries keep the map's order,
		// evens then odds, across both packets.
		Map<Integer, ArrayList<Advertisement>> all = adverts(14);
		ArrayList<Advertisement> order = new ArrayList<Advertisement>();
		for (ArrayList<Advertisement> area : all.values()) {
			order.addAll(area);
		}
		byte[][] packets = new UDPProtocol().respAdvGet(all, 7);
		assertEquals(2, packets.length);
		assertEquals(13 * 36 + 36, packets[0].length);
		assertEquals(13, intAt(packets[0], 28));
		assertEquals(1, intAt(packets[1], 24));
		assertEquals(1, intAt(packets[1], 28));
		assertEquals(72, packets[1].length);
		for (int j = 0; j < 13; j++) {
			assertEquals(order.get(j).getAreaNum(), intAt(packets[0], 32 + j * 36));
			assertEquals(order.get(j).getFileName(), nameAt(packets[0], 36 + j * 36));
		}
		assertEquals(order.get(13).getAreaNum(), intAt(packets[1], 32));
		assertEquals(order.get(13).getFileName(), nameAt(packets[1], 36));
	}
}
