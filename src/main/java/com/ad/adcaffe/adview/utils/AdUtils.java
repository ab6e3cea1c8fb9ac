/*
 * Static helpers that gather device and environment facts for ad requests and reporting, such as
 * identifiers, network state, screen class and process name. Most of them catch their own
 * exceptions and return a fallback value such as "", -1, 1 or null instead of throwing, so callers
 * must check for these values. isGdpr reads consent from the AdCaffeManager singleton and creates
 * it on first use. generateProviderUri builds the address that AdCaffeProvider answers on.
 */
package com.ad.adcaffe.adview.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.ad.adcaffe.network.AdCaffeManager;
import com.ad.adcaffe.network.AdCaffeProvider;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

public class AdUtils {

	/**
	 * Masks each byte to 0..255 and pads values under 16 with a leading zero, so every byte yields
	 * exactly two uppercase digits; for example {0x0A, 0xFF} gives "0AFF".
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; ++i) {
			int v = bytes[i] & 0xFF;
			if (v < 0x10) {
				builder.append("0");
			}
			String hex = Integer.toHexString(v).toUpperCase();
			builder.append(hex);
		}
		return builder.toString();
	}
    /**
     * The authority is the host package name plus "." plus AdCaffeProvider.AUTHORITY, so each host
     * app addresses its own provider instance.
     */
    public static Uri generateProviderUri(Context context) {
    	String packageName = "";
    	try {
    		packageName = context.getApplicationContext().getPackageName();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return Uri.parse("content://" + packageName + "." + AdCaffeProvider.AUTHORITY);
    }
    
    public static String getCarrierName(Context context) {

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Falls back to "Unknown Carrier" only when the telephony service is missing;
            // otherwise it returns whatever operator name the system reports.
            String carrierName = manager != null ? manager.getNetworkOperatorName() : "Unknown Carrier";
            return carrierName;

    }

	/**
	 * Finds the running-process entry whose pid matches this process and returns "" when none
	 * matches.
	 */
	public static String getCurrentProcessName(Activity activity) {
		int pid = android.os.Process.myPid();
		String processName = "";
		ActivityManager manager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : manager
				.getRunningAppProcesses()) {
			if (process.pid == pid) {
				processName = process.processName;
				break;
			}
		}
		return processName;
	}
	
	
    /**
     * Returns 1 for a tablet-sized screen and 0 otherwise.
     */
    public static int getDeviceType(Context context) {
        return isTabletDevice(context) ? 1 : 0;
    }
    
    /**
     * Returns the first non-loopback address of the requested family across all interfaces. An
     * address counts as IPv4 when its text has no ':'. IPv6 results lose their zone suffix and are
     * uppercased; for example "fe80::1%wlan0" becomes "FE80::1". Any exception, or finding no
     * match, yields "".
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();

                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) { } // for now eat exceptions
        return "";
    }
    
    /**
     * Only interfaces whose display name is wlan0 or eth0 are searched, and the first non-loopback
     * IPv4 address is returned.
     */
    public static String getIpAddressString() {
    	try {
    	for (Enumeration<NetworkInterface> en = NetworkInterface
    	.getNetworkInterfaces(); en.hasMoreElements();) {
    	NetworkInterface intf = en.nextElement();
    	if (intf.getDisplayName().equals("wlan0") || intf.getDisplayName().equals("eth0") ){
    	for (Enumeration<InetAddress> enumIpAddr = intf
    	 .getInetAddresses(); enumIpAddr.hasMoreElements();) {
    	InetAddress inetAddress = enumIpAddr.nextElement();
    	if (inetAddress instanceof Inet4Address) {
    	 if (!inetAddress.isLoopbackAddress()) {

    	  return inetAddress.getHostAddress();
    	 }
    	}
    	}
    	}
    	}
    	} catch (SocketException ex) {
    		ThrowableExtension.printStackTrace(ex);
    	}
    	return "";
    	}
    
    
    /**
     * Returns a ConnectivityManager type constant. When there is no active network,
     * getActiveNetworkInfo returns null, the resulting exception is caught, and -1 is returned.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                return mConnectivityManager.getActiveNetworkInfo().getType();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return -1;
    }

	/**
	 * /proc/<pid>/cmdline holds NUL-separated arguments. The loop stops at the first NUL (read
	 * returns 0) or at EOF (-1), so only the process name is kept. ISO-8859-1 maps each byte to
	 * exactly one char.
	 */
	public static String getProcessName() {
		// file path
		String fpath = "/proc/" + android.os.Process.myPid() + "/cmdline";

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(fpath), "iso-8859-1"));

			int c;
			StringBuilder sbuilder = new StringBuilder();
			while ((c = reader.read()) > 0) {
				sbuilder.append((char) c);
			}

			return sbuilder.toString();
		} catch (UnsupportedEncodingException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (FileNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}

		return "";
	}
    
    private static final Random RANDOM = new Random();

    /**
     * Yields a value from 0 inclusive to maxValue exclusive; a maxValue of zero or less makes
     * nextInt throw IllegalArgumentException.
     */
    public static int getRandomNumber(int maxValue) {
    	return RANDOM.nextInt(maxValue);
    }
    
    /**
     * Returns null instead of throwing, including when text is null.
     */
    public static byte[] getUTF8Bytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Returns 0 when consent is granted and 1 when it is not or on any error. The manager's flag
     * starts false, so this returns 1 until setGDPRGranted(true) is called.
     */
    public static int isGdpr(Context context) {
        try
        {
            return AdCaffeManager.getInstance(context).isGDPRGranted()?0:1;
        }
        catch(Exception e)
        {
            ThrowableExtension.printStackTrace(e);
            return 1;
        }
    }

    /**
     * Compares only the screen-size bits of screenLayout, so both LARGE and XLARGE screens count
     * as tablets.
     */
    private static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    
    /**
     * Reads the file in 1024-byte chunks. A UTF-8 BOM is looked for only in the first chunk, while
     * totalBytesRead is still 0. Read errors propagate as IOException, and errors on close are
     * ignored.
     */
    public static String loadFileAsString(String file) throws IOException {

        BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file), 1024);
        try {
            boolean removeUtf8Bom = false;

            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            byte[] bytes = new byte[1024];
            int totalBytesRead = 0;
            int bytesRead;
            while ((bytesRead = stream.read(bytes)) != -1) {
                // Check for UTF-8 BOM
                if ((totalBytesRead == 0) && (bytes[0] == (byte) 0xEF) && (bytes[1] == (byte) 0xBB) && (bytes[2] == (byte) 0xBF)) {
                    baos.write(bytes, 3, bytesRead - 3); // skip the first 3 bytes.
                    removeUtf8Bom = true;
                } else {
                    baos.write(bytes, 0, bytesRead);
                }
                totalBytesRead += bytesRead;
            }
            // Decode explicitly as UTF-8 only when a BOM was found, otherwise use the default charset.
            String utf8String = removeUtf8Bom ? new String(baos.toByteArray(), "UTF-8") : new String(baos.toByteArray());
            return utf8String;
        } finally {
            try {
                stream.close();
            } catch (Exception closingException) {
            } // noop
        }
    }

}
