/*
 * Builds an FpInterface for whichever reader opens. The no-argument and serial overloads return an
 * opened FPC1020 or null. The listener overload hands an opened FPC1020 to onSuccess at once;
 * otherwise it delegates to an SN_WS01, which reports success or error to the same listener later.
 */
package com.draronex;

import android.content.Context;

public class FpDevFactory {
    private Context context;
    public FpDevFactory(Context context){
        this.context=context;
    }


    public void openDevice(IFpDevListener listener){//先尝试 FPC1020，失败再尝试 SN_WS01
        FpInterface fpdev=openDevice();
        if(fpdev!=null){
            listener.onSuccess(fpdev);
        }else{
            fpdev=new SN_WS01(context);
            ((SN_WS01) fpdev).openDevice(listener);
        }
    }
    public FpInterface openDevice(){
        FpInterface fpdev=null;
        FPC1020 fpc1020=new FPC1020();
        if(fpc1020.openDevice()){
            fpdev=fpc1020;
        }
        return fpdev;
    }
    public FpInterface openDevice(String serial){
        FpInterface fpdev=null;
        FPC1020 fpc1020=new FPC1020();
        if(fpc1020.openDevice(serial)){
            fpdev=fpc1020;
        }
        return fpdev;
    }

}
