package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Performs an SRV query on a given domain using the DNS servers of the current network.
 * The network's DNS servers are read from the Android system properties.
 */
public class DnsSrvLookupTask extends XmppClient.AsyncOperation {
    /*
     * The type of record we're looking for.
     */
    private final int recordType = 33;
    /*
     * The class of record we're looking for.
     */
    private final int recordClass = 1;
    /*
     * The identifier of the query message we send.
     */
    private int queryId;
    /*
     * The domain the SRV records should be looked up for.
     */
    private String domain;
    /*
     * The query has two parts.  First the query is formatted by placing an underscore (_) in
     * front of the service and another underscore in front of the protocol.  The two underscore
     * prefixed values are separated with a dot (.).  The formatted query then looks something
     * like: _xmpp-server._tcp.domain.com.
     */
    private String serviceName;
    /*
     * The queried domain's SRV records resolved by the lookup operation.
     */
    private List results;
    /*
     * The socket being used to query the DNS server.
     */
    private DatagramSocket socket;

    /**
     * Instantiates a new lookup for a given domain.
     * @param domainName
     *      The domain for which to lookup SRV record.
     * @param serviceProtocol
     *      The service (e.g. '_xmpp-client' or '_xmpp-server') and protocol (e.g. _tcp)
     *      both prefixed with underscore and separated by a dot for which to lookup
     *      the SRV records.
     */
    public DnsSrvLookupTask(String domainName, String serviceProtocol) {
        this.domain = domainName;
        this.serviceName = serviceProtocol;
    }

