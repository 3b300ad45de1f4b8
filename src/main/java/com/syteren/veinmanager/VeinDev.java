/*
 * Drives a finger-vein module through VeinApi. open connects to the module, beginEnroll prepares
 * user slot 1 and sends the enroll command, and getEnrollReply collects the module's answer.
 * verifyFeature loads a given template into that slot and checks a live finger against it. Every
 * method uses user id 1 and the device handle held in mVeinApi, so open must succeed first, and
 * after close each method returns its failure value. getEnrollReply and verifyFeature return 0 on
 * success.
 */
package com.syteren.veinmanager;

import android.os.SystemClock;
import android.util.Log;

import com.pelbevio.bluetooth.VeinConstant;

public class VeinDev {
    private static final String TAG = "VeinDev";
    VeinApi	mVeinApi = null;

    public VeinDev() {
        mVeinApi = new VeinApi();
    }

    /**
     * 打开指纹模块
     * @return
     */
    public boolean open() {
        if(mVeinApi == null)
            return false;


        // Any nonzero result from ConnectDev counts as a successful connection; zero makes open
        // return false.
        int nRetValue = mVeinApi.ConnectDev();
        if(nRetValue != 0){

            return true;
        }
        return false;
    }

    /**
     * 关闭指纹模块
     */
    public boolean close() {
        if(mVeinApi == null)
            return false;
        mVeinApi.CloseVein();
        // Dropping the API object sends every later call, open included, down its null branch; a
        // new VeinDev is needed to reconnect.
        mVeinApi = null;
        return true;
    }

    /**
     * 开始录入
     */
    public int beginEnroll() {
        // 15 is returned when there is no API object or the handle is -1, meaning no open device.
        if(mVeinApi == null || mVeinApi.VeinDevHandle==-1)
            return 15;
        int nUserId = 1;
        int nTemp = 1;
        int nModel = 3;
        int nRet = mVeinApi.setRamMode(nUserId,nTemp);
        if(nRet != 0)
        {
            Log.d(TAG, "set ram mode fail");

            return 1;
        }
        // Only a negative result fails here, unlike setRamMode, where any nonzero value fails.
        nRet = mVeinApi.SetOverEnrollCheck(0);
        if(nRet < 0)
        {
            Log.d(TAG, "set over check fail");

            return 1;
        }
        int nPackLen = 100;
        byte[] echobuf = new byte[nPackLen];
        int nCode = 22;
        byte[] cmdPar = new byte[16];
        // Parameters are packed little-endian. Bytes 0-3 hold the user id (1 gives 01 00 00 00),
        // byte 4 is zero, bytes 5-8 hold the model (3 gives 03 00 00 00) and byte 9 is zero, ten
        // bytes in all.
        cmdPar[0] = (byte)nUserId;
        cmdPar[1] = (byte)(nUserId >> 8);
        cmdPar[2] = (byte)(nUserId >> 16);
        cmdPar[3] = (byte)(nUserId >> 24);
        cmdPar[4] = (byte)0;
        cmdPar[5] = (byte)nModel;
        cmdPar[6] = (byte)(nModel >> 8);
        cmdPar[7] = (byte)(nModel >> 16);
        cmdPar[8] = (byte)(nModel >> 24);
        cmdPar[9] = (byte)0;
        // Templates already stored for user 1 are cleared so the new enrollment starts empty.
        if(mVeinApi.GetUserIdTempNum(nUserId) > 0)
            mVeinApi.CleanVein(nUserId);

        VeinApi.GetCmdPacket(echobuf, 0, nCode, cmdPar, 10);
        // With XGZX_FUN off nothing is sent, and the method returns the SetOverEnrollCheck result,
        // which is zero or positive at this point.
        if(VeinConfig.XGZX_FUN)
            nRet = VeinApi.XGZXSendPacket(mVeinApi.VeinDevHandle,0,nCode,cmdPar, 10);

        return nRet;
    }

    /**
     * 获取录入指静脉的返回值
     * @return
     */
    public int getEnrollReply(byte[] bEchobuf) {
        if(mVeinApi == null || mVeinApi.VeinDevHandle==-1)
            return 15;
        int nTimeOut = VeinConstant.FingerTimeOut;
        int nBufLen = 0;
        int result = 1;
        int nPackLen = 100;
        byte[] echobuf = new byte[nPackLen];
        byte[] cmdPar = new byte[16];
        int nId = 1;
        cmdPar[0] = (byte)nId;
        cmdPar[1] = (byte)(nId >> 8);
        cmdPar[2] = (byte)(nId >> 16);
        cmdPar[3] = (byte)(nId >> 24);
        cmdPar[4] = (byte)0;
        cmdPar[5] = (byte)3;
        cmdPar[6] = (byte)(3 >> 8);
        cmdPar[7] = (byte)(3 >> 16);
        cmdPar[8] = (byte)(3 >> 24);
        cmdPar[9] = (byte)0;
        if(VeinConfig.XGZX_FUN)
            nBufLen = VeinApi.XGZXRecvPacket(mVeinApi.VeinDevHandle,0,cmdPar);

        // A positive length means a reply arrived, and its first two bytes, written back into
        // cmdPar, are copied to the caller's buffer, which must hold at least two bytes. Otherwise
        // the method returns 18, as it also does when XGZX_FUN is off.
        if(nBufLen > 0)
        {
            bEchobuf[0] = cmdPar[0];
            bEchobuf[1] = cmdPar[1];
            result = 0;
        }
        else
            result = 18;

        return result;
    }

    public int verifyFeature(byte[] feature,int len) {
        if(mVeinApi == null || mVeinApi.VeinDevHandle==-1)
            return 1;
        int nRet = mVeinApi.setRamMode(1,1);
        if(nRet != 0)
        {

            return nRet;
        }
        int nUserId = 1;
        // Writing the template is tried up to three times, 50 ms apart. Only a zero result stops
        // early, and a nonzero result on the last try makes the method return 1.
        for (int i=0;i<3;i++) {
            nRet = VeinApi.XGZXWriteDevEnrollData(mVeinApi.VeinDevHandle,0,nUserId,feature, len);

            if(nRet == 0) {
                break;
            }

            SystemClock.sleep(50);
        }

        if(nRet != 0) {

            return 1;
        }

        int nModel = 0;
        int verifyRet = mVeinApi.Verify(nUserId, nModel);
        // Verify returning 1 is the match case and maps to this method's 0; any other value
        // becomes 1.
        if(verifyRet == 1)
            nRet = 0;
        else
            nRet = 1;

        return nRet;
    }


    public int getFeature(byte[] bTemp) {
        if(mVeinApi == null || mVeinApi.VeinDevHandle==-1)
            return 15;
        // Reads user 1's enrolled template into bTemp and passes ReadEnroll's result through.
        return mVeinApi.ReadEnroll(1, bTemp);
    }
}
