/*
 * Drives PrintToolsImpl's static API from end to end. It covers the Bluetooth printer search with
 * its enable-request round trip, PCL3 and ZPL jobs sent to a loopback ServerSocket whose received
 * bytes are compared exactly, and a Bluetooth job whose first bytes are read from the shadow
 * socket. It also checks the codes returned after a failed connect, and the names and parcelling
 * of PaperSize. Search and connection state live in static fields of BluetoothDiscovery and
 * BluetoothConnection, which setUp resets because they outlive a test. A job runs
 * connectToPrinter, startPrinting, sendImageToPrinter, newPage, endPrinting and
 * disconnectLastConnection, in that order.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Bluetooth search, PCL3 and ZPL printing to a printer stand-in on a local socket, paper sizes. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
    /**
     * Runs the search and each socket server off the test thread, so the test thread stays free to
     * idle the main looper and to connect.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private App app;

    @Before
    public void setUp() throws Exception {
        app = Robolectric.buildActivity(App.class).setup().get();
        // Static connection and search flags outlive a test and must start empty, or
        // startSearchingPrinters could return 2 for a search left running.
        BluetoothDiscovery.connection = null;
        BluetoothConnection.discovering = false;
        EngineLog.clear();
    }

    /** Searches on another thread with Bluetooth off; the user's answer to switch it on is given. */
    private int search(long handle, boolean switchOn) throws Exception {
        // With Bluetooth off, the search has to ask the user to enable it, which is the request
        // this helper waits for.
        shadowOf(BluetoothConnection.adapter).setEnabled(false);
        // The search runs on the pool so the test thread can keep idling the main looper, where
        // the enable request is started.
        Future<Integer> code = pool.submit(() -> PrintToolsImpl.startSearchingPrinters(handle));
        ShadowActivity.IntentForResult request = null;
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the looper each turn; if no
        // request ever appears, request stays null and the next line fails with a
        // NullPointerException.
        for (int i = 0; i < 500 && request == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            request = shadowOf(app).getNextStartedActivityForResult();
        }
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // The adapter state is set before the result is delivered, so the code finds it matching
        // the user's answer.
        shadowOf(BluetoothConnection.adapter).setEnabled(switchOn);
        shadowOf(app).receiveResult(request.intent, switchOn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        // The search's return code is only read once the answer has been given; 5 s bounds the
        // wait.
        return code.get(5, TimeUnit.SECONDS);
    }

    /** A printer on 127.0.0.1 that answers its first 3 bytes (a query) with reply, if any. */
    private Future<String> printer(ServerSocket server, byte[] reply) {
        return pool.submit(() -> {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                for (int b; (b = in.read()) >= 0; ) {
                    got.write(b);
                    if (reply != null && got.size() == 3)
                        socket.getOutputStream().write(reply);
                }
                return got.toString("ISO-8859-1");
            }
        });
    }

    private static ServerSocket server() throws Exception {
        // Port 0 picks a free port; the backlog of 1 and the loopback address keep the server to
        // this test.
        return new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    /** 3 x 2: red, white, black / blue, blue, blue. */
    private static Bitmap image() {
        return Bitmap.createBitmap(new int[] {Color.RED, Color.WHITE, Color.BLACK, Color.BLUE, Color.BLUE, Color.BLUE},
                3, 2, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void searchReportsDevicesAndEnd() throws Exception {
        // 0 is the code for a search that started once the user agreed.
        assertEquals(0, search(7, true));
        assertTrue(BluetoothConnection.adapter.isDiscovering());
        BluetoothDevice device = BluetoothConnection.adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Printer");
        // Broadcasting ACTION_FOUND with a named device must produce one engine line with the
        // handle, name and address.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, EngineLog.count("NativeOnDeviceFound 7 Printer 00:11:22:33:44:55"));
        // The receiver is gone after the first end.
        assertEquals(1, EngineLog.count("NativeOnDiscoveryFinished 7"));
        // The end of discovery also clears the static discovering flag.
        assertFalse(BluetoothConnection.discovering);
    }

    @Test
    public void searchDeclinedGivesOneAndRunningGivesTwo() throws Exception {
        // The codes are 1 when the user declines, 0 when the search starts, and 2 for a request
        // made while that search still runs, here with another handle.
        assertEquals(1, search(7, false));
        assertEquals(0, search(7, true));
        assertEquals(2, PrintToolsImpl.startSearchingPrinters(8));
    }

    /** A device that refuses the search's receiver, as it does without the scan permission. */
    public static class NoScanApp extends App {
        @Override
        public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
            // Throwing from registerReceiver makes the search fail at the point where it registers
            // for results.
            throw new SecurityException("Need BLUETOOTH_SCAN");
        }
    }

    @Test
    public void searchRefusedByPermissionIsNotLeftRunning() throws Exception {
        Robolectric.buildActivity(NoScanApp.class).setup();
        shadowOf(BluetoothConnection.adapter).setEnabled(true);
        // Both attempts give 1; had the first left a search marked running, the second would have
        // given 2, as in the previous test.
        for (int i = 0; i < 2; i++)
            assertEquals(1, PrintToolsImpl.startSearchingPrinters(7));
    }

    @Test
    public void printsPcl3OverNetworkAndBluetooth() throws Exception {
        ServerSocket server = server();
        Future<String> received = printer(server, null);
        // The last argument picks the output: 0 gives the PCL3 stream checked here, 1 the ZPL
        // label in the next test.
        assertTrue(PrintToolsImpl.connectToPrinter("", "127.0.0.1", server.getLocalPort(), 1, PaperSize.LETTER.value, 0));
        assertEquals(0, PrintToolsImpl.startPrinting());
        assertEquals(0, PrintToolsImpl.sendImageToPrinter(image()));
        assertEquals(0, PrintToolsImpl.newPage());
        assertEquals(0, PrintToolsImpl.endPrinting());
        assertEquals(0, PrintToolsImpl.disconnectLastConnection());
        // The whole stream for the 3 by 2 image is compared byte for byte, so any change to the
        // command order or the raster encoding breaks this match.
        assertEquals("\033%-12345X\033E\033&l2A\033&l0E\033&l0L\033*t300R\033*r3U\033*r0F\033*r1A\033*b2M"
                + "\033*b2V\0\300\033*b2V\0@\033*b2W\0@\033*b2V\0\0\033*b2V\0\0\033*b2W\0\340"
                + "\f\033*rC\033%-12345X\033E", received.get(5, TimeUnit.SECONDS));
        // A second job to the same printer opens a new connection.
        assertTrue(PrintToolsImpl.connectToPrinter("", "127.0.0.1", server.getLocalPort(), 1, PaperSize.LETTER.value, 0));
        assertEquals(0, PrintToolsImpl.startPrinting());

        // A Bluetooth address with port 0 connects through BluetoothConnection, whose shadow
        // socket records what is written.
        assertTrue(PrintToolsImpl.connectToPrinter("", "00:11:22:33:44:55", 0, 0, PaperSize.A4.value, 0));
        assertEquals(0, PrintToolsImpl.startPrinting());
        // 17 is the length of the expected header, so readFully reads exactly the bytes
        // startPrinting sent for an A4 page.
        byte[] header = new byte[17];
        new DataInputStream(shadowOf(((BluetoothConnection) BluetoothDiscovery.connection).socket)
                .getOutputStreamSink()).readFully(header);
        assertEquals("\033%-12345X\033E\033&l26A", new String(header, "ISO-8859-1"));
    }

    @Test
    public void printsZplLabelAfterStatusReply() throws Exception {
        ServerSocket server = server();
        // The printer answers the job's first 3 bytes with 80 bytes, and startPrinting then
        // returns 0 before the label is sent.
        Future<String> received = printer(server, new byte[80]);
        assertTrue(PrintToolsImpl.connectToPrinter("", "127.0.0.1", server.getLocalPort(), 1, 0, 1));
        assertEquals(0, PrintToolsImpl.startPrinting());
        assertEquals(0, PrintToolsImpl.sendImageToPrinter(image()));
        assertEquals(0, PrintToolsImpl.newPage());
        assertEquals(0, PrintToolsImpl.endPrinting());
        // For the ZPL emulation, a single full label follows the status query.
        assertEquals("~HS^XA^FO0,0^GFA,2,2,1,A0E0^FS^XZ", received.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void failuresGiveFalseOrCodeFour() throws Exception {
        assertFalse(PrintToolsImpl.connectToPrinter("", "127.0.0.1", 1, 1, 0, 2));
        ServerSocket closed = server();
        closed.close();
        // A port whose server has been closed refuses the connection, so connectToPrinter returns
        // false.
        assertFalse(PrintToolsImpl.connectToPrinter("", "127.0.0.1", closed.getLocalPort(), 1, 0, 0));
        for (int emulation = 0; emulation < 2; emulation++) {
            // After a failed connect, every later job step returns 4 rather than throwing, for
            // both emulations.
            assertFalse(PrintToolsImpl.connectToPrinter("", "127.0.0.1", 1, 2, 0, emulation));
            assertEquals(4, PrintToolsImpl.startPrinting());
            assertEquals(4, PrintToolsImpl.sendImageToPrinter(image()));
            assertEquals(4, PrintToolsImpl.newPage());
            assertEquals(4, PrintToolsImpl.endPrinting());
        }
    }

    @Test
    public void paperSizeNamesAndParcel() {
        // toString gives the display name, which may differ from the constant's name.
        assertEquals("Env 10", PaperSize.ENV_10.toString());
        assertEquals("A4", PaperSize.A4.toString());
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(PaperSize.LEGAL, 0);
        parcel.setDataPosition(0);
        // After a parcel round trip the same enum constant comes back.
        assertEquals(PaperSize.LEGAL, parcel.readParcelable(PaperSize.class.getClassLoader(), PaperSize.class));
    }
}
