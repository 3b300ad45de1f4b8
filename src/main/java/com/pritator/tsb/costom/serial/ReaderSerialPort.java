package com.pritator.tsb.costom.serial;

import com.dev.idcard.IDCard;
import com.dev.idcard.IdCardReader;

public class ReaderSerialPort {

    private IdCardReader reader;

    /**
     * Each call closes the previous reader, then creates and opens a new one.
     */
    public IDCard getIDCard() {
        if (reader != null)
            reader.close();
        reader = new IdCardReader();
        reader.open();
        IDCard card = reader.getIDCard();

        return card;
    }


    /**
     * Throws if getIDCard has never been called, since reader is still null.
     */
    public void close() {
        reader.close();
    }

}
