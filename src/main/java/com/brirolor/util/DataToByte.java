package com.brirolor.util;

public class DataToByte {

    /**
     * Writes the int little-endian: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
     */
    public static byte[] intTobyte(int num) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((num) & 0xff);
        bytes[1] = (byte) ((num >> 8) & 0xff);
        bytes[2] = (byte) ((num >> 16) & 0xff);
        bytes[3] = (byte) ((num >> 24) & 0xff);
        return bytes;
    }

    /**
     * long 转为 8 字节数组，低位在前
     * 
     * @param value
     * @return
     */
    public static byte[] longToByte(long value) {
	byte[] data = new byte[8];
	for (int i = 0; i < data.length; ++i) {
	    // The cast keeps only the low byte after each shift, so no 0xff mask is needed; i * 8
	    // binds before >>.
	    data[i] = (byte) (value >> i * 8);
	}
	return data;
    }

    public byte[] shortToByte(short num) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) ((num) & 0xff);
        bytes[1] = (byte) ((num >> 8) & 0xff);
        return bytes;
    }

    public byte[] floatToByte(float floatData) {
        int intBits = Float.floatToRawIntBits(floatData);
        return intTobyte(intBits);
    }

    /**
     * 从数组最后 4 个字节读取 int，低位在前
     * 
     * @param a
     * @return
     */
    public final static int getInt(byte a[]) {
        // Arrays shorter than 4 bytes throw ArrayIndexOutOfBoundsException.
        return getInt(a, a.length - 1);
    }

    /**
     * 从以 index 结尾的 4 个字节读取 int，低位在前
     * 
     * @param a
     * @param index
     * @return
     */
    public final static int getInt(byte a[], int index) {
        // The byte at index is the high byte, so {0x04, 0x03, 0x02, 0x01} with index 3 gives
        // 0x01020304, reversing intTobyte; index must be at least 3.
        return (0xff & a[index]) << 24 | (0xff & a[index - 1]) << 16 | (0xff & a[index - 2]) << 8 | 0xff & a[index - 3];
    }

    /**
     * a 为高字节，b 为低字节，组合为 short
     * 
     * @param a
     * @param b
     * @return
     */
    public final static short getShort(byte a, byte b) {
        // The masks stop a negative b from sign-extending over a: (0x12, 0xFF) gives 0x12FF. To
        // read shortToByte output, pass bytes[1], bytes[0].
        return (short) ((0xff & a) << 8 | (0xff & b));
    }
}
