/*
 * Writes a PCL3 print job as raw bytes to the output stream passed to startPrinting. The other
 * methods throw BluetoothException code 4 while that stream is null. startPrinting writes reset,
 * page setup and raster start commands. sendImage encodes a bitmap natively and writes the
 * returned data blocks, each led by a length command. newPage writes a form feed, and endPrinting
 * ends raster mode and the job, resets the printer and flushes.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrinterDriverPCL3 implements PrinterDriver{

    public OutputStream outputStream;

    /**
     * Text is encoded in the platform default charset. An IOException is rethrown as
     * BluetoothException code 4.
     */
    public final void writeString(String string) throws BluetoothException {
        try {
            outputStream.write(string.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            throw new BluetoothException("Error during writing bytes", 4);
        }
    }

    @Override
    public final void newPage() throws BluetoothException {
        if (outputStream != null) {
            String pageBreakCommand = "\f";
            writeString(pageBreakCommand);
        } else
            throw new BluetoothException("Output Stream is null", 4);
    }

    @Override
    public final void startPrinting(int paperSizeCode, InputStream inputStream, OutputStream outputStream) throws BluetoothException {
        // Unknown codes leave AUTO in place. The loop does not stop at the first match, so if two
        // sizes shared a code the later one would win.
        PaperSize paperSize = PaperSize.AUTO;
        for (int i = 0; i < PaperSize.values().length; i++){
            PaperSize size = PaperSize.values()[i];
            if (size.value == paperSizeCode)
                paperSize = size;
        }
        // The input stream is not kept; this driver only writes.
        this.outputStream = outputStream;
        if (this.outputStream != null) {

            String resetTemporaryCommand = "\033%-12345X";
            String printerReset = "\033E";
            String topMargin = "\033&l%dE";
            String perforationSkip = "\033&l%dL";
            String resolution = "\033*t%dR";
            String simpleColor = "\033*r%dU";
            String presentationMode = "\033*r0F";
            String startRaster = "\033*r1A";
            String encoding = "\033*b%dM";


            writeString(resetTemporaryCommand);
            writeString(printerReset);


            // Maps the chosen size to the number written in the page size command. AUTO, A4 and
            // any size not listed keep 26.
            int paperCode = 26;
            if (paperSize == PaperSize.JAPANESE_POSTCARD)       paperCode = 71;
            if (paperSize == PaperSize.A6)                      paperCode = 73;
            if (paperSize == PaperSize.DBL_JAPANESE_POSTCARD_ROTATED)    paperCode = 72;
            if ((paperSize == PaperSize.A4) || (paperSize == PaperSize.AUTO)) paperCode = 26;
            if (paperSize == PaperSize.CUSTOM)                  paperCode = 101;
            if (paperSize == PaperSize.LETTER)                  paperCode = 2;
            if (paperSize == PaperSize.LEGAL)                   paperCode = 3;
            if (paperSize == PaperSize.EXECUTIVE)               paperCode = 1;
            if (paperSize == PaperSize.A5)                      paperCode = 25;
            if (paperSize == PaperSize.B5)                      paperCode = 45;
            if (paperSize == PaperSize.ENV_10)                  paperCode = 81;
            if (paperSize == PaperSize.ENV_DL)                  paperCode = 90;
            if (paperSize == PaperSize.ENV_C6)                  paperCode = 92;

            // Setup order: page size, top margin 0, perforation skip 0, resolution 300, color mode
            // 3, presentation mode, raster start, then encoding method 2.
            writeString(String.format("\033&l%dA", paperCode));
            writeString(String.format(topMargin, 0));
            writeString(String.format(perforationSkip, 0));
            writeString(String.format(resolution, 300));
            writeString(String.format(simpleColor, 3));
            writeString(presentationMode);
            writeString(startRaster);
            writeString(String.format(encoding, 2));
        } else throw new BluetoothException("Output Stream is null", 4);
    }

    @Override
    public final void endPrinting() throws BluetoothException {
        if (outputStream != null) {
            String endRaster    = "\033*rC";
            String endJob       = "\033%-12345X";
            String printerReset = "\033E";

            writeString(endRaster);
            writeString(endJob);
            writeString(printerReset);
            // A flush failure is only logged, so endPrinting still returns normally.
            try {
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else
            throw new BluetoothException("Output Stream is null", 4);
    }

    private static native byte[][] coloredTIFFEncoding(int[] pixels, int width, int height);

    @Override
    public final void sendImage(Bitmap image) throws BluetoothException {
        if (outputStream != null) {
            int height = image.getHeight();
            int width = image.getWidth();
            // One int per pixel, row by row with a stride equal to the width; for example, 100 x
            // 50 needs 5000 entries.
            int[] pixels = new int[height * width];
            image.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[][] compressedImage = coloredTIFFEncoding(pixels, width, height);
            // plane cycles 1, 2, 3. The first two blocks of each cycle get a V length command and
            // the third gets a W command, so six blocks go out as V, V, W, V, V, W.
            int plane = 1;
            for (int i = 0; i < compressedImage.length; i++){
                if (plane != 3)
                    writeString(String.format("\033*b%dV", compressedImage[i].length));
                else
                    writeString(String.format("\033*b%dW", compressedImage[i].length));
                plane++;
                if (plane > 3)
                    plane = 1;
                try {
                    outputStream.write(compressedImage[i]);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new BluetoothException("Error during writing bytes", 4);
                }
            }
        } else throw new BluetoothException("Output Stream is null", 4);
    }

}
