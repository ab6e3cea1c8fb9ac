/*
 * Configures an HSServerAPIConnection from a relative path. It prepends a base URL and sets
 * signature and encryption keys, all built at runtime by decrypt from the bytes table. When
 * HSLog.isDebugging is true it picks a different base URL and first key arguments than otherwise.
 */
package com.tormerio.adcaffe.common;

import android.text.TextUtils;

import com.tormerio.commons.connection.HSServerAPIConnection;
import com.tormerio.commons.connection.httplib.HttpRequest;
import com.tormerio.commons.utils.HSLog;

import org.json.JSONObject;

/**
 * API Connection
 */
public class ServerAPIConnection extends HSServerAPIConnection {

    public ServerAPIConnection(String urlPath, HttpRequest.Method method, JSONObject requestParams) {
        // Three bases are possible. In debug, one is used when urlPath equals a specific decoded
        // path and another otherwise, while release always uses a third. The chosen base is joined
        // directly in front of urlPath.
        super((HSLog.isDebugging()?(TextUtils.equals(urlPath, decrypt(166, bytes[4] - 1, 73))?decrypt(63, bytes[74], bytes[63]): decrypt(bytes[212], bytes[7], bytes[63])) :decrypt(96, -bytes[118], bytes[63]))+ urlPath, method, requestParams, true);
        if(HSLog.isDebugging()) {
            // Each key setter takes two decoded strings. The second argument is the same decoded
            // value in all four calls; only the first argument differs between debug and release.
            this.setSigKey(decrypt(158,  bytes[108],bytes[74]),
                    decrypt(127,  bytes[58],bytes[10] + 1));
            this.setEncryptKey(decrypt(127,  bytes[108],bytes[46]),
                    decrypt(127,  bytes[58],bytes[10] + 1));
        }else {
            this.setSigKey(decrypt(bytes[74],  bytes[108],bytes[108] | 0x50),
                    decrypt(127,  bytes[58],bytes[10] + 1));
            this.setEncryptKey(decrypt(197,  bytes[108],-bytes[227]),
                    decrypt(127,  bytes[58],bytes[10] + 1));
        }

    }

    private static final byte[] bytes = new byte[]{114, 103, -21, -80, 27, -27, -24, 5, -9, -8, 70, -20, 20, -16, -6, 4, -2, -21, 19,
            -45, 78, -33, -55, 32, 8, -33, 57, -70, 75, -8, -8, 35, -78, 40, -31, 67, -13, 14, -4, 6, -3, -15, 2, -67,
            32, -11, 52, -24, -4, 27, -74, 44, -27, 41, -12, -35, 46, -76, 34, 27, -4, -23, -19, 16, -24, 10, 16, 50,
            -24, -57, 35, -9, 13, -40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 12, 0, -4, 3, -57, -11, 0, 50, 15, -7, -59, 51, 3, -1, -2, 5, 0, -1, -55, 53, 12, -2, -62, 50,
            3, -1, -2, 5, 0, -1, -54, 50, 3, 12, 0, -4, -54, -11, 0, 6, -3, -4, 9, -7, -2, 5, -2, -3, 4, 0, -1, 9, -2,
            -8, 0, 0, -1, 50, 3, -1, -2, 5, 0, -1, -54, 50, 3, 12, 0, -4, -54, -11, 0, 6, -3, -4, 9, -7, -2, 5, -2, -3,
            4, 0, -1, -2, 50, 3, -1, -2, 5, 0, -1, -54, 50, 3, 13, 52, -64, -1, 60, 22, -52, 7, 27, 2, -35, 29, 16, -19,
            -50, 66, -48, 59, -41, 28, -4, -8, -6, -33, 11, 43, -39, -6, -6, 12, 38};

    private static int salt = 176;

    // Each character is the running sum of the table's deltas, starting at the derived offset.
    private static String decrypt(int dex, int dex2, int dex3){
        int value = 120 - dex3;
        int length = 35 - dex2;
        int start = 201 - dex;
        byte[] buff = bytes;
        byte[] copybuff = new byte[length];
        int index;
        int pos;
        if(buff == null){
            index = start;
            index++;
            value = start + length;
            pos = 0;
        } else {
            index = start;
            pos = 0;
        }
        while (true) {
            int next = pos + 1;
            copybuff[pos] = (byte) value;
            // Length is checked before the next delta is read, so exactly length - 1 table entries
            // are used.
            if(next == length){
                String s = new String(copybuff, 0);

                return s.intern();
            }
            byte delta = buff[index];
            index++;
            value += delta;
            pos = next;
        }
    }
}
