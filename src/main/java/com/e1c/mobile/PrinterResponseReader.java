/*
 * Waits in the background for a ZPL printer's reply. It polls driver.inputStream up to
 * maxWaitIterations times, which for 1000 polls of 10 ms is about 10 s. If data arrives, it reads
 * responseLength bytes one at a time and stores a copy in driver.response. In every case,
 * including exceptions, it then notifies PrinterDriverZPL.lock so a waiting thread wakes; with no
 * reply, response is left unchanged.
 */
package com.e1c.mobile;

public final class PrinterResponseReader extends Thread {

  public final PrinterDriverZPL driver;
  public final int responseLength;
  public final int maxWaitIterations;

  public PrinterResponseReader(final PrinterDriverZPL driver) {
    this.driver = driver;
    responseLength = 80;
    maxWaitIterations = 1000;
  }

  @Override
  public final void run() {
    byte[] response = new byte[responseLength];
    int index = 0;
    int waitIterations = 0;
    try {
      // Poll every 10 ms until the printer answers or the wait limit is reached
      while(driver.inputStream.available() == 0 && waitIterations < maxWaitIterations) {
        ++waitIterations;
        sleep(10);
      }
      if(driver.inputStream.available() != 0) {
        while(true) {
          byte[] buf = new byte[1];
          driver.inputStream.read(buf, 0, 1);
          response[index++] = buf[0];
          if(index == responseLength) {
            driver.response = response.clone();
            break;
          }
        }
      }
      synchronized(PrinterDriverZPL.lock) {
        PrinterDriverZPL.lock.notify();
      }
    } catch(Exception e) {
      e.printStackTrace();
      synchronized(PrinterDriverZPL.lock){
        PrinterDriverZPL.lock.notify();
      }
    }
  }
}
