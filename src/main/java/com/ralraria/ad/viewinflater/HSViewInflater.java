package com.ralraria.ad.viewinflater;

import android.content.Context;
import android.util.Xml;
import android.view.View;

import com.ralraria.ad.viewinflater.inflate.XmlFormatException;
import com.ralraria.ad.viewinflater.inflate.view.AbstractViewInflater;
import com.tormerio.commons.utils.HSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * inflate通过xml创建View.
 */
public class HSViewInflater {
    private final static String TAG = "HSViewInflater";

    public static View inflate(Context context, File xmlFile) {
        try (InputStream inputStream = new FileInputStream(xmlFile)) {
            return inflate(context, xmlFile.getParent(), inputStream);
        } catch (IOException e) {
            if (HSLog.isDebugging()) {
                HSLog.d(TAG, e.toString());
            }
            return null;
        }

    }

    /**
     * Leaves inputStream open, so the caller must close it.
     */
    public static View inflate(Context context, String workSpace, InputStream inputStream) {
        XmlPullParser parse = Xml.newPullParser();
        try {
            // A null encoding lets the parser detect it. nextTag skips leading whitespace and
            // throws XmlPullParserException if the first event is not a start tag, so the delegate
            // always starts on the root element.
            parse.setInput(inputStream, null);
            parse.nextTag();
            return AbstractViewInflater.inflate(context, workSpace, parse);
        } catch (XmlPullParserException | IOException | XmlFormatException e) {
            if (HSLog.isDebugging()) {
                HSLog.d(TAG, e.toString());
            }
            return null;
        }
    }

}
