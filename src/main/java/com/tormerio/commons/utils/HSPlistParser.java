/*
 * Reads a plist XML document into a map, optionally after decrypting and inflating it. File input
 * picks the mode from the file name, while stream input takes it as a flag. The encrypted path
 * reads the whole stream into memory, AES-decrypts it, zlib-inflates the result into a new
 * in-memory stream, and passes that to a SAX parser whose handler builds the root dictionary.
 * Failures are printed and end as a null result rather than being thrown.
 */
package com.tormerio.commons.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class HSPlistParser {

    /**
     * Any non-empty name that does not end in ".plist" counts as encrypted, and the check is
     * case-sensitive. For example, "a.dat" and "a.PLIST" give true, while "a.plist", "" and null
     * give false.
     */
    public static boolean isPAEncrypted(String path) {
        return !TextUtils.isEmpty(path) && !path.endsWith(".plist");
    }

    /**
     * The caller keeps ownership of stream and must close it. The method returns null if
     * decryption or inflating yields nothing, or if parsing fails.
     */
    public static Map<String, ?> parse(InputStream stream, boolean isPAEncrypted) {
        Map<String, ?> rst = null;
        InputStream input = stream;

        if (isPAEncrypted) {
            try {
                // decriptionStream returns null on any failure, and unzipStream returns null for
                // null input. Either way input becomes null and parsing below is skipped.
                input = unzipStream(decriptionStream(input));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return rst;
            }
        }

        if (input != null) {
            try {
                // This is an unchecked cast of the handler's root. Any exception here, including a
                // failed cast, is printed and leaves rst null.
                rst = (Map<String, ?>) parsePlist(input);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return rst;
    }

    /**
     * Returns null for a null or missing file, or for one that cannot be opened. Otherwise the
     * stream opened here is closed in the finally block after parsing, and close errors are
     * ignored.
     */
    public static Map<String, ?> parse(File file) {
        Map<String, ?> rst = null;
        if (file == null || !file.exists()) {
            return rst;
        }

        InputStream stream;
        try {
            stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return rst;
        }
        try {
            // Only the file's own name, not its directory, decides the mode.
            rst = parse(stream, isPAEncrypted(file.getName()));
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        return rst;
    }

    /**
     * Inflates zlib-format bytes fully into memory and wraps the result in a new stream. It
     * returns null for null input or when a read error, such as truncated or invalid data, is
     * printed.
     */
    private static InputStream unzipStream(byte[] bytes) throws UnsupportedEncodingException {
        InputStream stream = null;
        InflaterInputStream decomp = null;
        ByteArrayInputStream is = null;

        if (bytes != null) {
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int l;

            try {
                is = new ByteArrayInputStream(bytes);
                decomp = new InflaterInputStream(is, new Inflater());
                // The loop stops at the end of the inflated data, when read returns -1.
                while ((l = decomp.read(buf, 0, buf.length)) > 0) {
                    outstr.write(buf, 0, l);
                }
                byte[] debufferd = outstr.toByteArray();
                if (debufferd != null) {
                    stream = new ByteArrayInputStream(debufferd);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (decomp != null) {
                        decomp.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return stream;
    }

    /**
     * Reads the stream to its end into memory, then decrypts all of it in one doFinal call. It
     * returns null for a null stream or any cipher failure. A read error ends reading early, and
     * only the bytes read so far are decrypted.
     */
    private static byte[] decriptionStream(InputStream stream) {
        if (stream == null) {
            return null;
        }

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int response = -1;
        do {
            try {
                response = stream.read(bytes);
                if (response > 0) {
                    outStream.write(bytes, 0, response);
                }
            } catch (Exception e) {
                e.printStackTrace();
                response = -1;
            }
        } while (response >= 0);

        // The real key is the literal with its 4-character blocks swapped pairwise
        String aesKey = "AES_KEY_16_CHARS";
        StringBuffer aesKeyStringBuffer = new StringBuffer();
        aesKeyStringBuffer.append(aesKey.subSequence(4, 8));
        aesKeyStringBuffer.append(aesKey.subSequence(0, 4));
        aesKeyStringBuffer.append(aesKey.subSequence(12, 16));
        aesKeyStringBuffer.append(aesKey.subSequence(8, 12));

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            // SecretKeySpec takes whatever UTF-8 bytes the reordered key gives. AES accepts only
            // 16, 24 or 32 bytes; any other length makes init throw InvalidKeyException, which is
            // caught below and gives null.
            Key kSpec = new SecretKeySpec(aesKeyStringBuffer.toString().getBytes("UTF-8"), "AES");
            cipher.init(Cipher.DECRYPT_MODE, kSpec);
            byte[] encryptedArrayBytes = outStream.toByteArray();
            // The input must be a whole number of 16-byte blocks, or doFinal throws
            // IllegalBlockSizeException. Bad padding after decryption, as a wrong key usually
            // gives, throws BadPaddingException. Both end in null.
            byte[] outBytes = cipher.doFinal(encryptedArrayBytes);
            return outBytes;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Parses the XML with SAX, and the handler builds the result. This method returns the
     * handler's rootDict once parsing finishes.
     */
    private static Object parsePlist(InputStream rawPlistInputStream)
            throws Exception {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Do not resolve external entities; not every parser supports these features
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            SAXParser parser = factory.newSAXParser();
            PlistParserHandler handler = new PlistParserHandler();
            // The reader decodes with the platform default charset, which is UTF-8 on Android.
            // Because a character stream is passed, any encoding in the XML declaration is
            // ignored.
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(rawPlistInputStream), 8192);
            parser.parse(new InputSource(bufferedReader), handler);
            return handler.rootDict;
        } catch (Exception e) {
            // The exception is rethrown unchanged; parse(InputStream, boolean) catches it, prints
            // it and returns null.
            throw e;
        }
    }
}
