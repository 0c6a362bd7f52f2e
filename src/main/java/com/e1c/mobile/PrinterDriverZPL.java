package com.e1c.mobile;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes ZPL to outputStream: each image is one label holding a monochrome graphic. startPrinting
 * asks the printer for its host status and waits for the reply. Every call throws
 * BluetoothException code 4 when there is no stream, a write fails or no reply comes.
 */
public class PrinterDriverZPL implements PrinterDriver {

    public static final Object lock = new Object();

    public OutputStream outputStream;
    public InputStream inputStream;
    public byte[] response;

    public final void writeString(String string) throws BluetoothException {
        try {
            outputStream.write(string.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            throw new BluetoothException("Error during writing bytes", 4);
        }
    }

    @Override
    public final void startPrinting(int paperSize, InputStream inputStream, OutputStream outputStream) throws BluetoothException {
        this.outputStream = outputStream;
        this.inputStream = inputStream;
        if (outputStream == null)
            throw new BluetoothException("Output Stream is null", 4);
        response = null;
        // The lock is held from the query until wait releases it, so the reader's notify is not lost.
        synchronized (lock) {
            writeString("~HS");
            new PrinterResponseReader(this).start();
            try {
                lock.wait();
            } catch (InterruptedException e) {
                throw new BluetoothException("Interrupted", 4);
            }
        }
        if (response == null)
            throw new BluetoothException("No answer from the printer", 4);
    }

    @Override
    public final void sendImage(Bitmap image) throws BluetoothException {
        if (outputStream == null)
            throw new BluetoothException("Output Stream is null", 4);
        int width = image.getWidth();
        int height = image.getHeight();
        int rowBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        // One bit a pixel, most significant first, set where the pixel is dark.
        StringBuilder data = new StringBuilder();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < rowBytes * 8; x += 8) {
                int bits = 0;
                for (int bit = 0; bit < 8 && x + bit < width; bit++) {
                    int pixel = pixels[y * width + x + bit];
                    if (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 128)
                        bits |= 0x80 >> bit;
                }
                data.append(String.format("%02X", bits));
            }
        }
        int total = rowBytes * height;
        writeString(String.format("^XA^FO0,0^GFA,%d,%d,%d,%s^FS^XZ", total, total, rowBytes, data));
    }

    @Override
    public final void newPage() throws BluetoothException {
        // Each image is a label of its own, so there is no page break to send.
        if (outputStream == null)
            throw new BluetoothException("Output Stream is null", 4);
    }

    @Override
    public final void endPrinting() throws BluetoothException {
        if (outputStream == null)
            throw new BluetoothException("Output Stream is null", 4);
        // A flush failure is only logged, as in PrinterDriverPCL3.
        try {
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
