package com.cisco.aesop.mediamaster.jsound.utility;

import com.cisco.aesop.mediamaster.MMLog;

/**
 * Reads and writes single PCM samples of 1 or 2 bytes at a byte offset, in either byte order. Only
 * sizes 1 and 2 are handled. Any other length logs a warning, reads then return 0, and writes
 * leave the buffer untouched.
 */
public class SampleConversion
{
    // Constants
    private static final String CLASS_NAME = SampleConversion.class.getName();

    // Singleton Elements
    private static MMLog _log = MMLog.Factory.getInstance();

    // Conversion Methods
    /**
     * @param aBuffer byte array of sound data, from left to right.
     * @param aOffset buffer index of the first sample.
     * @param aLen sample length in bytes (e.g. 1 = byte, 2 = short).
     * @param isSigned value, true if signed sample representation.
     * @param aBigEndian value, true for Big Endian, false Little Endian
     * @return Integer representation of the byte array provided.
     */
    public static int byteToInt(byte[] aBuffer, int aOffset, int aLen, boolean isSigned, boolean aBigEndian)
    {
        // An offset plus length that runs past the end is rejected before any byte is read. Each
        // byte-order method repeats this check, so those methods can also be called directly.
        if (aBuffer.length < (aOffset + aLen))
            throw new IllegalArgumentException("byteToInt() - " + "Bad offset (" + aOffset
                    + ") and length (" + aLen + ") combination; exceeds buffer length (" + aBuffer.length + ")");

        return aBigEndian ? byteToIntBE(aBuffer, aOffset, aLen, isSigned) : byteToIntLE(aBuffer, aOffset, aLen,
                isSigned);
    }

    /**
     * @param aBuffer byte array of sound data, from left to right.
     * @param aOffset buffer index of the first sample.
     * @param aLen sample length in bytes (e.g. 1 = byte, 2 = short).
     * @param isSigned value, true if signed sample representation.
     * @param isBigEndian value, true for Big Endian, false Little Endian
     * @param aValue integer representation of the byte array requested.
     */
    public static void intToByte(byte[] aBuffer, int aOffset, int aLen, boolean isSigned, boolean isBigEndian,
            int aValue)
    {
        if (aBuffer.length < (aOffset + aLen))
            throw new IllegalArgumentException("intToByte() - " + "Bad offset (" + aOffset
                    + ") and length (" + aLen + ") combination; exceeds buffer length (" + aBuffer.length + ")");

        if (isBigEndian)
            intToByteBE(aBuffer, aOffset, aLen, isSigned, aValue);
        else
            intToByteLE(aBuffer, aOffset, aLen, isSigned, aValue);
    }

    // Conversion Methods - Big Endian
    /**
     * @param aBuffer byte array of sound data, from left to right.
     * @param aOffset buffer index of the first sample.
     * @param aLen sample length in bytes (e.g. 1 = byte, 2 = short).
     * @param isSigned value, true if signed sample representation.
     * @return Integer representation of the byte array provided.
     */
    public static int byteToIntBE(byte[] aBuffer, int aOffset, int aLen, boolean isSigned)
    {
        if (aBuffer.length < (aOffset + aLen))
            throw new IllegalArgumentException("byteToIntBE() - " + "Bad offset (" + aOffset
                    + ") and length (" + aLen + ") combination; exceeds buffer length (" + aBuffer.length + ")");

        int aValue = 0;
        switch (aLen)
        {
        case 1: // 8bit address
            if (isSigned)
                // 8bit 2's
                aValue = aBuffer[aOffset];

            else
                // 8bit unsigned
                aValue = (byte) (aBuffer[aOffset] ^ 0x80);
            break;

        case 2: // 16bit address
            // The high byte keeps its sign through the shift. The low byte is masked with 0xFF
            // because its sign extension would otherwise overwrite the high byte. E.g. bytes 0xFF
            // 0x38 give -256 | 0x38 = -200.
            if (isSigned)
                // 16bit 2's
                aValue = (aBuffer[aOffset] << 8) | (aBuffer[aOffset + 1] & 0xFF);
            else
                // 16bit unsigned
                aValue = (((byte) (aBuffer[aOffset] ^ 0x80)) << 8) | (aBuffer[aOffset + 1] & 0xFF);
            break;

        // A 24- or 32-bit sample ends up here and reads as 0, so callers must keep to 1 or 2
        // bytes.
        default: // Unsupported Sample Size
            _log.warn(CLASS_NAME + ".byteToIntBE() - Unsupported Byte size to read: " + aLen);
            break;
        }

        return aValue;
    }

