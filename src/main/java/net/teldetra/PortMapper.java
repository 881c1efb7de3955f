/*
 * Asks the local gateway for a NAT-PMP style port mapping over UDP and keeps the mapping alive.
 * awaitMapping sends a public-address request and a mapping request, each retried on a timer with
 * doubling delays. It then spins until onPacketReceived has filled in both the public address and
 * the mapped port, or until either retry path gives up. A successful mapping reply schedules
 * renewal at half the granted lease, and reset asks for removal, closes the socket and cancels all
 * three timers. Counters, timers and result fields are shared between the caller, timer threads
 * and the packet callback.
 */
package net.teldetra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.Log2;
import unnamed.ServiceLocator;

import app.xmpp.ByteUtils2;

public class PortMapper implements PacketListener {
  UdpSocket transport = new UdpSocket();
  private final static byte[] PMP_VERSION = new byte[] {0};
  private static final byte[] OP_PUBLIC_ADDRESS_REQUEST = new byte[] {0};
  private static final byte[] PUBLIC_ADDRESS_RESPONSE = new byte[] {(byte) 128};
  private static final byte[] MAP_UDP = new byte[] {1};
  private static final byte[] MAP_TCP = new byte[] {2};
  /**
   * 1 XOR 2 gives 3, the opcode asking for both protocols; its reply is 131, which is 128 plus the
   * request opcode, as with 129 and 130.
   */
  private static final byte[] MAP_UDP_TCP = ByteUtils2.xorBytes(MAP_TCP, MAP_UDP);
  private final static byte[] UDP_MAP_RESPONSE = new byte[] {(byte) 129};
  private final static byte[] TCP_MAP_RESPONSE = new byte[] {(byte) 130};
  private final static byte[] UDP_TCP_MAP_RESPONSE = new byte[] {(byte) 131};
  private static final byte[] REQUEST_HEADER = new byte[] {0, 0};
  /**
   * Result codes are matched as these exact two-byte arrays against bytes 2 and 3 of a response.
   */
  private final static byte[] RESULT_SUCCESS = new byte[] {0, 0};
  private final static byte[] RESULT_UNSUPPORTED_VERSION = new byte[] {1, 0};
  private final static byte[] RESULT_NOT_AUTHORIZED = new byte[] {2, 0};
  private final static byte[] RESULT_NETWORK_FAILURE = new byte[] {3, 0};
  private final static byte[] RESULT_OUT_OF_RESOURCES = new byte[] {4, 0};
  private final static byte[] RESULT_UNSUPPORTED_OPCODE = new byte[] {5, 0};
  /**
   * Requested lease in seconds for every mapping and renewal request.
   */
  private static int LEASE_SECONDS = 7200;

  private String localAddress = "";
  private volatile String mappedPublicAddress = null;
  private int publicAddressRequestCount = 0;
  private int mappingRequestCount = 0;
  /**
   * Set when either request method is entered with its count already at 2; awaitMapping stops
   * waiting once it is true.
   */
  private volatile boolean retriesExhausted = false;
  private int internalPort;
  private int requestedExternalPort;
  private volatile int mappedPort;
  private byte[] lastResultCode;
  private boolean tcpEnabled;
  private boolean udpEnabled;
  private Timer publicAddressTimer;
  private Timer mappingTimer;
  private Timer renewTimer;
  NetworkInfo2 networkInfo;

  public PortMapper(int internalPort) {
    // determine the address of the default router
    try {
      networkInfo = (NetworkInfo2) ServiceLocator.create(NetworkInfo2.class);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    }
    this.localAddress = formatIpAddress(networkInfo.getIpAddress());
    this.internalPort = internalPort;
    transport.setDelegate(this);
    transport.bindEphemeral();
    transport.joinMulticast("224.0.0.1", 5350);
  }

  // address comes in reverse order, integer is interpreted as 4 8 bit integers
  private String formatIpAddress(int address) {
    return (address & 0xff) + "." + ((address >> 8) & 0xff) + "." + ((address >> 16) & 0xff) + "."
        + ((address >> 24) & 0xff);
  }

  public void setRequestedExternalPort(int publicPort) {
    this.requestedExternalPort = publicPort;
  }

  public void setUdpEnabled(boolean udp) {
    this.udpEnabled = udp;
  }

  public void setTcpEnabled(boolean tcp) {
    this.tcpEnabled = tcp;
  }

