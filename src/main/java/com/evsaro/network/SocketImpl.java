/*
 * Sends a request's bytes or string over a raw TCP socket that stays open across requests to the
 * same host and port. execute accepts one request at a time and reconnects only when the target
 * changes or the socket is gone. It writes the payload, starts a SocketReceiver once per
 * connection, and reports only whether the send worked, so no response bytes reach the observer
 * here. cancel and reconnects share closeResources, which releases the socket, streams, reader and
 * the internal currentTask copy.
 */
package com.evsaro.network;

import com.evsaro.util.Logger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class SocketImpl implements NetworkImpl {
    private TaskObserver observer;
    /**
     * Set while execute is sending; a call arriving while it is set is ignored without a callback.
     */
    private NetworkRequest pendingTask;
    private SocketReceiver reader;
    /**
     * Package-private so classes in this package can reach them; SocketReceiver is constructed
     * with this instance.
     */
    Socket socket;
    InputStream input;
    private OutputStream output;

    /**
     * Target of the open socket, compared with each new task to decide whether to reuse it.
     */
    private String host;
    private int port;
    /**
     * Private copy of the latest request's target, type, mode, method and listener, reused across
     * sends; the caller's request itself is not kept.
     */
    NetworkRequest currentTask;

    public SocketImpl(TaskObserver observer) {
        this.observer = observer;
        pendingTask = null;
        reader = null;
        host = "";
        port = 0;
    }

    @Override
    public final int getType() {
        return 3;        
    }

    @Override
    public final void execute(NetworkRequest task) {
        Logger.debug("-- SocketImpl sendTask --- ");
        if ((task != null) && (this.pendingTask == null)) {
            pendingTask = task;
            if ((socket == null) || !socket.isConnected() 
                    || !(host.equals(task.getHost())) 
                    || (this.port != task.getPort())) {
                try {
                    if (task != null) {
                        String server  = task.getHost();
                        int serverPort = task.getPort();

                        // Drops any old connection and its reader before connecting anew.
                        closeResources();

                        InetAddress address = InetAddress.getByName(server);
                        if (address != null) {
                            socket = new Socket();
                            // Reads time out after 10 s; connecting uses the task's timeout (15000
                            // ms by default) or 10 s if that is 0 or less.
                            socket.setSoTimeout(10000);
                            if (task.getConnectTimeout() > 0) {
                                socket.connect(new InetSocketAddress(address, serverPort), 
                                        task.getConnectTimeout());                                
                            }
                            else {
                                socket.connect(new InetSocketAddress(address, serverPort), 10000);
                            } 
                        }
                        else {
                            throw new Exception();
                        }
                    }
                    else {
                        throw new Exception();
                    }
                    Logger.debug("-- doInit ok--");
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Connection failures report state 1 and clear pendingTask so the next execute
                    // is accepted.
                    notifyResult(task, 1);
                    pendingTask = null;
                    return;
                }
            } 

            host = task.getHost();
            this.port = task.getPort();
            if (currentTask == null) {
                currentTask = new NetworkRequest(task.getHost(), task.getPort(), 
                        task.getType(), task.getMode(), task.getMethod(), task.getListener());
            }
            else {
                currentTask.reuse(task.getHost(), task.getPort(), 
                        task.getType(), task.getMode(), task.getMethod(), task.getListener());
            }

            if ((this.pendingTask != null) && (socket != null) 
                    && socket.isConnected()) {
                try {
                    try {
                        String  strData = pendingTask.getStringData();
                        byte[]  bytes   = pendingTask.getByteData();
                        boolean hasBytes  = ((bytes != null) && (bytes.length > 0));
                        boolean hasString = ((strData != null) && (strData.length() > 0));
                        if (hasBytes || hasString) {
                            if (output == null) {
                                output = socket.getOutputStream();
                            }
                            // Bytes take precedence; string data is sent only when there are no
                            // bytes.
                            if (hasBytes) {
                                output.write(bytes);
                                Logger.debug("--- do send aBytes size: " + bytes.length);
                                output.flush();
                            }
                            else {
                                // Encodes with the platform default charset; the logged size uses
                                // the same encoding.
                                OutputStreamWriter oswr = new OutputStreamWriter(output);
                                BufferedWriter bwr = new BufferedWriter(oswr);
                                bwr.write(strData);
                                Logger.debug("--- do send strData size : " + strData.getBytes().length);
                                // Flushed, not closed: closing the writer would close the socket
                                // output stream, and so the socket that later tasks reuse.
                                bwr.flush();
                            }
                        }
                        // One receiver per connection: closeResources nulls reader, so a new
                        // connection starts a new one.
                        if ((socket != null) && (socket.isConnected())
                                && (reader == null)) {
                            reader = new SocketReceiver(this);
                            reader.start();
                        }                    
                        // State 0 means the data was written; the observer gets null data.
                        notifyResult(pendingTask, 0);
                    }
                    catch (Exception e) {
                        Logger.error(e.toString());
                        e.printStackTrace();
                        notifyResult(pendingTask, 2);
                    }
                }
                finally {
                    // Always cleared, so a failed send doesn't block later requests.
                    pendingTask = null;
                }
            }
        }
    }

    @Override
    public final void cancel() {
        try {
            Logger.debug("Cancel socket request");
            // Cancelling closes the whole connection, so the next execute reconnects.
            closeResources();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyResult(NetworkRequest task, int state) {
        if ((task != null) && (observer != null)) {
            observer.onResult(task, null, state);
        }
    }

    private void closeResources() throws IOException {
        // Closing the socket also closes its streams; the later closes release the cached
        // references.
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (input != null) {
            input.close();
            input = null;
        }
        if (output != null) {
            output.close();
            output = null;
        }
        if (reader != null) {
            reader = null;
        }
        if (currentTask != null) {
            // Recycles only the internal copy, never the caller's request.
            currentTask.recycle();
            currentTask = null;
        }
    }
}
