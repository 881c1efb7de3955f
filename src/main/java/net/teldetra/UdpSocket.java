/*
 * Wraps a DatagramSocket, and optionally a MulticastSocket, and forwards each non-empty datagram
 * received on either to one weakly held PacketListener. bind or bindEphemeral creates the socket
 * and starts a background thread that blocks in receive until the socket is closed; received-data
 * callbacks run on that thread or the multicast one, while onPacketSent runs on the thread that
 * called sendTo. setDelegate must be called before the first datagram arrives or a send is made,
 * because the delegate reference is read without a null check.
 */
package net.teldetra;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;

import unnamed.Log2;

public class UdpSocket {
    private DatagramSocket socket;
    private MulticastSocket multicastSocket;
    private InetAddress multicastGroup;
    /**
     * Weak, so a listener nobody else holds may be collected, after which packets are dropped
     * without notice.
     */
    private WeakReference delegate;
    private InetSocketAddress remote;
    private String logTag ="UDP SOCKET";

    public void setDelegate(PacketListener delegate) {
        // Null is rejected here, so the notify methods only have to handle a collected listener.
        if (delegate == null) throw new NullPointerException(this.getClass().getName() + "add delegate");
        this.delegate = new WeakReference(delegate);
    }

    public void bind(String host, int port) {
    try{
        InetAddress localhost = InetAddress.getByName(host);
        // Port 0 lets the system choose; failures to resolve or bind are swallowed and start no
        // receiver.
        socket = new DatagramSocket(port, localhost);
        startReceiving();
    }catch (SocketException | UnknownHostException se){}
    }

    public void bindEphemeral() {
        try{
        socket = new DatagramSocket();
        startReceiving();
    }catch (SocketException se){}
    }

    /**
     * An unresolvable host sends nothing and notifies no one; other IOExceptions reach the caller.
     */
    public void sendTo(byte[] data, String host, int port, int timeout) throws IOException {
        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            DatagramPacket packet = new DatagramPacket(data, data.length, inetAddress, port);
            socket.send(packet);
            // A positive timeout becomes the receive timeout of the receiver thread, whose
            // timed-out receives are logged while the loop goes on.
            if (timeout > 0)
                socket.setSoTimeout(timeout);
            // Called only after the send succeeded.
            notifySent(data);
        } catch (UnknownHostException uhe) {
        }
    }
    public void startReceiving() {
       new Thread(new Runnable() {
           @Override
           public void run() {
               // Closing the socket makes the blocked receive throw, and this check then ends the
               // thread.
               while (!socket.isClosed()) {
                   // Datagrams longer than 1280 bytes are cut to the buffer size; the copy keeps
                   // exactly the received length.
                   byte[] buffer = new byte[1280];
                   DatagramPacket recvPacket = new DatagramPacket(buffer, buffer.length);
                   try {
                       socket.receive(recvPacket);
                       byte[] messageBytes = new byte[recvPacket.getLength()];
                       System.arraycopy(recvPacket.getData(), recvPacket.getOffset(), messageBytes, 0, recvPacket.getLength());
                       // Empty datagrams are dropped.
                       if (messageBytes.length > 0) {
                           notifyReceived(messageBytes, recvPacket.getAddress().getHostAddress(), recvPacket.getPort());
                       }
                   } catch (IOException e) {
                       Log2.debug(logTag,"udp socket IO exception "+e);
                   }
               }
           }
       }).start();
    }
    private void notifyReceived(byte[] data, String host, int port) {
        PacketListener delegate1 = (PacketListener) delegate.get();
        if (delegate1 != null) {
            delegate1.onPacketReceived(this, data, host, port);
        }
    }

    private void notifySent(byte[] data) {
        PacketListener del = (PacketListener) delegate.get();
        if (del != null) {
            del.onPacketSent(this, data);
        }
    }
    /**
     * Returns an empty string if no socket was bound.
     */
    public String getLocalAddress() {
        String addr = "";
        try {
            addr = this.socket.getLocalAddress().getHostAddress();
        } catch (NullPointerException e) {}
        return addr;
    }

    public int getLocalPort() {
        return this.socket.getLocalPort();
    }

    public void close() {
        this.socket.close();
    }

    public void connect(String host, int port) throws UnknownHostException {
        InetAddress address = InetAddress.getByName(host);
        // The peer is kept rather than connected to: on the JVM a connect waits for the receive
        // that another thread is blocked in.
        this.remote = new InetSocketAddress(address, port);
    }
    /**
     * Sends to the address stored by connect, which must have been called first.
     */
    public void sendPacket(byte[] data) throws IOException {
        DatagramPacket packet = new DatagramPacket(data, data.length, remote);
        this.socket.send(packet);
    }

    /**
     * Uses its own socket and receiver thread but delivers to the same delegate, so the listener
     * sees unicast and multicast datagrams alike.
     */
    public void joinMulticast(String addr, int port) {
        try{
            multicastSocket = new MulticastSocket(port);
            multicastGroup = InetAddress.getByName(addr);
            multicastSocket.joinGroup(multicastGroup);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!multicastSocket.isClosed()) {
                        byte[] buffer = new byte[1280];
                        DatagramPacket recvPacket = new DatagramPacket(buffer, buffer.length);
                        try {
                            Log2.debug("multi cast running");

                            multicastSocket.receive(recvPacket);
                            byte[] messageBytes = new byte[recvPacket.getLength()];
                            System.arraycopy(recvPacket.getData(), recvPacket.getOffset(), messageBytes, 0, recvPacket.getLength());
                            if (messageBytes.length > 0) {
                                notifyReceived(messageBytes, recvPacket.getAddress().getHostAddress(), recvPacket.getPort());
                            }
                        } catch (IOException e) {
                            Log2.debug(logTag,"multicast socket IO exception "+e);

                        }
                    }
                }
            }).start();
        }catch (IOException e){
            Log2.debug(logTag,"multicast join failed "+e);
            // A failed join closes the partly created socket; its receiver thread was never
            // started.
            if (multicastSocket != null) multicastSocket.close();
        }
    }

    /**
     * Leaving and closing ends the multicast receiver thread through its isClosed check; a failed
     * leave still closes.
     */
    public void leaveMulticast(){
        if(multicastSocket != null && !multicastSocket.isClosed()) {
            try {
                multicastSocket.leaveGroup(multicastGroup);
            } catch (IOException e) {
                e.printStackTrace();
            }
            multicastSocket.close();
        }
    }


}
