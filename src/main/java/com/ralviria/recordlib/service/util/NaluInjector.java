/*
 * Builds an FLV video tag with an extra length-prefixed NAL unit inserted before or after the
 * tag's existing ones, and updates the tag's data size and trailing tag size to match. It also
 * builds a small byte payload that wraps a UTF-8 string behind a four-letter marker. Both methods
 * return null for input they reject.
 */
package com.ralviria.recordlib.service.util;

import java.nio.charset.Charset;

public class NaluInjector {

	public static byte [] injectNaluToFlvVideoFrame(byte[] flvFrame, byte [] nalu, boolean useFirstNalu) {
		byte[] header = null;
		
		// These 16 bytes are the 11-byte FLV tag header plus 5 bytes of video header: the codec
		// byte, the packet type and a 3-byte composition time.
		int fixedFlvHeaderLength = 16;
		
		
		// check: video tag, AVC codec, NALU packet
		if (flvFrame.length < 20 || flvFrame[0] != 9 || (flvFrame[11] & 0x0F) != 7 || flvFrame[12] != 1) {
			return null;
		}
		header = new byte[fixedFlvHeaderLength];
		System.arraycopy(flvFrame, 0, header, 0, header.length);
		
		// prepare nalu size in flv frame type 1: 4 bytes
		int naluDataLengthWithSize = 4 + nalu.length;
		
		// flv size = 3 bytes
		byte [] sizeBytes = intToByteArray3(naluDataLengthWithSize + ((header[1] & 0xFF) << 16) + ((header[2] & 0xFF) << 8) + (header[3] & 0xFF));
		// Bytes 1 to 3 hold the tag's 24-bit data size, grown by the 4 length bytes plus the unit,
		// so 100 with a 10-byte unit becomes 114. Only the low 24 bits are kept.
		System.arraycopy(sizeBytes, 0, header, 1, sizeBytes.length);
		
		// The copy length flvFrame.length - 16 - 4 leaves out the old trailing 4-byte size, which
		// is rewritten at the end.
		byte [] extendFrame = new byte[flvFrame.length + 4 + nalu.length]; 
		System.arraycopy(header, 0, extendFrame, 0, header.length);
		
		if (useFirstNalu)
		{
			// append new nalu
			sizeBytes = intToByteArray4(nalu.length);
			System.arraycopy(sizeBytes, 0, extendFrame, header.length, sizeBytes.length);
			System.arraycopy(nalu, 0, extendFrame, header.length + sizeBytes.length, nalu.length);
			// original nalus without the trailing pre tag size
			System.arraycopy(flvFrame, fixedFlvHeaderLength, extendFrame, header.length + sizeBytes.length + nalu.length, flvFrame.length - header.length - 4);
		}
		else {
			// copy orignal nalus
			System.arraycopy(flvFrame, fixedFlvHeaderLength, extendFrame, header.length, flvFrame.length - header.length - 4);
			sizeBytes = intToByteArray4(nalu.length);
			System.arraycopy(sizeBytes, 0, extendFrame, extendFrame.length - (4 + nalu.length + 4), sizeBytes.length);
			System.arraycopy(nalu, 0, extendFrame, extendFrame.length - (4 + nalu.length), nalu.length);
	
		}
		// new pre tag size
		sizeBytes = intToByteArray4(extendFrame.length - 4);
		// The last 4 bytes give the tag's length without themselves, so a 120-byte input with a
		// 10-byte unit yields 134 bytes ending in 130.
		System.arraycopy(sizeBytes, 0, extendFrame, extendFrame.length - 4, 4); 
		return extendFrame;
	}

	private static byte[] intToByteArray3(int n) {
		byte[] b = new byte[3]; 
		b[0] = (byte)((n >> 16) & 0x0ff); 
		b[1] = (byte)((n >> 8) & 0xff); 
		b[2] = (byte) (n & 0xff); 
		return b; 
	}
	private static byte[] intToByteArray2(int n) {
		byte[] b = new byte[2]; 
		b[0] = (byte)((n >> 8) & 0xff); 
		b[1] = (byte) (n & 0xff); 
		return b; 
	}
	private static byte[] intToByteArray4(int n) {
		byte[] b = new byte[4]; 
		b[0] = (byte)((n >> 24) & 0xff); 
		b[1] = (byte)((n >> 16) & 0xff); 
		b[2] = (byte)((n >> 8) & 0xff); 
		b[3] = (byte) (n & 0xff); 
		return b; 
	}	
	
	public static byte [] seiKeyframeInfo(String lastSeisStr) {
		if (lastSeisStr == null) 
			return null;

		byte[] seiData = null;
		try {
			seiData = lastSeisStr.getBytes(Charset.forName("UTF-8"));
		}
		catch(Exception e) 
		{
		}
		
		if (seiData == null) 
		{
			return null;
		}
		
		int extraSeiBytes = 0;
		// The cap keeps the size either in one byte or in 0xFF plus a remainder below 0xFF, since
		// 500 - 255 = 245.
		if (seiData.length + 4 > 500) {
			return null;
		}
		if (seiData.length + 4 >= 0xFF) {
			extraSeiBytes = 1;
		}

		// Two leading bytes, one or two size bytes, the four marker letters, the text and a
		// trailing 0x80. A 5-byte string gives 13 bytes with size byte 9, and a 260-byte string
		// gives the size bytes 0xFF then 9.
		byte [] seiKeyframeInfo = new byte[seiData.length + 4 + 3 + 1 + extraSeiBytes]; 
		
		int offset = 0;
		seiKeyframeInfo[offset++] = 0x66; // value 0x66
		seiKeyframeInfo[offset++] = 0x05; // payload type
		
		
		if (seiData.length + 4 >= 0xFF) {
			seiKeyframeInfo[offset++] = (byte)0xFF;
			seiKeyframeInfo[offset++] = (byte)(seiData.length + 4 - 0xFF);
		}else {
			seiKeyframeInfo[offset++] = (byte)(seiData.length + 4);
		}	
		// CMKL
		seiKeyframeInfo[offset++] = 'C';
		seiKeyframeInfo[offset++] = 'M';
		seiKeyframeInfo[offset++] = 'K';
		seiKeyframeInfo[offset++] = 'L';
		System.arraycopy(seiData, 0, seiKeyframeInfo, offset, seiData.length);
		offset += seiData.length;
		
		seiKeyframeInfo[offset++] = (byte) (0x80);
		
		return seiKeyframeInfo;
	}
}
