package com.evsaro.network;

import com.evsaro.util.Logger;

import java.io.ByteArrayOutputStream;

final class SocketReceiver extends Thread
{
  final SocketImpl socket;

  private SocketReceiver(SocketImpl paramSocketImpl)
  {
    this.socket = paramSocketImpl;
  }

  SocketReceiver(SocketImpl paramSocketImpl, byte paramByte)
  {
    this(paramSocketImpl);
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
        int i = this.socket.input.available();
        byte[] arrayOfByte2 = null;
        if (i > 0)
        {
          byte[] arrayOfByte = new byte[i];
          int j = this.socket.input.read(arrayOfByte);
          Logger.error("SocketImpl doRecv nLen: " + j);
          ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
          localByteArrayOutputStream.write(arrayOfByte, 0, j);
          arrayOfByte2 = localByteArrayOutputStream.toByteArray();
          localByteArrayOutputStream.close();
        }
        if (this.socket.currentTask != null)
        {
          NetworkRequest localNetworkRequest = this.socket.currentTask;
          if (arrayOfByte2 != null)
            localNetworkRequest.dispatchData(arrayOfByte2, localNetworkRequest.getType(), 0);
          localNetworkRequest.checkListener();
        }
        if (i <= 0)
          sleep(40L);
      }
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    // The connection failed: report an error result for the pending task
    if (this.socket.currentTask != null)
      this.socket.currentTask.dispatchData(null, this.socket.currentTask.getType(), 1);
  }
}
