package com.cisco.aesop.smtp;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;

/**
 *	Implementation of Base64 coding and decoding.
 */
public class Base64
{
	private static final String b64chars =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private static final char[] b64char = b64chars.toCharArray();
	private static final char B64_PAD = '=';

	/**
	 *	Encodes a byte array into a Base64 string.
	 *	@param data data to be Base64-encoded
	 *	@param length number of bytes to be encoded
	 *	@return the encoded string
	 */
	public static String encode(byte data[], int length)
	{
		int i, j, nLeft, chunkLen, s;
		// Chunks of 57 bytes encode to exactly 76 characters (57 * 4 / 3), so each output line is
		// 76 characters plus CRLF.
		byte chunk[] = new byte[57];
		// Capacity is only an estimate: 4/3 of the input plus 2 per line, e.g. 57 bytes gives 76 +
		// 2 * 2 = 80 for a 78-character result.
		StringBuffer enc = new StringBuffer((length * 4 / 3)
			+ (((length * 4 / 3) / 76) + 1) * 2);

		nLeft = length;
		s = 0;

		while (nLeft > 0) {
			chunkLen = Math.min(nLeft, 57);
			nLeft -= chunkLen;

			// copy 57 bytes into the chunk buffer, then pad with 0s if
			// less than 57
			for (i = 0; i < chunkLen; ++i)
				chunk[i] = data[s++];
			// Zeroing the tail lets a short final group read chunk[i+1] and chunk[i+2] without
			// leftovers from the previous chunk.
			for (i = chunkLen; i < 57; ++i)
				chunk[i] = (byte)0;

			i = 0;

			// process the chunk 3 bytes at a time
			while (chunkLen > 0) {
				// each 3 bytes in the input results in 4 bytes
				// in the output (6-bits in each output byte)
				j = (chunk[i] >> 2) & 0x3f;
				enc.append(b64char[j]);
				j = ((chunk[i] << 4) & 0x30) |
					((chunk[i+1] >> 4) & 0x0f);
				enc.append(b64char[j]);
				if (chunkLen == 1) {
					enc.append(B64_PAD);
					enc.append(B64_PAD);
				}
				else {
					j = ((chunk[i+1] << 2) & 0x3c) |
						((chunk[i+2] >> 6) & 0x03);
					enc.append(b64char[j]);
				}
				if (chunkLen == 2)
					enc.append(B64_PAD);
				else if (chunkLen > 2) {
					j = chunk[i+2] & 0x3f;
					enc.append(b64char[j]);
				}
				chunkLen -= 3;
				i += 3;
			}
			// Added after every chunk including the last; an empty input returns an empty string.
			enc.append("\r\n");		// newline after each chunk
		}
		return enc.toString();
	}

	/**
	 *	Decodes a Base64-encoded byte array into a Base64-decoded
	 *	byte array.
	 *	@param data data to be decoded
	 *	@param buff buffer to hold the decoded data
	 *	@return number of bytes decoded
	 */
	public static int decode(byte data[], byte buff[]) throws SmtpException
	{
		return decode(data, buff, 0);
	}

	/**
	 *	Decodes a Base64-encoded byte array into a Base64-decoded
	 *	byte array.
	 *	@param data data to be decoded
	 *	@param buff buffer to hold the decoded data
	 *	@param startOff an offset into buff
	 *	@return number of bytes decoded
	 */
	public static int decode(byte data[], byte buff[], int startOff)
		throws SmtpException
	{
		int i, j, nLeft, chunkLen, s, nRead = 0, b0, b1, b2;
		int out = startOff;

		nLeft = data.length;
		s = 0;

		// process the input data
		while (nLeft > 0 && s < data.length) {
			chunkLen = Math.min(nLeft, 76);

			for (i = 0; i < chunkLen; ++i) {
				// stop at an '=' or \r or \n
				if (data[s+i] == '=' || data[s+i] == '\r'
					|| data[s+i] == '\n')
					break;
			}
			nLeft -= i;
			chunkLen = i;
			nRead = 0;

			while (chunkLen > 0) {
				// process 4 input characters (6-bits each) at a time
				// into 3 output characters (8-bits each)

				j = Math.min(chunkLen, 4);
				for (b0 = 0; b0 < j; ++b0) {
					// The byte widens to an int before the lookup, so any byte of 0x80 or above is
					// rejected as invalid.
					if ((b1 = b64chars.indexOf(data[s+b0])) == -1)
						throw new SmtpException("Invalid base64 char:"
							+ " decimal " + data[s+b0]);
					// Overwrites the caller's input array with 6-bit values, so data no longer
					// holds Base64 text afterwards.
					data[s+b0] = (byte)b1;
				}

				if (chunkLen > 3) {
					// we have a full-sized chunk (4 bytes)
					b0 = (data[s+0] << 2) | (data[s+1] >> 4);
					buff[out++] = (byte)b0;
					b1 = (data[s+1] << 4) | (data[s+2] >> 2);
					buff[out++] = (byte)b1;
					b2 = (data[s+2] << 6) | (data[s+3]);
					buff[out++] = (byte)b2;
					nRead += 4;
				
				} else {
					// last chunk may be less than 4 bytes
					if (chunkLen > 1) {
						b0 = (data[s+0] << 2) | (data[s+1] >> 4);
						buff[out++] = (byte)b0;
						nRead += 2;
					}
					if (chunkLen > 2) {
						b1 = (data[s+1] << 4) | (data[s+2] >> 2);
						buff[out++] = (byte)b1;
						++nRead;
					}
				}
				chunkLen -= nRead;
				s += nRead;
				nRead = 0;
			}

			// skip newline characters
			while (nLeft != 0 && s < data.length) {
				if (data[s] == '\r' || data[s] == '\n'
					|| data[s] == '=') {
					--nLeft;
					++s;
				} else break;
			}
		}

		return out - startOff;			// return number of bytes decoded
	}

	public static void main(String[] args)
	{
		try {
			BufferedReader in = new BufferedReader(new FileReader(args[0]));
			FileOutputStream out = new FileOutputStream(args[1]);
			String inStr;
			byte[] buf = null;
			buf = new byte[100];
			int len;

			while ((inStr = in.readLine()) != null) {
				// Each line is decoded on its own; 100 bytes holds the 57 bytes decoded from a
				// 76-character line.
				len = decode(inStr.getBytes(), buf);
				out.write(buf, 0, len);
			}

			in.close();
			out.flush();
			out.close();

		} catch (Exception e) {
			System.out.println("Got exception: " + e.getMessage());
		}
	}
}