    /**
     * @param aBuffer byte array of sound data, from left to right.
     * @param aOffset buffer index of the first sample.
     * @param aLen sample length in bytes (e.g. 1 = byte, 2 = short).
     * @param isSigned value, true if signed sample representation.
     * @param aValue integer representation of the byte array requested.
     */
    public static void intToByteBE(byte[] aBuffer, int aOffset, int aLen, boolean isSigned, int aValue)
    {
        if (aBuffer.length < (aOffset + aLen))
            throw new IllegalArgumentException("intToByteBE() - " + "Bad offset (" + aOffset
                    + ") and length (" + aLen + ") combination; exceeds buffer length (" + aBuffer.length + ")");

        switch (aLen)
        {
        case 1: // 8bit address
            // Only the low 8 bits are kept, so larger values wrap.
            aBuffer[aOffset] = (byte) ((isSigned ? aValue : aValue ^ 0x80) & 0xFF);
            break;

        case 2: // 16bit address
            // Only the low 16 bits of aValue are stored, and out-of-range values wrap rather than
            // clamp. E.g. 40000 is written as 0x9C 0x40 and reads back as -25536.
            aBuffer[aOffset] = (byte) (((isSigned ? aValue : aValue ^ 0x8000) >> 8) & 0xFF);
            aBuffer[aOffset + 1] = (byte) (aValue & 0xFF);
            break;

        default: // Unsupported Sample Size
            _log.warn(CLASS_NAME + ".intToByteBE() - Unsupported Byte size to read: " + aLen);
            break;
        }
    }

    // Conversion Methods - Little Endian
    /**
     * @param aBuffer byte array of sound data, from left to right.
     * @param aOffset buffer index of the first sample.
     * @param aLen sample length in bytes (e.g. 1 = byte, 2 = short).
     * @param isSigned value, true if signed sample representation.
     * @return Integer representation of the byte array provided.
     */
    public static int byteToIntLE(byte[] aBuffer, int aOffset, int aLen, boolean isSigned)
    {
        if (aBuffer.length < (aOffset + aLen))
            throw new IllegalArgumentException("byteToIntLE() - " + "Bad offset (" + aOffset
                    + ") and length (" + aLen + ") combination; exceeds buffer length (" + aBuffer.length + ")");

        int aValue = 0;
        switch (aLen)
        {
        case 1: // 8bit address
            if (isSigned)
                // 8bit 2's
                aValue = aBuffer[aOffset];

            else
                // 8bit unsigned
                aValue = (byte) (aBuffer[aOffset] ^ 0x80);
            break;

        case 2: // 16bit address
            // This is the big-endian read with the bytes swapped: here the byte at aOffset + 1 is
            // the high byte.
            if (isSigned)
                // 16bit 2's
                aValue = (aBuffer[aOffset + 1] << 8) | (aBuffer[aOffset] & 0xFF);
            else
                // 16bit unsigned
                aValue = (((byte) (aBuffer[aOffset + 1] ^ 0x80)) << 8) | (aBuffer[aOffset] & 0xFF);
            break;

        default: // Unsupported Sample Size
            _log.warn(CLASS_NAME + ".byteToIntLE() - Unsupported Byte size to read: " + aLen);
            break;
        }

        return aValue;
    }

    /**
     * @param aBuffer byte array of sound data, from left to right.
     * @param aOffset buffer index of the first sample.
     * @param aLen sample length in bytes (e.g. 1 = byte, 2 = short).
     * @param isSigned value, true if signed sample representation.
     * @param aValue integer representation of the byte array requested.
     */
    public static void intToByteLE(byte[] aBuffer, int aOffset, int aLen, boolean isSigned, int aValue)
    {
        if (aBuffer.length < (aOffset + aLen))
            throw new IllegalArgumentException("intToByteLE() - " + "Bad offset (" + aOffset
                    + ") and length (" + aLen + ") combination; exceeds buffer length (" + aBuffer.length + ")");

        switch (aLen)
        {
        case 1: // 8bit address
            aBuffer[aOffset] = (byte) ((isSigned ? aValue : aValue ^ 0x80) & 0xFF);
            break;

        case 2: // 16bit address
            // Low byte first, e.g. -200 is written as 0x38 0xFF.
            aBuffer[aOffset] = (byte) (aValue & 0xFF);
            aBuffer[aOffset + 1] = (byte) (((isSigned ? aValue : aValue ^ 0x8000) >> 8) & 0xFF);
            break;

        default: // Unsupported Sample Size
            _log.warn(CLASS_NAME + ".intToByteLE() - Unsupported Byte size to read: " + aLen);
            break;
        }
    }

}
