/*
 * Broadcasts a discovery message over UDP and collects the replies. start binds the shared socket
 * and launches a background listener thread. The listener parses each datagram into a
 * JPackageToiqui and files it into the chipway or converte set. sendOncetaPacket broadcasts the
 * message to the configured address and does nothing until start has bound the socket, while stop
 * ends the loop and closes the socket. Callers read the collected devices through the set getters.
 */
package br.com.obroro.iphost.record.onceta;

import br.com.obroro.iphost.record.converte.JCommomAPI;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class JOnceta {

    private final Logger LOGGER = LoggerFactory.getLogger(JOnceta.class);

    @Value("${iphost.onceta.broadcast}")
    private String broadcastAddress;
    private DatagramSocket oncetaSocket;
    private volatile boolean listen = true;
    /**
     * These sets keep arrival order and drop a packet whose MAC equals one already held, because
     * JPackageToiqui compares packets by MAC only.
     */
    private Set<JPackageToiqui> chipwayList = new LinkedHashSet<>();
    private Set<JPackageToiqui> converteList = new LinkedHashSet<>();

    private JOnceta() {
    }

    public void setChipwayList(Set<JPackageToiqui> chipwayList) {
        this.chipwayList = chipwayList;
    }

    public Set<JPackageToiqui> getChipwayList() {
        return this.chipwayList;
    }

    public void setConverteList(Set<JPackageToiqui> converteList) {
        this.converteList = converteList;
    }

    public Set<JPackageToiqui> getConverteList() {
        return converteList;
    }

    public synchronized void start() {
        LOGGER.info("Starting Onceta");
        try {
            // This one socket on the fixed port is used both to send broadcasts and to receive
            // datagrams.
            oncetaSocket = new DatagramSocket(JCommomAPI.ONCETA_PORT);
            oncetaSocket.setBroadcast(true);
        } catch (SocketException ex) {
            LOGGER.error("Error [Onceta.start]: " + ex.getMessage(), ex);
            System.out.println("Error [Onceta.start]: " + ex.toString());
            // When the port cannot be bound, nothing listens and the socket stays null.
            return;
        }
        startListen();
    }

    public synchronized void sendOncetaPacket() {
        byte[] messageBuffer = JCommomAPI.ONCETA_MESSAGE.getBytes();
        // No socket when start could not bind the port.
        if (oncetaSocket == null) {
            return;
        }
        try {
            LOGGER.info("Sending onceta packet by broadcast");
            DatagramPacket packet = new DatagramPacket(messageBuffer, messageBuffer.length, InetAddress.getByName(broadcastAddress), JCommomAPI.ONCETA_PORT);
            oncetaSocket.send(packet);
        } catch (UnknownHostException ex) {
            LOGGER.error("Error [Onceta.sendOncetPackage]: " + ex.getMessage(), ex);
            System.out.println("Error [Onceta.sendOncetPackage]: " + ex.toString());
        } catch (IOException ex) {
            LOGGER.error("Error [Onceta.sendOncetPackage]: " + ex.getMessage(), ex);
            System.out.println("Error [Onceta.sendOncetPackage]: " + ex.toString());
        }
    }

    private synchronized void startListen() {
        LOGGER.info("Starting Onceta Listener");
        new Thread(() -> {
            // Setting the flag here lets a start that follows a stop listen again.
            listen = true;
            while (listen) {
                try {
                    // Each datagram gets a fresh 1000-byte buffer, so a longer datagram is cut to
                    // that size, and only the received length is decoded.
                    byte[] buffer = new byte[1000];
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    oncetaSocket.receive(packet);
                    JPackageToiqui packageToiqui = new JPackageToiqui(new String(buffer, 0, packet.getLength()));
                    addPackageToSend(packageToiqui);
                } catch (IOException ex) {
                    LOGGER.error("Error [Onceta.startListen]: " + ex.getMessage(), ex);
                    System.out.println("Error [Onceta.startListen]: " + ex.toString());
                }
            }
        }).start();
    }

    private void addPackageToSend(JPackageToiqui packageToiqui) {
        // Chipway is checked first, so a packet whose identification matches both kinds lands only
        // in the chipway set; all other packets are dropped.
        if (packageToiqui.isChipwayPackage()) {
            LOGGER.info("Saving chipway packaget");
            chipwayList.add(packageToiqui);
        } else if (packageToiqui.isConvertePackage()) {
            LOGGER.info("Sending convert packaget");
            converteList.add(packageToiqui);
        }

    }

    public synchronized void stop() {
        LOGGER.info("Stopping Onceta");
        // The flag is cleared before the socket is closed so that the listener exits instead of
        // looping on a closed socket.
        listen = false;
        if (oncetaSocket == null) {
            return;
        }
        if (oncetaSocket.isConnected()) {
            oncetaSocket.disconnect();
        }
        if (!oncetaSocket.isClosed()) {
            oncetaSocket.close();
        }
    }

}
