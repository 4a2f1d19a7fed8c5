/*
 * Runs a request over HTTPS as a POST whose body is the task's string data, reusing HttpImpl's URL
 * building, body reading and result callback with its own HttpsURLConnection. execute reports 0
 * only for HTTP 200, with no 206 and no cancelled state 7. Any other status gives 8 and an
 * exception gives 2, then it notifies the observer and closes through its own closeResources.
 */
package com.evsaro.network;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpsImpl extends HttpImpl {    
    /**
     * Connection for the current request; this class doesn't use the base connection field.
     */
    private HttpsURLConnection secureConnection = null;

    public HttpsImpl(TaskObserver observer) {
        super(observer);
    }

    @Override
    public final int getType() {
        return 2;
    }

    @Override
    public final void execute(NetworkRequest task) {
        int state = 0;
        if (task != null) {
            output = null;
            input  = null;
            buffer = null;

            try {
                resolveUrl(task, "https://");
                secureConnection = null;
                secureConnection = openConnection(url, task.getProxyHost(), task.getProxyPort());
                secureConnection.setDoInput(true);
                secureConnection.setDoOutput(true);
                secureConnection.setRequestProperty("User-Agent", "Acme Client Service");
                secureConnection.setRequestMethod("POST");
                secureConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;Charset=UTF-8");

                String strData = task.getStringData();
                byte[] bytes = null;
                if (strData != null) {
                    // getBytes uses the platform default charset, and Content-Length is that byte
                    // count rather than the char count.
                    bytes = strData.getBytes();
                }
                int length = (bytes != null ? bytes.length: 0);
                if (length > 0) {
                    secureConnection.setRequestProperty("Content-Length", String.valueOf(length));
                }            
                secureConnection.connect();

                // With no string data nothing is written, yet the request is still sent as a POST.
                if (length > 0) {
                    output = new DataOutputStream(secureConnection.getOutputStream());
                    output.write(bytes);
                    output.flush();
                }

                if (HttpsURLConnection.HTTP_OK == secureConnection.getResponseCode()) {
                    state = 0;
                    input = secureConnection.getInputStream();
                    readResponse(input, task);
                }
                else {
                    state = 8;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                state = 2;
            }
            catch (Error e) {
                state = 8;
                throw e;
            }
            finally {                    
                try {
                    notifyResult(task, state);
                    // Closing comes after notifyResult, which reads the buffer.
                    closeResources();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }                
            } 
        }
    }

    /**
     * Unlike the base version, flushes and closes the output here and leaves buffer and the task
     * field as they are; execute nulls buffer at its next start.
     */
    @Override
    protected final synchronized void closeResources() throws IOException {
        if (output != null) {
            output.flush();
            output.close();
            output = null;
        }
        if (input != null) {
            input.close();
            input = null;
        }
        if (secureConnection != null) {
            secureConnection.disconnect();
        }
    }

    /**
     * Same proxy rule as in HttpImpl; the cast fails for a non-https URL, and any failure returns
     * null, which execute turns into state 2.
     */
    private static HttpsURLConnection openConnection(String url, String host, int port) {
        HttpsURLConnection conn = null;
        try {
            URL urlObject = new URL(url);
            if ((host != null) && (host.length() > 0) && (port > 0)) {
                InetSocketAddress address = new InetSocketAddress(host, port);
                Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
                conn = (HttpsURLConnection)urlObject.openConnection(proxy);
            }
            else {
                conn = (HttpsURLConnection)urlObject.openConnection();
            }            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

}
