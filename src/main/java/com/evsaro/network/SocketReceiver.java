/*
 * Polls a connected SocketImpl on its own thread. Each pass reads whatever bytes are available,
 * hands them to the socket's current task with state 0, and checks that task's listener even when
 * nothing arrived. The input stream is fetched lazily and idle passes sleep 40 ms. An exception
 * reports null data with state 1 to the pending task.
 */
package com.evsaro.network;

import com.evsaro.util.Logger;

import java.io.ByteArrayOutputStream;

final class SocketReceiver extends Thread
{
  final SocketImpl socket;

  SocketReceiver(SocketImpl socket)
  {
    this.socket = socket;
  }

  @Override
  public final synchronized void run()
  {
    try
    {
      while ((this.socket.socket != null) && (this.socket.socket.isConnected()))
      {
        if (this.socket.input == null)
          this.socket.input = this.socket.socket.getInputStream();
        int available = this.socket.input.available();
        byte[] received = null;
        if (available > 0)
        {
          byte[] chunk = new byte[available];
          int length = this.socket.input.read(chunk);
          Logger.error("SocketImpl doRecv nLen: " + length);
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          out.write(chunk, 0, length);
          received = out.toByteArray();
          out.close();
        }
        if (this.socket.currentTask != null)
        {
          NetworkRequest task = this.socket.currentTask;
          if (received != null)
            task.dispatchData(received, task.getType(), 0);
          task.checkListener();
        }
        if (available <= 0)
          sleep(40L);
      }
      // Leaving the loop because the socket is null or disconnected skips the error report below.
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The connection failed: report an error result for the pending task
    if (this.socket.currentTask != null)
      this.socket.currentTask.dispatchData(null, this.socket.currentTask.getType(), 1);
  }
}
