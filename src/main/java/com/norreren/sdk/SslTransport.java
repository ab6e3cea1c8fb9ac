/*
 * Runs TLS over a blocking SocketChannel with an SSLEngine, moving bytes mostly through the
 * socket's blocking streams. connect() must come first: it waits for the connection, starts the
 * handshake, sizes four shared buffers from the session and runs the handshake loop. Afterwards
 * the stream wrappers read through readDecrypted() and write by wrapping buffered bytes on
 * flush(). The buffers are fields shared by every caller without locking, and netInBuffer is left
 * in write mode between calls so bytes past one record carry into the next unwrap. shutdown()
 * closes the outbound side, reruns the handshake loop to send the close message, then closes the
 * channel.
 */
package com.norreren.sdk;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class SslTransport {
    static Object lastTransport;
    /**
     * The default socket timeout (in milliseconds).
     */
    private static final int DEFAULT_HANDSHAKE_TIMEOUT_MILLIS = 30000;

    /**
     * Buffers used for I/O. Java's SSLEngine needs a buffer for its input
     * (network bytes) and output (application data).
     */
    public ByteBuffer netInBuffer;
    public ByteBuffer netOutBuffer;
    public ByteBuffer appInBuffer;
    public ByteBuffer appOutBuffer;
    SSLEngine engine;
    Socket socket;
    private InputStream socketInput;
    OutputStream socketOutput;
    SocketChannel channel;
    /**
     * Applied with setSoTimeout around each blocking read or write and reset to 0 (no timeout)
     * afterwards; a timeout surfaces as an IOException from the stream call.
     */
    final int timeoutMillis;
    /**
     * Staging array for stream reads, which fill a byte[] before the bytes are copied into
     * netInBuffer; it is resized whenever netInBuffer grows so a read never exceeds its length.
     */
    protected byte[] rawReadBuffer;

    /**
     * Buffers, socket and streams stay null until connect() assigns them.
     */
    public SslTransport(SSLEngine engine, SocketChannel channel) {
        this.engine = engine;
        this.channel = channel;
        // The default timeout.
        this.timeoutMillis = DEFAULT_HANDSHAKE_TIMEOUT_MILLIS;
    }

    /**
     * Performs a blocking SSL handshake on the given channel.
     * @return "true" on success, "false" if the connection was closed
     */
    private boolean doHandshake(SocketChannel socketChannel, SSLEngine engine) throws IOException {
        SSLEngineResult engineResult;
        // Loops until the engine reports FINISHED or NOT_HANDSHAKING, feeding unwraps from the
        // socket and sending wraps to it.
        SSLEngineResult.HandshakeStatus handshakeStatus = engine.getHandshakeStatus();
        engineResult = null;
        ((Buffer) netOutBuffer).clear();
        ((Buffer) netInBuffer).clear();

        while (handshakeStatus != SSLEngineResult.HandshakeStatus.FINISHED
                && handshakeStatus != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {
            switch (handshakeStatus) {
                case NEED_UNWRAP:
                    SSLEngineResult.Status status;

                    // Receive a request from the remote party on the channel.
                    // (unless there's already data available in the buffer, which
                    // may happen if the peer sent multiple messages at once).
                    ((Buffer) netInBuffer).flip();
                    // Reads only when no bytes are buffered or the previous unwrap underflowed on
                    // a partial record; on the first pass the cleared buffer flips to limit 0, so
                    // it always reads.
                    if (!netInBuffer.hasRemaining()
                            || (engineResult != null && engineResult.getStatus()
                            == SSLEngineResult.Status.BUFFER_UNDERFLOW)) {
                        // Read more data from the socket.
                        if (!netInBuffer.hasRemaining()) {
                            ((Buffer) netInBuffer).clear();
                        } else {
                            ((Buffer) netInBuffer).position(netInBuffer.limit());
                            ((Buffer) netInBuffer).limit(netInBuffer.capacity());
                        }

                        // Keeps the handshake read from blocking forever; the timeout is cleared
                        // again right after.
                        if (this.timeoutMillis > 0) {
                            socket.setSoTimeout(this.timeoutMillis);
                        }
                        // Reading at most the free space means the following put cannot overflow,
                        // e.g. 100 buffered bytes in a 16709-byte buffer allow 16609 more.
                        int n = socketInput.read(rawReadBuffer, 0, netInBuffer.remaining());

                        if (this.timeoutMillis > 0) {
                            socket.setSoTimeout(0);
                        }

                        // A negative count is end of stream from the peer.
                        if (n < 0) {
                            // Remote party closed the channel.
                            if (engine.isInboundDone() && engine.isOutboundDone()) {
                                return false;
                            }
                            try {
                                engine.closeInbound();
                            } catch (SSLException e) {
                                // Ignored; the outbound side is closed below.
                            }
                            engine.closeOutbound();
                            // Leaves the outer switch; the status is then re-read from the engine,
                            // which after closeOutbound wants to wrap the close message.
                            break;
                        }
                        // Update netInBuffer
                        netInBuffer.put(rawReadBuffer, 0, n);

                        ((Buffer) netInBuffer).flip();
                    }
                    // Receive the message.
                    engineResult = engine.unwrap(netInBuffer, appInBuffer);
                    // Compacting keeps any bytes of the next record and returns the buffer to
                    // write mode for the next flip.
                    netInBuffer.compact();
                    handshakeStatus = engineResult.getHandshakeStatus();
                    status = engineResult.getStatus();

                    // "continue" keeps the handshake status reported by the engine result.
                    switch (status) {
                        case OK:
                            // Continue goes straight to the loop test, so the status from the
                            // unwrap result is used instead of being re-read.
                            continue;
                        case BUFFER_OVERFLOW:
                            appInBuffer = BufferUtil.enlargeApplication(engine, appInBuffer);
                            continue;
                        case BUFFER_UNDERFLOW:
                            // The raw array is reallocated to match so the next read can fill the
                            // larger buffer.
                            netInBuffer = BufferUtil.enlargePacket(engine, netInBuffer);
                            rawReadBuffer = new byte[netInBuffer.capacity()];
                            continue;
                        case CLOSED:
                            // With outbound already done there is nothing left to send, so the
                            // handshake reports failure; otherwise control falls to closing
                            // outbound.
                            if (engine.isOutboundDone()) {
                                return false;
                            }
                            break;
                        default:
                            throw new IllegalStateException();
                    }

                    engine.closeOutbound();
                    break;
                case NEED_WRAP:
                    // Empty the local network packet buffer.
                    ((Buffer) netOutBuffer).clear();
                    try {
                        // Wrap it.
                        ((Buffer) appOutBuffer).position(appOutBuffer.limit());
                        engineResult = engine.wrap(appOutBuffer, netOutBuffer);
                        handshakeStatus = engineResult.getHandshakeStatus();
                    } catch (SSLException e) {
                        // A failed wrap closes outbound; the loop then re-reads the status from
                        // the engine.
                        engine.closeOutbound();
                        break;
                    }

                    lastTransport = this;

                    switch (engineResult.getStatus()) {
                        case OK:
                            // Send the handshaking data to peer.
                            ((Buffer) netOutBuffer).flip();
                            if (this.timeoutMillis > 0) {
                                socket.setSoTimeout(this.timeoutMillis);
                            }
                            // Writes through the socket stream from the backing array; this works
                            // because the buffer was made with allocate and the flip left position
                            // at 0.
                            socketOutput.write(netOutBuffer.array(), 0, netOutBuffer.limit());
                            socketOutput.flush();
                            if (this.timeoutMillis > 0) {
                                socket.setSoTimeout(0);
                            }
                            break;
                        case BUFFER_OVERFLOW:
                            DebugTrace.trace("");
                            // Enlarge the buffer and wrap again.
                            netOutBuffer = BufferUtil.enlargePacketOutput(engine, netOutBuffer);
                            break;
                        case BUFFER_UNDERFLOW:
                            throw new IllegalStateException();
                        case CLOSED:
                            // Flush pending data to peer.
                            try {
                                // Flip the buffer for flushing everything.
                                ((Buffer) netOutBuffer).flip();
                                // Flush the buffer.
                                while (netOutBuffer.hasRemaining()) {
                                    // This path writes through the channel itself rather than the
                                    // socket stream.
                                    socketChannel.write(netOutBuffer);
                                }
                                // Change state.
                                ((Buffer) netInBuffer).clear();
                            } catch (Exception e) {
                                // On a failed flush the status is taken from the engine instead of
                                // the wrap result.
                                handshakeStatus = engine.getHandshakeStatus();
                            }
                            break;
                        default:
                            throw new IllegalStateException();
                    }
                    // Skips the re-read below so the status from the wrap result decides the next
                    // step.
                    continue;
                case NEED_TASK:
                    Runnable task;
                    while ((task = engine.getDelegatedTask()) != null) {
                        // Delegated tasks run synchronously on the calling thread, blocking the
                        // handshake until each finishes.
                        task.run();
                    }
                    break;
                default:
                    throw new IllegalStateException();
            }
            handshakeStatus = engine.getHandshakeStatus();
        }
        // Success means the handshake ended with the outbound side still open.
        return !engine.isOutboundDone();
    }

    /**
     * Closing inbound can throw when no close message came from the peer; that is ignored so the
     * outbound close and channel close still happen.
     */
    private void closeQuietly(SocketChannel socketChannel, SSLEngine engine) throws IOException {
        try {
            engine.closeInbound();
        } catch (Exception ignored) {
        }
        shutdown(socketChannel, engine);
    }

    /**
     * Fills dst by reading up to its free space into the raw array and copying; returns the
     * stream's count, negative at end of stream, and copies nothing when 0 or less.
     */
    private int readFromSocket(ByteBuffer dst) throws IOException {
        int size = dst.remaining();

        if (this.timeoutMillis > 0) {
            socket.setSoTimeout(this.timeoutMillis);
        }
        int bytesRead = socketInput.read(rawReadBuffer, 0, size);
        if (this.timeoutMillis > 0) {
            lastTransport = this;
            socket.setSoTimeout(0);
        }

        DebugTrace.trace("");

        // A negative count means end of stream; callers handle it.
        if (bytesRead > 0) {
            dst.put(rawReadBuffer, 0, bytesRead);
        }

        return bytesRead;
    }

    public final boolean connect() throws IOException {
        boolean connected = false;
        // Busy-waits until the non-blocking connect completes; returns at once if already
        // connected.
        while (!channel.finishConnect()) {
            //spin
        }
        // Initiate handshake
        engine.beginHandshake();

        this.socket = channel.socket();
        this.socketInput = socket.getInputStream();
        this.socketOutput = socket.getOutputStream();

        SSLSession mSession = engine.getSession();
        DebugTrace.trace("");
        // Sizes come from the session, so wraps and unwraps start with room for one full record.
        appOutBuffer = ByteBuffer.allocate(mSession.getApplicationBufferSize());
        netOutBuffer = ByteBuffer.allocate(mSession.getPacketBufferSize());
        appInBuffer = ByteBuffer.allocate(mSession.getApplicationBufferSize());
        netInBuffer = ByteBuffer.allocate(mSession.getPacketBufferSize());

        // Size the raw inbuffer, which matches the netInBuffer's capacity.
        rawReadBuffer = new byte[netInBuffer.capacity()];

        lastTransport = this;

        // Do handshake.
        if (doHandshake(channel, engine)) {
            connected = true;
        }

        return connected;
    }

    public final InputStream getInputStream() {
        // Each call returns a new stream, but all of them share this transport's buffers and
        // engine.
        return new SslInputStream();
    }

    public final OutputStream getOutputStream() {
        // Each output stream keeps its own pending bytes while sharing the engine and network
        // buffers.
        return new SslOutputStream();
    }
    /**
     * Closing outbound first makes the handshake loop wrap and send the close message before the
     * channel is closed.
     */
    final void shutdown(SocketChannel socketChannel, SSLEngine engine) throws IOException {
        engine.closeOutbound();
        doHandshake(socketChannel, engine);
        socketChannel.close();
    }

    /**
     * Returns appInBuffer itself, flipped for reading, so the next call clears it; an OK unwrap
     * that carried no application data yields an empty buffer, which the input stream skips.
     */
    public final ByteBuffer readDecrypted() throws IOException {
        while (true) {
            ((Buffer) appInBuffer).clear();

            readLoop:
            while (true) {
                ((Buffer) netInBuffer).flip();
                while (netInBuffer.hasRemaining()) {
                    SSLEngineResult engineResult = engine.unwrap(netInBuffer, appInBuffer);
                    switch (engineResult.getStatus()) {
                        case OK:
                            // Leftover bytes of later records stay buffered for the next call.
                            netInBuffer.compact();

                            lastTransport = this;

                            // Decode and return.
                            ((Buffer) appInBuffer).flip();
                            return appInBuffer;
                        case BUFFER_OVERFLOW:
                            appInBuffer = BufferUtil.enlargeApplication(engine, appInBuffer);
                            // Retries the unwrap with the larger buffer; netInBuffer is still in
                            // read mode.
                            continue;
                        case BUFFER_UNDERFLOW:
                            // Not enough data to unwrap; keep what is there and read more.
                            netInBuffer.compact();
                            int newCapacity = engine.getSession().getPacketBufferSize();
                            if (newCapacity > netInBuffer.capacity()) {
                                // Enlarge while keeping old data.
                                netInBuffer = BufferUtil.enlargePacket(engine, netInBuffer);
                            }
                            ByteBuffer target = netInBuffer;
                            DebugTrace.trace("");
                            if (readFromSocket(target) < 0) {
                                closeQuietly(channel, engine);
                                throw new EOFException();
                            }
                            // Restarts the inner loop, which flips the appended data back into
                            // read mode.
                            continue readLoop;
                        case CLOSED:
                            // Close channel and throw EOFException.
                            shutdown(channel, engine);
                            throw new EOFException();
                        default:
                            throw new IllegalStateException();
                    }
                }
                // Clear the netInBuffer and read again.
                ((Buffer) netInBuffer).clear();
                int bytesRead = readFromSocket(netInBuffer);
                if (bytesRead < 0) {
                    // End of stream: close the channel and throw EOFException.
                    closeQuietly(channel, engine);
                    throw new EOFException();
                }
                // Leaves the read loop so the outer loop clears appInBuffer and unwraps the new
                // bytes.
                break;
            }
        }
    }

    final class SslInputStream extends InputStream {
        final SslTransport owner = SslTransport.this;
        private ByteBuffer pendingBuffer;
        /**
         * Closes the socket directly, without sending the TLS close message.
         */
        public final void close() throws IOException {
            owner.socket.close();
        }

        /**
         * @see java.io.InputStream#read()
         */
        public final int read() throws IOException {
            // A record that carries no application data is skipped; the peer's close is the end of
            // the stream.
            while (this.pendingBuffer == null || !this.pendingBuffer.hasRemaining()) {
                try {
                    this.pendingBuffer = owner.readDecrypted();
                } catch (EOFException e) {
                    return -1;
                }
            }
            // Masks to the 0 to 255 range InputStream requires, e.g. byte -1 becomes 255.
            return this.pendingBuffer.get() & 0xFF;
        }
    }

    final class SslOutputStream extends OutputStream {
        static Object lastStream;
        final SslTransport owner = SslTransport.this;
        /**
         * Bytes collect here and nothing reaches the engine until flush() runs.
         */
        private ByteArrayOutputStream pending;

        /**
         * Flushing first means buffered bytes are sent before the close message.
         */
        public final void close() throws IOException {
            // Sends what is still buffered and the close notification before the channel closes.
            flush();
            owner.shutdown(owner.channel, owner.engine);
        }

        /**
         * @see OutputStream#flush()
         */
        public final void flush() throws IOException {
            // Pending can be null if "write" wasn't called before "flush"
            if (pending == null) {
                return;
            }

            SSLEngineResult engineResult;

            // Taking and resetting the bytes together means each byte is wrapped once even if a
            // later wrap fails.
            byte[] input = this.pending.toByteArray();
            this.pending.reset();

            // Grows the plaintext buffer to fit, e.g. 20000 pending bytes replace a 16384-byte
            // buffer with one of 20000.
            if (input.length > owner.appOutBuffer.capacity()) {
                owner.appOutBuffer = ByteBuffer.allocate(input.length);
            }
            ((Buffer) owner.appOutBuffer).clear();
            lastStream = this;
            owner.appOutBuffer.put(input);

            // Prepare the buffer to be read by engine.wrap().
            ((Buffer) owner.appOutBuffer).flip();

            // Wrap the contents of appOutBuffer into netOutBuffer. Repeat until appOutBuffer is fully consumed.
            while (owner.appOutBuffer.hasRemaining()) {
                ((Buffer) owner.netOutBuffer).clear();
                engineResult = owner.engine.wrap(owner.appOutBuffer, owner.netOutBuffer);
                DebugTrace.trace("");
                switch (engineResult.getStatus()) {
                    case OK:
                        ((Buffer) owner.netOutBuffer).flip();

                        if (owner.timeoutMillis > 0) {
                            owner.socket.setSoTimeout(owner.timeoutMillis);
                        }
                        // Each wrapped record is written and flushed before the next wrap reuses
                        // netOutBuffer.
                        owner.socketOutput.write(owner.netOutBuffer.array(), 0, owner.netOutBuffer.limit());
                        owner.socketOutput.flush();
                        if (owner.timeoutMillis > 0) {
                            owner.socket.setSoTimeout(0);
                        }
                        break;
                    case BUFFER_OVERFLOW:
                        // The plaintext position is unchanged, so the next pass wraps the same
                        // bytes into the larger buffer.
                        owner.netOutBuffer = BufferUtil.enlargePacketOutput(owner.engine, owner.netOutBuffer);
                        break;
                    case BUFFER_UNDERFLOW:
                        throw new IllegalStateException();
                    case CLOSED:
                        // A closed engine ends the transport; any plaintext not yet wrapped is
                        // dropped.
                        owner.shutdown(owner.channel, owner.engine);
                        return;
                    default:
                        throw new IllegalStateException();
                }
            }
        }

        /**
         * @see java.io.OutputStream#write(int)
         */
        public final void write(int value) {
            // Created on first write, which is why flush() treats a null buffer as nothing to
            // send.
            if (this.pending == null) {
                this.pending = new ByteArrayOutputStream();
            }
            pending.write(value);
        }
    }
}
