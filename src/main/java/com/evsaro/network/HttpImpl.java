/*
 * Runs one HTTP request for a NetworkRequest on a blocking HttpURLConnection and hands the result
 * to a TaskObserver. execute builds the URL with resolveUrl, puts GET parameters in the query or
 * writes a POST body, sends, then reads a 200 or 206 body into buffer through readResponse. Every
 * outcome ends in the finally block, which calls notifyResult with the body and a state code and
 * only then closeResources. HttpsImpl shares the protected stream fields and reuses resolveUrl,
 * readResponse and notifyResult with its own connection.
 */
package com.evsaro.network;

import com.evsaro.util.KeyValue;
import com.evsaro.util.KeyValueList;
import com.evsaro.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class HttpImpl implements NetworkImpl {    
    /**
     * Response body collected by readResponse; notifyResult copies it out, so it must stay set
     * until after the callback.
     */
    protected ByteArrayOutputStream buffer;
    protected DataOutputStream output;
    protected InputStream input;
    protected TaskObserver observer;
    /**
     * Full request URL, rebuilt by resolveUrl on each execute and extended with the GET query.
     */
    protected String url;

    private HttpURLConnection connection;
    /**
     * Request in flight, kept so cancel can mark it; closeResources clears it.
     */
    private NetworkRequest task;

    public HttpImpl(TaskObserver observer) {
        this.observer = observer;
        task = null;
    }

    @Override
    public int getType() {
        // Transport type id 1; HttpsImpl reports 2 and SocketImpl 3.
        return 1;        
    }

    @Override
    public void execute(NetworkRequest task) {
        // State codes sent to the observer: 0 success, 2 exception, 1, 3 and 4 for HTTP 408, 404
        // and 502, 8 for a bad method, an Error or any other status; 7 is substituted in finally.
        int state = 0;
        if (task != null) {
            this.task = task;
            // Clears stream fields left from a previous run so closeResources and notifyResult see
            // only this request's objects.
            output = null;
            input  = null;
            buffer = null;

            try {
                resolveUrl(task, "http://");

                boolean post = false;
                StringBuffer content = null;

                int method = task.getMethod();
                switch (method) {
                case 0: // GET
                    // encodeParams returns an empty string when there are no parameters, so no
                    // bare "?" is appended.
                    String params = task.encodeParams();
                    if ((params != null) && (params.length() > 0)) {
                        url += "?" + params;
                    }
                    break;
                case 1: // POST
                    post = true;
                    content = new StringBuffer();
                    // With no form parameters this appends "", leaving length 0 so a raw byte body
                    // is sent instead.
                    content.append(task.encodeParams());
                    break;
                default:
                    Logger.debug("Invalid Request, Method = " + method);
                    // The return still runs the finally block, so the observer is told state 8.
                    state = 8;
                    return;
                }                
                Logger.debug("HttpImpl getConnection: " + url);

                connection = null;
                // openConnection returns null when the URL can't be parsed or opened; the next
                // call then throws a NullPointerException, caught below as state 2.
                connection = openConnection(url, task.getProxyHost(), task.getProxyPort());
                connection.setDoInput(true); 
                connection.setDoOutput(post);
                // POST responses bypass caches; GET may use them.
                connection.setUseCaches(!post);
                connection.setConnectTimeout(task.getConnectTimeout());
                connection.setReadTimeout(task.getReadTimeout());
                connection.setRequestProperty("User-Agent", 
                        "Dalvik/1.4.0 (Linux; U; Android)");

                byte[] bytes = task.getByteData();
                // length counts chars, and writeBytes below writes one byte per char (its low
                // eight bits), so Content-Length matches what is sent.
                int length = (content != null ? content.length(): 0);
                if (0 == method) {
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", 
                            "application/x-www-form-urlencoded");
                }
                else if (1 == method) {
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Charset", "UTF-8");
                    if (length > 0) {
                        connection.setRequestProperty("Content-Length", "" + length);
                    }
                    else if ((bytes != null) && (bytes.length > 0)) {
                        // Raw byte bodies are sent only when there are no form parameters, and get
                        // no Content-Length header here.
                        connection.setRequestProperty("Content-Type", "application/octet-stream");
                        connection.setRequestProperty("Connection", 
                                (task.isKeepAlive() ? "Keep-Alive": "close"));
                    }
                }

                // Task headers are set after the defaults, so one with the same name replaces the
                // default value.
                KeyValueList headers = task.getHeaders();
                if (headers != null) {
                    int count = headers.size();
                    for (int i = 0; i < count; i++) {
                        KeyValue kv = headers.getItem(i);
                        if (kv != null) {
                            connection.setRequestProperty(kv.getKey(), kv.getValue());
                        }
                    }
                }
                // All request properties must be set before connect; HttpURLConnection rejects
                // them once connected.
                connection.connect();

                if (1 == method) {
                    output = new DataOutputStream(connection.getOutputStream());
                    if (length > 0) {
                        output.writeBytes(content.toString());
                    }
                    else if ((bytes != null) && (bytes.length > 0)) {
                        output.write(bytes);
                    }
                    // The body is flushed and closed before getResponseCode, which completes the
                    // request and waits for the status.
                    output.flush();
                    output.close();
                }

                int code = connection.getResponseCode();
                // Only 200 and 206 count as success; any other code leaves buffer null, so the
                // observer gets no body.
                boolean responded = (HttpURLConnection.HTTP_OK == code 
                        || HttpURLConnection.HTTP_PARTIAL == code);
                if (responded) {
                    state = 0;
                    input = connection.getInputStream();
                    readResponse(input, task);
                }
                else {
                    int customState;
                    switch (code) {
                    case HttpURLConnection.HTTP_BAD_GATEWAY: // 502
                        customState = 4;
                        break;
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT: // 408
                        customState = 1;
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND: // 404
                        customState = 3;
                        break;
                    default:
                        customState = 8;
                        break;                        
                    }                    
                    state = customState;
                }                
            }
            catch (Exception e) {
                Logger.error(e.toString());
                e.printStackTrace();
                state = 2;
            }
            catch (Error e) {
                // An Error is reported as state 8 through finally and then rethrown to the caller.
                state = 8;
                throw e;
            }
            finally {
                // notifyResult must run before closeResources because closing nulls buffer; an
                // exception from either is only printed.
                try {
                    // 7: the request was cancelled while it was running
                    notifyResult(task, (state == 0 && task.isCancelled()) ? 7 : state);
                    closeResources();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void cancel() {
        // Only flags the task: a running read continues, and execute then reports state 7 instead
        // of 0.
        if (task != null) task.markCancelled();
    }

    protected final void notifyResult(final NetworkRequest task, int state) {
        if ((task != null) && (observer != null)) {
            // Copies the collected body; null when nothing was read, as on non-2xx codes or
            // failures.
            byte[] data = (buffer != null ? buffer.toByteArray(): null);
            observer.onResult(task, data, state);
        }
    }

    protected final synchronized void readResponse(InputStream istr, 
            final NetworkRequest task) throws IOException {
        if (istr != null) {
            if (connection != null) {
                connection.getContentLength();
            }

            // Collects the body in reads of up to 1024 bytes each; after every read the observer
            // gets onProgress when the task enables progress.
            buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int available = 0;
            while ((available = input.read(chunk)) != -1) {
                byte[] data = chunk;
                if (available < chunk.length) {
                    data = new byte[available];
                    System.arraycopy(chunk, 0, data, 0, available);
                }
                buffer.write(data, 0, available);
                if ((observer != null) && (task != null) && task.isProgressEnabled()) {
                    observer.onProgress(task);
                }
            }
        }
    }

    /**
     * Both this and readResponse are synchronized, so a call from another thread waits until a
     * running read returns.
     */
    protected synchronized void closeResources() throws IOException {
        if (output != null) {
            output = null;
        }
        if (input != null) {
            input.close();
            input = null;
        }
        if (buffer != null) {
            buffer.close();
            buffer = null;
        }
        if (connection != null) {
            connection.disconnect();
        }
        // Clearing task makes a later cancel a no-op until the next execute.
        task = null;
    }

    protected final void resolveUrl(final NetworkRequest task, final String prefix) {
        url = "";
        int port = task.getPort();        
        if (port > 0) {
            String host = task.getHost();
            if ((prefix != null) && (prefix.length() > 0) 
                    && (host.length() <= prefix.length() 
                            || host.substring(0, prefix.length()).compareToIgnoreCase(prefix) != 0)) {
                host = prefix + host;
            }            
            int offset = host.indexOf("://");
            if (offset > 0) {
                offset += 3;
            }
            else {
                offset = 0;
            }
            String relative = null;
            int start = host.indexOf("/", offset); 
            if  (start > 0) {
                relative = host.substring(start, host.length());
                host = host.substring(0, start);
            }            
            url = host + ":" + port; 
            if (relative != null) {
                url += relative;
            }
        }
        // With a port of 0 or less, the host string is used unchanged as the URL, without the
        // prefix.
        if (url.length() <= 0) {
            url = task.getHost();
        }
    }

    /**
     * Uses an HTTP proxy only when both a proxy host and a positive port are set; the request
     * defaults of "" and 0 mean a direct connection.
     */
    private static HttpURLConnection openConnection(String url, String host, int port) {
        HttpURLConnection conn = null;
        try {
            URL urlObject = new URL(url);
            if ((host != null) && (host.length() > 0) && (port > 0)) {
                InetSocketAddress address = new InetSocketAddress(host, port);
                Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
                conn = (HttpURLConnection)urlObject.openConnection(proxy);
            }
            else {
                conn = (HttpURLConnection)urlObject.openConnection();
            }            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

}