    /**
     * Looks up the SRV records for the domain passed in the constructor.
     */
    protected void run() throws Throwable {
        // Each stage rechecks cancelled, so a cancel between steps stops further network work.
        if (cancelled) {
            return;
        }
        // Servers are tried in net.dns1 to net.dns4 order. Only a null result (cancelled, ID
        // mismatch or non-zero response code) moves on to the next one. A timeout or other
        // IOException leaves run() instead.
        for (Object dns: getDnsServers()) {
            if (cancelled) {
                break;
            }
            // results stays null if the server list is empty or no server returned a usable
            // response.
            results = queryServer((String) dns);
            /* If we got valid results then we do not need to query any more DNS servers. */
            if (null != results) {
                break;
            }
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Closing the socket makes a receive blocked in queryServer fail at once instead of
        // waiting out its 3000 ms timeout.
        if (null != socket) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Sends one query to the given server and waits for one reply. Returns null if cancelled or if
     * the reply is rejected.
     */
    private List queryServer(String dnsIpAddress) throws IOException {
        List  srvRecords = null;
        if (!cancelled) {
            // finish() draws a fresh query ID on each call, so each server's reply is matched
            // against its own ID in parseResponse.
            byte[] queryData = finish();
            DatagramSocket querySocket = new DatagramSocket();
            socket = querySocket;
            try {
                // Port 53 is the standard DNS port, and the whole query goes out as a single UDP
                // datagram.
                DatagramPacket packet = new DatagramPacket(  queryData, queryData.length, InetAddress.getByName(dnsIpAddress), 53 );
                // receive gives up after 3000 ms with a SocketTimeoutException.
                querySocket.setSoTimeout(3000);
                querySocket.send(packet);
                // 513 bytes holds a full 512-byte UDP DNS message. The whole buffer, not just
                // p.getLength() bytes, is handed to the parser.
                byte[] buf = new byte[513];
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                querySocket.receive(p);
                if (!cancelled) {
                    srvRecords = parseResponse(p.getData());
                }
            } finally {
                querySocket.close();
            }
        }
        return srvRecords;
    }

    /**
     * Parses the response from an SRV query.  Only accepts responses where the domain queried
     * is equal to the SRV domain returned.
     * @param response
     *      The response to parse.
     * @return
     *      The SRV records retrieved in the response.
     * @throws java.io.IOException
     *      If the response cannot be completely parsed.
     */
    private List parseResponse(byte[] response) throws IOException {
        List srvRecords = null;
        if (!cancelled) {
            List list = new ArrayList();
            ByteArrayInputStream bais = new ByteArrayInputStream(response);
            DataInputStream dis = new DataInputStream(bais);
            // Get RESPONSE header.
            int responseQueryId = dis.readUnsignedShort();
            // Continues only if the ID matches the query and the low 4 bits of the flags word (the
            // response code) are zero. Otherwise null is returned, so run() tries the next server.
            if (responseQueryId == queryId && (dis.readUnsignedShort() & 15) == 0) {
                int queryCount = dis.readUnsignedShort();
                int answerCount = dis.readUnsignedShort();
                // This is the authority count. The authority and additional sections are never
                // read.
                int stop = dis.readUnsignedShort();
                int addRRcount = dis.readUnsignedShort();


                // Skip QUERY.
                for (int i = 0; i < queryCount; i++) {
                    readName(dis, response); // NAME
                    dis.readUnsignedShort(); // Type
                    dis.readUnsignedShort(); // Class
                }

                /*
                 * Collect the SRV records in a list.
                 */
                for (int i = 0; i < answerCount; i++) {
                    String answerName = readName(dis, response);
                    int answerType = dis.readUnsignedShort();
                    int answerClass = dis.readUnsignedShort();
                    // The TTL is a 32-bit unsigned value read as two halves, e.g. 0x0001 and
                    // 0x0000 give 65536. Using long keeps it from going negative.
                    long answerTtl = (long)dis.readUnsignedShort();
                    answerTtl = (answerTtl << 16) + (long)dis.readUnsignedShort();
                    int dataLength = dis.readUnsignedShort();
                    // Answers of another type are skipped using their data length; the rest are
                    // read as SRV data (priority, weight, port, target).
                    if (answerType != recordType) {
                        dis.readFully(new byte[dataLength]);
                        continue;
                    }
                    int priority = dis.readUnsignedShort();
                    int weight = dis.readUnsignedShort();
                    int srvPort = dis.readUnsignedShort();
                    String srvDomain = readName(dis, response);
                    /*
                     * We do not want type SRV records that do not match the domain being queried.
                     */
                    if (answerName.equals(this.serviceName + this.domain) &&
                        answerType == recordType && answerClass == recordClass) {
                        SrvRecord srvRecord = new SrvRecord(srvDomain, srvPort, priority, weight);
                        list.add(srvRecord);
                    }
                }
                // An empty list (a valid response with no matching records) stops the server loop
                // in run(), unlike null.
                srvRecords = list;
            }
        }
        return srvRecords;
    }

    /**
     * Creates the datagram that will be used to query the DNS server.
     * @return
     *      A byte array that can be set as the datagram's data.
     * @throws IOException
     *      If the datagram cannot be completely assembled.
     */
    public byte[] finish() throws IOException {
        byte[] bytes = null;
        if (cancelled) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        DataOutputStream dos = new DataOutputStream( baos );
        /* Set a random number in the identifier. */
        SecureRandom rand = new SecureRandom();
        // Masking to 16 bits gives 0..65535, the range of the DNS ID field.
        this.queryId = rand.nextInt() & 65535;
        dos.writeShort(( short )queryId);  // ID
        // 256 is 0x0100, which sets only the recursion-desired flag.
        dos.writeShort(( short )256);      // FLAGS
        dos.writeShort(( short )1);        // QDCOUNT
        dos.writeShort(( short )0);        // ANCOUNT
        dos.writeShort(( short )0);        // NSCOUNT
        dos.writeShort(( short )0);        // ARCOUNT
        // QUERY
        byte[] parts = this.encodeName(serviceName + domain);
        dos.write(parts); // NAME
        dos.writeShort(( short )33);                                    // TYPE
        dos.writeShort(( short )1);                                     // CLASS
        dos.flush();
        bytes = baos.toByteArray();
        return bytes;
    }

    /**
     * Gets the DNS servers used on this device.
     * @return A possibly empty list, or null if the task has been cancelled.
     * @throws Exception
     *  If the call to the underlying 'get' method cannot be reflected.
     */
    private List getDnsServers() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        List dnsServers = null;
        if (cancelled) {
            return null;
        }
        // SystemProperties is hidden from the public Android SDK, so it is reached by reflection.
        Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
        Method get = systemPropertiesClass.getMethod("get", String.class);
        dnsServers = new ArrayList();
        for (String key: new String[] {"net.dns1", "net.dns2", "net.dns3", "net.dns4" }) {
            String value = (String)get.invoke(null, key);
            // Null, empty and repeated values are skipped. The remaining servers keep their key
            // order.
            if (null != value && !"".equals(value) && !dnsServers.contains(value)) {
                dnsServers.add(value);
            }
        }
        return dnsServers;
    }

    /**
     * Escapes a domain name so that it can be sent to DNS server in a query.
     * Transforms a domain name from standard form (e.g. www.google.com) to DNS form
     * (3www6google3com)
     */
    private byte[] encodeName(String name) throws IOException {
        byte[] bytes = null;
        if (cancelled) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(64);
        DataOutputStream dos = new DataOutputStream(baos);
        // Split on the ASCII dot as well as the ideographic and full-width dots.
        String parts[] = name.split("[.。．｡]");
        for (String part: parts) {
            // getBytes uses the platform default charset. Each label's byte length is written as a
            // single byte before it.
            byte[] labelBytes = part.getBytes();
            dos.writeByte(labelBytes.length);
            dos.write(labelBytes);
        }
        // Null terminate the list of labels.
        dos.writeByte(0);
        dos.flush();
        bytes = baos.toByteArray();
        return bytes;
    }

    /**
     * Reads the domain name from given data input stream starting at its current position.
     * @param dis
     *      The input stream from which to read the name.
     * @param rawResponse
     *      The bytes use to create <code>dis</code>.  Used for decompressing a name when
     *      the encoded octets contains a pointer that requires bytes at a specific offset in
     *      <code>rawResponse</code>.
     * @return
     *      The name as a default display string (not DNS name).
     * @throws java.io.IOException
     *      If the input stream cannot be read.
     */
    private String readName(DataInputStream dis, byte[] rawResponse) throws IOException {
        String name = null;
        if (cancelled) {
            return null;
        }
        int octet = dis.readUnsignedByte(); // String Length
        // The top two bits 11 mark a compression pointer. Its 14-bit offset spans this byte and
        // the next, e.g. 0xC0 0x0C points to offset 12. A pointer always ends the name, so nothing
        // more is read from dis.
        if ((( octet & 0xC0) ) == 192) { // C = 1 1 0 0, means we have to compute string with an offset
            int offsetOct = octet & 63; // C = 0 0 1 1 1 1
            offsetOct = offsetOct << 8;
            offsetOct += dis.readUnsignedByte();
            HashSet<Integer> check = new HashSet<Integer>();
            // The first offset is seeded, so a pointer that loops back to it is caught in
            // readNameAt.
            check.add(offsetOct);
            name = readNameAt(rawResponse, offsetOct, check);
        } else if (octet == 0) {
            // A DNS name ends with zero length.
            name = "";
        } else {
        /* octet specifies the length of the name. */
            byte[] label = new byte[octet];
            dis.readFully(label);
            name = new String(label);
            // Read zero terminated list of labels.
            String next = readName(dis, rawResponse);
            if (next.length() > 0) {
                name = name + '.' + next;
            }
        }
        return name;
    }

    /**
     * Decompresses a domain name starting at the given offset of the raw response, following
     * compression pointers.
     */
    private String readNameAt(byte[] rawResponse, int offset, HashSet<Integer> offsets) {
        String name = null;
        if (cancelled) {
            return null;
        }
        // C = 1 1 0 0: pointer with a 14 bit offset.
        int octet = rawResponse[offset] & 255;
        if (( octet & 192 ) == 192 ) {
            int newOffset = octet & 63;
            newOffset = (newOffset << 8) + (rawResponse[ (offset+1) ] & 255 );
            /* Make sure we don't go into an endless loop of pointers. */
            if (offsets.contains(newOffset)) {
                throw new IllegalStateException("Cyclic offsets detected.");
            }
            offsets.add(newOffset);
            name = readNameAt(rawResponse, newOffset, offsets);
        } else if (octet == 0) {
            name = "";
        } else {
            /* octet specifies the length of the label. */
            name = new String(rawResponse, (offset + 1), octet );
            String next = readNameAt(rawResponse, (offset + 1 + octet), offsets);
            if (next.length() > 0) {
                name = name + '.' + next;
            }
        }
        return name;
    }

    /**
     * A straight forward holder for a SRV record.
     */
    public static class SrvRecord {
        /*
         * The SRV's priority. Records with lower values should be used before records with higher values.
         */
        public int priority;

        /*
         * Among records of the same priority, a higher number for this value means higher chance for this record to be used.
         */
        public int weight;

        /*
         * The port to connect to.
         */
        public int port;

        /*
         * The actual address string as a string. A domain.
         */
        public String target;

        /*
         * Running total of the weights (used by the weighted selection).
         */
        public int cumulativeWeight;

        /**
         * Instantiates a new SRV record.
         * @param target
         *      The SRV domain.
         * @param port
         *      The SRV port.
         * @param priority
         *      The SRV priority.
         * @param weight
         *      The SRV weight.
         */
        public SrvRecord(String target, int port, int priority, int weight) {
            this.target = target;
            this.port = port;
            this.priority = priority;
            this.weight = weight;
        }
    }

    /**
     * Gets the domain's SRV records.
     */
    public Object getResult() throws XmppClient.ExecutionFailure, XmppClient.OperationCancelledException, XmppClient.InterruptedFailure {
        // null if no server gave a usable response; otherwise a possibly empty List of SrvRecord.
        this.throwIfFailed();
        return results;
    }
}
