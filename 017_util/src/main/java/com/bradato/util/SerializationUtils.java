package com.bradato.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Writes and reads strings of any length in modified UTF-8, one character at a time.
 */
public final class SerializationUtils {

    private SerializationUtils() {
    }

    /** Writes the length (-1 for null) and then each character. */
    public static void writeString(DataOutput out, String value) throws IOException {
        if (value == null) {
            out.writeInt(-1);
            return;
        }
        // The length counts chars, not bytes, because the reader reads one char at a time.
        out.writeInt(value.length());
        for (int i = 0; i < value.length(); i++) {
            writeCharUTF(out, value.charAt(i));
        }
    }

    public static String readString(DataInput in) throws IOException {
        int length = in.readInt();
        // Any negative length reads back as null.
        if (length < 0) {
            return null;
        }
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = readCharUTF(in);
        }
        return new String(chars);
    }

    /** Writes one character as DataOutput.writeUTF would, without the length. */
    public static void writeCharUTF(DataOutput out, char c) throws IOException {
        // '\0' falls through to two bytes, 0xC0 0x80, so no zero byte is written, as in modified
        // UTF-8. Each surrogate is written alone as three bytes.
        if (c >= 0x0001 && c <= 0x007F) {
            out.writeByte(c);
        } else if (c <= 0x07FF) {
            // For example, 'é' (0xE9) is written as 0xC3 0xA9.
            out.writeByte(0xC0 | (c >> 6) & 0x1F);
            out.writeByte(0x80 | c & 0x3F);
        } else {
            out.writeByte(0xE0 | (c >> 12) & 0x0F);
            out.writeByte(0x80 | (c >> 6) & 0x3F);
            out.writeByte(0x80 | c & 0x3F);
        }
    }

    /** Reads one character written by {@link #writeCharUTF}. */
    public static char readCharUTF(DataInput in) throws IOException {
        int a = in.readUnsignedByte();
        // The lead byte decides the width. Any lead other than 0xxxxxxx or 110xxxxx is read as
        // three bytes, and continuation bytes are not checked.
        if ((a & 0x80) == 0) {
            return (char) a;
        }
        int b = in.readUnsignedByte();
        if ((a & 0xE0) == 0xC0) {
            return (char) ((a & 0x1F) << 6 | b & 0x3F);
        }
        int c = in.readUnsignedByte();
        return (char) ((a & 0x0F) << 12 | (b & 0x3F) << 6 | c & 0x3F);
    }
}
