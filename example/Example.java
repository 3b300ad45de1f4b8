/*
 * Runs three devices in turn under Robolectric and prints what each one reports. The LED manager
 * is opened, one indicator is set, and its state is read back from ShadowLedNative before the
 * manager is closed. A two-line page is drawn and printed, and the printer is closed before the
 * bytes that reached ShadowPrinterService are counted. An ID-card record is then placed with
 * ShadowSerialApi, and the ReadIDCard singleton is queried.
 */
import android.graphics.Bitmap;

import com.android.server.LedManager;
import com.android.server.PrinterManager;
import com.dev.idcard.IdCardRecordTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShadowLedNative;
import standin.ShadowPrinterService;
import standin.ShadowSerialApi;
import utils.ReadIDCard;

/**
 * The library's example, run under Robolectric with the stand-ins: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        LedManager leds = new LedManager(RuntimeEnvironment.getApplication());
        leds.openLed();
        leds.setIndicatorLed1Blue(1);
        // The lamp is read back before closeLed. Only the value 1 prints "on"; any other value
        // prints "off".
        System.out.println("LED1 blue: " + (ShadowLedNative.light("Led1Blue") == 1 ? "on" : "off"));
        leds.closeLed();

        PrinterManager printer = new PrinterManager();
        printer.printer_open();
        // The second text line starts at y 36, which stays inside the page height of 80 set here.
        printer.printer_setupPage(384, 80);
        printer.printer_drawText("Coffee        3.50", 0, 0, "monospace", 24, false, false, 0);
        printer.printer_drawText("Total         3.50", 0, 36, "monospace", 24, true, false, 0);
        int result = printer.printer_printPage(0);
        printer.printer_close();
        // The printPage result is printed as is. The byte count is taken after printer_close, so
        // it covers everything sent for the page.
        System.out.println("Receipt printed (" + result + "): " + ShadowPrinterService.received().length
                + " bytes sent to the printer");

        // a card on the reader, as a person would put it there
        ShadowSerialApi.putIdCard(IdCardRecordTest.idCardRecord("张三", "1", "01", "110101199001011234"));
        ReadIDCard card = ReadIDCard.getInstance();
        // Every getter below is reached only when checkIDCard returns true.
        if (card.checkIDCard()) {
            // Name and address are trimmed before printing; the other fields print exactly as
            // returned.
            System.out.println("Name: " + card.getName().trim());
            System.out.println("Sex: " + card.getSex());
            // getNation yields a code, which getNationName turns into the printed text.
            System.out.println("Nation: " + card.getNationName(card.getNation()));
            System.out.println("Born: " + card.getBirthday());
            System.out.println("Address: " + card.getAddress().trim());
            System.out.println("ID: " + card.getID());
            // getPhotograph needs a Context. Its width and height are read with no null check, so
            // this branch relies on a bitmap coming back.
            Bitmap photo = card.getPhotograph(RuntimeEnvironment.getApplication());
            System.out.println("Photo: " + photo.getWidth() + " x " + photo.getHeight());
        } else {
            System.out.println("No ID card on the reader");
        }
    }
}