  public void mapPort(final int localPort, final int publicPort, final int timeInSeconds) {
    Log2.debug("PORT MAPPING", "countRequestMapping :" + mappingRequestCount);
    // Retry trace: the first call sends and retries after 500 ms, the second sends and waits 1000
    // ms, and the third finds the count at 2, flags exhaustion and sends nothing.
    if (mappingRequestCount >= 2) {
      retriesExhausted = true;
      return;
    }

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      out.write(PMP_VERSION);
      // Both flags give MAP_UDP_TCP, TCP alone gives MAP_TCP, and UDP alone or neither flag gives
      // MAP_UDP.
      if (tcpEnabled && udpEnabled) {
        out.write(MAP_UDP_TCP);
      } else if (tcpEnabled) {
        out.write(MAP_TCP);
      } else {
        out.write(MAP_UDP);
      }
      out.write(REQUEST_HEADER);
      out.write(ByteUtils2.reverseBytes(ByteUtils2.shortToBytes(localPort)));
      out.write(ByteUtils2.reverseBytes(ByteUtils2.shortToBytes(publicPort)));
      out.write(ByteUtils2.reverseBytes(ByteUtils2.intToFourBytes(timeInSeconds)));
      transport.sendTo(out.toByteArray(), localAddress, 5351, -1);
    } catch (IOException e) {
      e.printStackTrace();
    }
    mappingRequestCount++;
    // A zero lifetime, as reset sends, gets no retry timer; otherwise any pending retry is
    // cancelled and replaced.
    if (timeInSeconds > 0) {
      if (mappingTimer != null) {
        mappingTimer.cancel();
      }
      mappingTimer = new Timer();
      mappingTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          mapPort(localPort, publicPort, timeInSeconds);
        }
      }, backoffMillis(mappingRequestCount));
    }
  }

  public void requestPublicAddress() {
    Log2.debug("PORT MAPPING", "countRequestPublicAddress :" + publicAddressRequestCount);
    if (publicAddressRequestCount >= 2) {
      retriesExhausted = true;
      return;
    }

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      out.write(PMP_VERSION);
      out.write(OP_PUBLIC_ADDRESS_REQUEST);
    } catch (IOException e) {
      e.printStackTrace();
    }
    byte[] data = out.toByteArray();
    try {
      transport.sendTo(data, localAddress, 5351, -1);
    } catch (IOException e) {
      e.printStackTrace();
    }
    publicAddressRequestCount++;
    // Only one retry is ever pending; a public-address reply cancels it, and after two sends the
    // next firing flags exhaustion.
    if (publicAddressTimer != null) {
      publicAddressTimer.cancel();
    }
    publicAddressTimer = new Timer();
    publicAddressTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        requestPublicAddress();
      }
    }, backoffMillis(publicAddressRequestCount));
  }

  // 250ms base time
  private long backoffMillis(int requestCount) {
    // 250 ms times 2 to the count gives 500 ms after the first send and 1000 ms after the second.
    return ((int) (250 * Math.pow(2, requestCount)));
  }

  public boolean awaitMapping() {
    boolean success = false;
    if (transport != null) {
      requestPublicAddress();
      mapPort(internalPort, requestedExternalPort, LEASE_SECONDS);
      // Polls volatile fields set by onPacketReceived with no pause between checks; success then
      // rests on whatever lastResultCode the latest parsed reply left.
      while (mappedPublicAddress == null || mappedPort == 0) {
        if (retriesExhausted) {
          return success;
        }
      }
      success = Arrays.equals(lastResultCode, RESULT_SUCCESS);
    }
    return success;
  }

  @Override
  public void onPacketReceived(UdpSocket transport, byte[] bytes, String remoteAddress,
      int remotePort) {
    // isPmpResponse ensures at least four bytes with version 0, so reading byte 1 below is in
    // range; the length checks guard the later offsets.
    if (!isPmpResponse(bytes)) {
      return;
    }
    if (isPublicAddressResponse(bytes) && bytes.length >= 12) {
      if (parseResultCode(bytes)) {
        byte[] addressBytes = new byte[4];
        // Bytes 8 to 11 carry the public address, and a success reply also stops the
        // public-address retries.
        System.arraycopy(bytes, 8, addressBytes, 0, 4);
        this.mappedPublicAddress = ByteUtils2.bytesToIp(addressBytes);
        byte[] epoch = new byte[1];
        System.arraycopy(bytes, 0, epoch, 0, 1);
        byte[] time = new byte[4];
        System.arraycopy(bytes, 4, time, 0, 4);
        if (publicAddressTimer != null) {
          publicAddressTimer.cancel();
          publicAddressTimer.purge();
          publicAddressTimer = null;
        }
      }
    }
    if ((isTcpMapResponse(bytes) || isUdpMapResponse(bytes) || isMapBothResponse(bytes))
        && bytes.length >= 16) {
      if (parseResultCode(bytes)) {
        if (mappingTimer != null) {
          mappingTimer.cancel();
          mappingTimer.purge();
          mappingTimer = null;
        }
        // Resetting the count lets later renewals retry twice again.
        mappingRequestCount = 0;
        byte[] internalPortBytes = new byte[2];
        // Bytes 10 and 11, reversed, become mappedPort, and bytes 12 to 15 give the lease seconds
        // used for renewal.
        System.arraycopy(bytes, 10, internalPortBytes, 0, 2);
        this.mappedPort = ByteUtils2.bytesToInt(ByteUtils2.reverseBytes(internalPortBytes));
        byte[] epoch = new byte[4];
        System.arraycopy(bytes, 12, epoch, 0, 4);
        int seconds = ByteUtils2.bytesToInt(epoch);
        // schedule a renewal of the mapping
        if (renewTimer != null) {
          renewTimer.cancel();
        }
        renewTimer = new Timer();
        renewTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            mapPort(internalPort, mappedPort, LEASE_SECONDS);
          }
        }, (seconds / 2) * 1000L);
      }
    }
  }

  private boolean isMapBothResponse(byte[] bytes) {
    byte[] flag = new byte[1];
    System.arraycopy(bytes, 1, flag, 0, 1);
    return Arrays.equals(UDP_TCP_MAP_RESPONSE, flag);
  }

  private boolean isTcpMapResponse(byte[] bytes) {
    byte[] flag = new byte[1];
    System.arraycopy(bytes, 1, flag, 0, 1);
    return Arrays.equals(TCP_MAP_RESPONSE, flag);
  }

  private boolean isUdpMapResponse(byte[] bytes) {
    byte[] flag = new byte[1];
    System.arraycopy(bytes, 1, flag, 0, 1);
    return Arrays.equals(UDP_MAP_RESPONSE, flag);
  }

  @Override
  public void onPacketSent(UdpSocket filter, byte packet[]) {
  }

  private boolean isPmpResponse(byte[] bytes) {
    if (bytes == null || bytes.length < 4) {
      return false;
    }
    byte[] pmpFlag = new byte[1];
    System.arraycopy(bytes, 0, pmpFlag, 0, 1);
    return Arrays.equals(PMP_VERSION, pmpFlag);
  }

  /**
   * Only the six listed codes update lastResultCode; an unknown code leaves the old value and,
   * like every non-success code, returns false.
   */
  private boolean parseResultCode(byte[] bytes) {
    boolean success = false;
    byte[] resultCode = new byte[2];
    System.arraycopy(bytes, 2, resultCode, 0, 2);
    if (Arrays.equals(resultCode, RESULT_SUCCESS)) {
      lastResultCode = resultCode;
      success = true;
      Log2.debug("Port mapper response success");
    } else if (Arrays.equals(resultCode, RESULT_UNSUPPORTED_VERSION)) {
      lastResultCode = resultCode;
      Log2.debug("unsupported version");
    } else if (Arrays.equals(resultCode, RESULT_NOT_AUTHORIZED)) {
      lastResultCode = resultCode;
      Log2.debug("Not Authorized/Refused (e.g. box supports mapping, but user has turned feature off)");
    } else if (Arrays.equals(resultCode, RESULT_NETWORK_FAILURE)) {
      lastResultCode = resultCode;
      Log2.debug("Network Failure e.g. NAT box itself has not obtained a DHCP lease");
    } else if (Arrays.equals(resultCode, RESULT_OUT_OF_RESOURCES)) {
      lastResultCode = resultCode;
      Log2.debug("Out of resources (NAT box cannot create any more mappings at this time)");
    } else if (Arrays.equals(resultCode, RESULT_UNSUPPORTED_OPCODE)) {
      lastResultCode = resultCode;
      Log2.debug("Unsupported opcode");
    }
    return success;
  }

  private boolean isPublicAddressResponse(byte[] bytes) {
    byte[] responseType = new byte[1];
    System.arraycopy(bytes, 1, responseType, 0, 1);
    return Arrays.equals(PUBLIC_ADDRESS_RESPONSE, responseType);
  }

  public String getMappedPublicAddress() {
    return mappedPublicAddress;
  }

  public int getMappedPort() {
    return mappedPort;
  }

  public void reset() {
    // Sends a zero-lifetime request for the mapped port with no retry timer; if mapping retries
    // are already used up, nothing is sent.
    mapPort(0, mappedPort, 0);
    // Afterwards getMappedPublicAddress yields null and getMappedPort yields 0.
    lastResultCode = RESULT_SUCCESS;
    transport.close();
    transport.leaveMulticast();
    mappedPublicAddress = null;
    mappedPort = 0;
    if (publicAddressTimer != null) {
      publicAddressTimer.cancel();
      publicAddressTimer.purge();
      publicAddressTimer = null;
    }
    if (mappingTimer != null) {
      mappingTimer.cancel();
      mappingTimer.purge();
      mappingTimer = null;
    }
    if (renewTimer != null) {
      renewTimer.cancel();
      renewTimer.purge();
      renewTimer = null;
    }
  }
}
