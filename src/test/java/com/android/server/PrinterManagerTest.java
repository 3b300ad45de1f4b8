/*
 * Drives PrinterManager against ShadowPrinterService, which records every byte sent to the printer
 * and reports whatever status bytes a test sets. Each test goes through open, setupPage, drawing,
 * printPage or close and then checks the raw bytes received. A change to the byte layout of a
 * page, a barcode or the trailing feed and cut therefore breaks these tests.
 */
package com.android.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShadowPrinterService;

@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {

    @Test
    public void printsPageAsRasterImage() {
        PrinterManager printer = new PrinterManager();
        assertEquals(0, printer.printer_open());
        assertEquals(0, printer.printer_setupPage(384, 40));
        assertEquals(0, printer.printer_drawText("Receipt 42", 0, 0, "sans-serif", 24, true, false, 0));
        assertEquals(0, printer.printer_printPage(0));
        printer.printer_close();

        byte[] sent = ShadowPrinterService.received();
        // Bytes 5 and 7 carry the bytes per row and the row count: 384 dots / 8 = 48, and 40 rows.
        byte[] header = {0x1d, 0x76, 0x30, 0x00, 48, 0, 40, 0};
        for (int i = 0; i < header.length; i++) {
            assertEquals(header[i], sent[i]);
        }
        int dots = 0;
        // The raster body runs from offset 8 for 48 * 40 = 1920 bytes; counting set bits shows
        // that text was drawn without pinning its exact pixels.
        for (int i = 8; i < 8 + 48 * 40; i++) {
            dots += Integer.bitCount(sent[i] & 0xFF);
        }
        assertTrue("dark dots: " + dots, dots > 50);
        // two line feeds, a half cut, then paper out twice
        assertEquals(8 + 48 * 40 + 2 + 3 + 6, sent.length);
        // Offset 8 + 1920 + 4 is the last of the three cut bytes, which follow the two line feeds.
        assertEquals(0x31, sent[8 + 48 * 40 + 4]);
    }

    @Test
    public void reportsStatusAndRefusesPrintingOnError() {
        PrinterManager printer = new PrinterManager();
        // Printing before open gives -6.
        assertEquals(-6, printer.printer_printPage(0));
        printer.printer_open();
        printer.printer_setupPage(384, 10);
        assertEquals(0, printer.printer_getStatus());
        ShadowPrinterService.setStatus(0x04, 0);
        assertEquals(-1, printer.printer_getStatus());
        ShadowPrinterService.setStatus(0x01, 0x02);
        // The status is the second byte times 256 plus the first: 0x02 * 256 + 0x01 = 513.
        // printPage then returns that status and sends nothing.
        assertEquals(513, printer.printer_getStatus());
        assertEquals(513, printer.printer_printPage(0));
        assertEquals(0, ShadowPrinterService.received().length);
        // Opening a printer that is already open gives -5.
        assertEquals(-5, printer.printer_open());
    }

    @Test
    public void readsVersion() {
        PrinterManager printer = new PrinterManager();
        ShadowPrinterService.setVersion("V2.07".getBytes());
        printer.printer_open();
        assertArrayEquals("V2.07".getBytes(), printer.printer_version());
        printer.printer_close();
        assertEquals(null, printer.printer_version());
    }

    @Test
    public void printsBarcodeOnOpenPrinterThenNarrowPage() {
        PrinterManager printer = new PrinterManager();
        // Drawing a barcode before open gives -6 and sends no bytes.
        assertEquals(-6, printer.printer_drawBarcode("123", 0, 0, 4, 200, 80, 0));
        assertEquals(0, ShadowPrinterService.received().length);
        printer.printer_open();
        assertEquals(0, printer.printer_setupPage(200, 10));
        // linewidth 50 / 100 and height 300 are out of range: the defaults 2 and 100 go out
        assertEquals(7, printer.printer_drawBarcode("123", 0, 0, 4, 50, 300, 5));
        // The fourth argument, 4, goes out as the type byte, followed by 3, the length of "123",
        // and then its digits.
        byte[] barcode = {0x1d, 0x77, 2, 0x1d, 0x68, 100, 0x1d, 0x48, 0, 0x1d, 0x6b, 4, 3, '1', '2', '3'};
        assertArrayEquals(barcode, ShadowPrinterService.received());
        assertEquals(-1, printer.printer_drawBarcode("1", 0, 0, 9, 200, 80, 0));
        // Taken after the rejected type 9, so the page header is looked for just past whatever had
        // been sent by then.
        int before = ShadowPrinterService.received().length;

        assertEquals(0, printer.printer_printPage(0));
        byte[] sent = ShadowPrinterService.received();
        byte[] header = {0x1d, 0x76, 0x30, 0x00, 25, 0, 10, 0};
        assertArrayEquals(header, java.util.Arrays.copyOfRange(sent, before, before + 8));
        // 25 raster bytes a row, then two line feeds, a cut and paper out twice
        assertEquals(before + 8 + 25 * 10 + 2 + 3 + 6, sent.length);
    }
}
