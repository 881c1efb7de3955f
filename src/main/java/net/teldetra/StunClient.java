/*
 * Sends one STUN binding request from a freshly bound UDP socket and turns the reply into a map of
 * public and private address details. start binds the socket, makes this client its packet
 * listener and sends the request; the socket's send notification arms a five-second timer, and
 * onPacketReceived cancels it once a reply with matching header bytes and transaction id arrives.
 * Replies that are too short or don't match are logged and ignored, leaving the timer running. A
 * success reply with an address yields onResult; a non-success reply, a reply without an address
 * or timer expiry yields onTimeout, after which the callback, if still reachable, becomes the
 * socket's listener.
 */
package net.teldetra;

import app.xmpp.ByteUtils2;
import util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.Log2;

public class StunClient implements PacketListener {
    UdpSocket socket;
    private byte[] body;
    private byte[] transactionId;
    private Timer responseTimer;
    /**
     * Held weakly, so the caller must keep its own strong reference to the callback for the result
     * to be delivered.
     */
    private WeakReference callbackRef;
    private String hostname;
    private int port;

    public StunClient(String hostname, int port) {
        this.hostname = hostname; this.port = port;
    }

    /**
     * The callback must also implement PacketListener, because it is handed the socket's packets
     * once the exchange ends; host is the local address to bind.
     */
    public void start(UdpSocket socket, StunCallback callback,String host) {
        // Port 0 lets the system pick a free local port, which is later compared with the public
        // port from the reply.
        socket.bind(host, 0);
        socket.setDelegate(this);
        this.socket = socket;
        callbackRef = new WeakReference(callback);
        // create binding request
        body = StunHeader.EMPTY;
        // The 12 random bytes tie the reply to this request; they are checked together with body
        // in onPacketReceived.
        transactionId = randomBytes(12);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Type bytes equal to StunHeader.BINDING_REQUEST, then a zero length because the
            // request carries no attributes, so the whole request is 20 bytes.
            bytes.write(new byte[]{0x00, 0x01});
            bytes.write(new byte[]{0, 0});
            bytes.write(body);
            bytes.write(transactionId);
            byte[] request = bytes.toByteArray();
            Log2.debug("STUN Binding Request : " + StringUtils.toHex(request));
            // A timeout of -1 leaves the receive timeout unchanged; a successful send calls
            // onPacketSent on this thread, which starts the reply timer.
            socket.sendTo(request, hostname, port, -1);
        }catch (IOException e){
            Log2.debug("StunClient","Can't send binding request "+e);
        }
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        new Random().nextBytes(bytes);
        return bytes;
    }

    private String formatAddress(byte[] sAddress) {
        // Masking with 0xff prints each byte unsigned, so a byte holding -64 prints as 192.
        return String.format("%d.%d.%d.%d", (sAddress[0] & 0xff), (sAddress[1] & 0xff), (sAddress[2] & 0xff), (sAddress[3] & 0xff));
    }

    private String formatPort(byte[] sPort) {
        return String.valueOf(ByteUtils2.bytesToInt(sPort));
    }
    @Override
    public void onPacketReceived(UdpSocket socket, byte[] data, String host, int port) {
        Log2.debug("STUN didreceivedata "+StringUtils.toHex(data));
        // 20 bytes is the fixed header size; shorter datagrams return here without touching the
        // timer.
        if(data.length<20){
            Log2.error("STUN didReceiveData. Length too short (not a STUN response). Please repeat request");
            return;
        }
        try {
            ByteArrayOutputStream btid = new ByteArrayOutputStream();
            btid.write(body); // body
            btid.write(transactionId);
            byte[] allbids = btid.toByteArray();
            byte[] mc = new byte[16];
            // Bytes 4–19 of the reply must equal body followed by the transaction id, 4 + 12 = 16
            // bytes.
            System.arraycopy(data, 4, mc, 0, 16);
            if (!Arrays.equals(mc, allbids)) {
                Log2.error("STUN magic cookie and/or transaction id check failed. Please repeat request");
                return;
            } // check transaction == transactionId
            // Cancelled only after the id check, so a datagram from another exchange can't stop
            // this exchange's timeout.
            if (this.responseTimer != null) {// Cancel the timer
                this.responseTimer.cancel();
            }

            byte[] type = new byte[2];
            System.arraycopy(data, 0, type, 0, 2);
            // Any type other than the success type is reported through onTimeout rather than
            // onResult.
            if (!Arrays.equals(type, new byte[]{0x01, 0x01})) {
                Log2.error("STUN a non-success STUN response received. Please repeat request");
                onTimeout(socket);
                return;
            } // check type 0x0101
            int bodylen = ByteUtils2.bytesToIntAt(data, 2, 0, 2);
            Log2.debug("STUN response Body Length "+String.valueOf(bodylen));
            int i = 20;

            byte[] sPort = null;
            byte[] sAddress = null;
            byte[] mport = null;
            byte[] mAddress = null;

            // Attributes are read only inside the declared body length or the received bytes,
            // whichever ends first, and each step needs at least four bytes for type and length.
            int end = Math.min(bodylen + 20, data.length);
            while (i + 4 <= end) {
                byte[] arrtype = new byte[2];
                System.arraycopy(data, i, arrtype, 0, 2);

                // The attribute the logs call MAPPED-ADDRESS; i + 12 guarantees the port and
                // address after type, length, reserved and family bytes are present.
                if(Arrays.equals(arrtype,new byte[]{0x00,0x01}) && i + 12 <= data.length){
                    int offset = i+2+2+1+1;
                    mport= new byte[2];
                    mAddress= new byte[4];
                    System.arraycopy(data, offset, mport, 0, 2);
                    System.arraycopy(data, offset+2, mAddress, 0, 4);
                }

                // Either of two type values is taken as the XOR-mapped address, laid out like the
                // mapped address.
                if ((Arrays.equals(arrtype, new byte[]{(byte) 0x80, (byte) 0x20}) || Arrays.equals(arrtype, new byte[]{0x00, (byte) 0x20})) && i + 12 <= data.length) {
                    int offset = i + 2 + 2 + 1 + 1; // skip type, length, reserved and family
                    sPort = new byte[2];
                    sAddress = new byte[4];
                    System.arraycopy(data, offset, sPort, 0, 2);
                    System.arraycopy(data, offset + 2, sAddress, 0, 4);
                }

                // i moves to the length field; adding the padded value length plus the two length
                // bytes lands on the next attribute, e.g. at i = 20 with length 5: i = 22, padded
                // to 8, next i = 32.
                i=i+2;
                int eachlen = ByteUtils2.bytesToIntAt(data, i, 0, 2);
                // attribute values are padded to a multiple of 4 bytes
                if (eachlen % 4 > 0) {
                    eachlen += 4 - (eachlen % 4);
                }
                i = i + eachlen + 2;
            }
            String IPAddress = null, Port = null;

            if(mAddress!=null){
                IPAddress=formatAddress(mAddress);
                Port= formatPort(mport);
                Log2.debug("MAPPED-ADDRESS : " + StringUtils.toHex( mAddress));
                Log2.debug("mport :" + StringUtils.toHex( mport));

            }else{
                Log2.debug("STUN No MAPPED-ADDRESS found");
            }
            if (sAddress != null) {
                Log2.debug("Address :" + StringUtils.toHex( sAddress));

                // The XOR-mapped address is unmasked with the body bytes; handled after the plain
                // mapped address, it overrides that one when both are present.
                sAddress = ByteUtils2.longToBytes(ByteUtils2.bytesToLong(sAddress) ^ ByteUtils2.bytesToLong(body));
                IPAddress = formatAddress(sAddress);

                Log2.debug("Port : " + StringUtils.toHex( sPort));
                // The port is unmasked with only the first two body bytes.
                sPort = ByteUtils2.intToBytes(ByteUtils2.bytesToInt(sPort) ^ ByteUtils2.bytesToIntAt(body, 0, 0, 2));
                Port = formatPort(sPort);

                Log2.debug("XOR-MAPPED-ADDRESS: " +StringUtils.toHex( sAddress));
                Log2.debug("xmport: " +StringUtils.toHex( sPort));
            } else {
                Log2.debug("STUN No XOR-MAPPED-ADDRESS found.");
            }
            // Port is set only when one of the two address attributes was found.
            if (Port == null) {
                Log2.error("STUN no mapped address in response. Please repeat request");
                onTimeout(socket);
                return;
            }
            // True when the public port differs from the locally bound port, e.g. local 50000 seen
            // as 61000.
            Boolean isPortRandomization = this.socket.getLocalPort() != Integer.parseInt(Port);
            Log2.debug("\n");
            Log2.debug("=======STUN========");
            Log2.debug("STUN IP: " + IPAddress);
            Log2.debug("STUN Port: "+ Port);
            Log2.debug("STUN Port randomization: "+ (this.socket.getLocalPort() != Integer.parseInt(Port)));
            Map response = new HashMap();
            response.put("publicIPKey", IPAddress);
            response.put("publicPortKey", Port);
            response.put("isPortRandomization", isPortRandomization);
            response.put("privateIpKey", socket.getLocalAddress());
            response.put("privatePortKey", socket.getLocalPort());

            // notify callback
            StunCallback callback = (StunCallback) callbackRef.get();
            // The callback takes over the socket before onResult runs, so later datagrams go to it
            // instead of this client.
            socket.setDelegate((PacketListener) callback);
            if (callback != null){
                callback.onResult(response);
            }
        }catch (IOException e){}
    }

    @Override
    public void onPacketSent(UdpSocket socket, byte[] data) {
        Log2.debug("STUN didSendDataWithData "+StringUtils.toHex(data));
        // Each send arms a new five-second timer that runs onTimeout on the timer's thread unless
        // a matching reply cancels it first.
        this.responseTimer = new Timer();
        this.responseTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTimeout(socket);
            }
        }, 5000);
    }

    /**
     * Reports only the local address and port, since no public mapping is known.
     */
    private void onTimeout(UdpSocket socket) {
        Log2.debug("STUN timeoutfor socket "+socket.getLocalAddress()+" : "+socket.getLocalPort());
        Map response = new HashMap();
        response.put("privateIpKey", socket.getLocalAddress());
        response.put("privatePortKey", socket.getLocalPort());
        StunCallback callback = (StunCallback) this.callbackRef.get();
        if(callback!=null){
            this.socket.setDelegate((PacketListener) callback);
            callback.onTimeout(response);
        }
    }
}
