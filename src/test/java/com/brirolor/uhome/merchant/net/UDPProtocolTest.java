package com.brirolor.uhome.merchant.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brirolor.util.DataToByte;

import java.util.Arrays;

import org.junit.Test;

public class UDPProtocolTest {

	@Test
	public void remoteLoginCarriesTerminalAndPasswordMd5() {
		byte[] p = new UDPProtocol().remoteLogin("123456", 7);
		assertEquals(48, p.length);
		assertEquals(48, DataToByte.getInt(Arrays.copyOfRange(p, 4, 8)));
		assertEquals(20, DataToByte.getInt(Arrays.copyOfRange(p, 8, 12)));
		assertEquals(7, DataToByte.getInt(Arrays.copyOfRange(p, 12, 16)));
		assertArrayEquals("e10adc3949ba59abbe56e057f20f883e".getBytes(), Arrays.copyOfRange(p, 16, 48));
	}
}
