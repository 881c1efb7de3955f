/*
 * Builds framed binary messages from a two-byte command, a length field holding the payload's byte
 * count, and a payload zero-padded so the three parts together span a multiple of four bytes.
 * Static factories pair fixed command constants with particular payloads, and getTotalSize reports
 * the framed size.
 */
package net.teldetra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import app.xmpp.ByteUtils2;

public class PortMapMessage {
  private byte[] command;
  private byte[] length;
  private byte[] payload;

  public byte[] getCommand() {
    return command;
  }

  public byte[] getLength() {
    return length;
  }

  public byte[] getPayload() {
    return payload;
  }

  public static final byte[] COMMAND_36 = new byte[] {0x00, 0x24};
  public static final byte[] COMMAND_32 = new byte[] {0x00, 0x20};
  public static final byte[] COMMAND_NEG128_41 = new byte[] {(byte) 0x80, 0x29};
  public static final byte[] COMMAND_NEG128_42 = new byte[] {(byte) 0x80, 0x2a};
  public static final byte[] COMMAND_8 = new byte[] {0x00, 0x08};
  public static final byte[] COMMAND_NEG128_40 = new byte[] {(byte) 0x80, 0x28};
  public static final byte[] COMMAND_6 = new byte[] {0x00, 0x06};
  public static final byte[] FLAG_1 = new byte[] {1};
  public static final byte[] COMMAND_9 = new byte[] {0x00, 0x09};
  public static final byte[] COMMAND_32_ALT = new byte[] {0x00, 0x20};

  public PortMapMessage(byte[] command, byte[] payloadBytes) {
    this.command = command;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      out.write(payloadBytes);
      // The length records the unpadded size; padding is added only to the stored payload.
      this.length = ByteUtils2.shortToBytes(payloadBytes.length);
      // pad to a multiple of 4 bytes
      int mod = ((command.length + length.length + payloadBytes.length) % 4);
      if (mod != 0) {
        for (int i = 0; i < (4 - mod); i++) {
          out.write(0);
        }
      }
      this.payload = out.toByteArray();
    } catch (IOException e) {
    }
  }

  /**
   * The payload is a zero byte, then FLAG_1, then the port masked with the first two bytes of
   * StunHeader.EMPTY, then the address parsed from name masked with all of it; null is returned if
   * a write throws.
   */
  public static PortMapMessage createNamedRequest(String name, int port) {
    // all the ip and port information in the payload is xored with a
    // static value
    PortMapMessage message = null;
    try {
      ByteArrayOutputStream out;
      out = new ByteArrayOutputStream();
      out.write(0);
      out.write(PortMapMessage.FLAG_1);
      out.write(ByteUtils2.xorBytes(ByteUtils2.intToBytes(port), Arrays.copyOf(StunHeader.EMPTY, 2)));
      out.write(ByteUtils2.xorBytes(ByteUtils2.ipToBytes(name), StunHeader.EMPTY));
      message = new PortMapMessage(PortMapMessage.COMMAND_32_ALT, out.toByteArray());
    } catch (IOException e) {
    }
    return message;
  }

  public static PortMapMessage createLongMessage(long value) {
    return new PortMapMessage(COMMAND_32_ALT, ByteUtils2.longToBytes(value));
  }

  public static PortMapMessage createCommandA(int i) {
    // With a two-byte length field, eight zero bytes already make the frame a multiple of four, so
    // no padding is added.
    return new PortMapMessage(PortMapMessage.COMMAND_NEG128_41, new byte[] {0, 0, 0, 0, 0, 0, 0, 0});
  }

  public static PortMapMessage createCommandB(int i) {
    return new PortMapMessage(PortMapMessage.COMMAND_NEG128_42, new byte[] {0, 0, 0, 0, 0, 0, 0, 0});
  }

  public static PortMapMessage ofBytesA(byte[] idBytes) {
    return new PortMapMessage(PortMapMessage.COMMAND_8, idBytes);
  }

  public static PortMapMessage ofBytesB(byte[] idBytes) {
    return new PortMapMessage(PortMapMessage.COMMAND_NEG128_40, idBytes);
  }

  public static PortMapMessage fromString(String string) {
    return new PortMapMessage(COMMAND_6, ByteUtils2.stringToBytes(string));
  }

  /**
   * Sums the three parts as stored, padding included.
   */
  public int getTotalSize() {
    return command.length + length.length + payload.length;
  }
}
