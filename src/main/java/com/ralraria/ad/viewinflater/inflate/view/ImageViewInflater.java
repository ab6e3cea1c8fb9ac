/*
 * Builds an ImageView for the imageview element and adds scaleType and src on top of the base
 * attributes. The src value is loaded by decodeFile, which tries a file variant for the device's
 * screen size class before the plain path. A missing or undecodable image is only logged and
 * leaves the view without a bitmap. A malformed path or an unknown scale type aborts inflation.
 */
package com.ralraria.ad.viewinflater.inflate.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralraria.ad.viewinflater.inflate.FileUtils;
import com.ralraria.ad.viewinflater.inflate.XmlFormatException;
import com.tormerio.commons.utils.HSLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageViewInflater extends AbstractViewInflater
{
    @Override
    protected String getName()
    {
        return "imageview";
    }

    @Override
    protected View createView(Context context)
    {
        return new ImageView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected boolean inflateAttribute(String workPath, View view, String name, String value) throws XmlFormatException
    {
        ImageView imageView = (ImageView) view;
        // Base attributes are tried first; only names the base rejects reach the image checks, and
        // every handled case falls through to the final true.
        if (!super.inflateAttribute(workPath, view, name, value))
        {
            // Values must match the ScaleType names exactly, in camel case; anything else is
            // rejected.
            if (TextUtils.equals(name, "scaleType"))
            {
                if (TextUtils.equals(value, "fitXY"))
                {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                else if (TextUtils.equals(value, "matrix"))
                {
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                }
                else if (TextUtils.equals(value, "fitStart"))
                {
                    imageView.setScaleType(ImageView.ScaleType.FIT_START);
                }
                else if (TextUtils.equals(value, "fitCenter"))
                {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                else if (TextUtils.equals(value, "fitEnd"))
                {
                    imageView.setScaleType(ImageView.ScaleType.FIT_END);
                }
                else if (TextUtils.equals(value, "center"))
                {
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                }
                else if (TextUtils.equals(value, "centerCrop"))
                {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else if (TextUtils.equals(value, "centerInside"))
                {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                else
                {
                    throw XmlFormatException.invalidAttrValueException(getName(), name, value);
                }
            }
            else if (TextUtils.equals(name, "src"))
            {
                Bitmap bitmap = null;
                try
                {
                    // An IOException other than a missing file is logged and leaves bitmap null,
                    // so the image is skipped but inflation goes on.
                    bitmap = decodeFile(view.getContext(), workPath, value);
                }
                catch (IOException e)
                {
                    if (HSLog.isDebugging())
                        HSLog.d("HSViewInflater", e.toString());
                }
                catch (FileUtils.FilePathFormatException e)
                {
                    // A path FileUtils can't parse counts as an authoring error and stops
                    // inflation.
                    throw XmlFormatException.attrValueFilePathFormatException(getName(), name, value);
                }

                if (bitmap != null)
                {
                    imageView.setImageBitmap(bitmap);
                }
                else
                {
                    HSLog.d(String.format("decode bitmap (%s) fail", value));
                }

            }
            else
            {
                return false;
            }
        }

        return true;
    }

    // Tries size-specific variants (name@size.ext) first, larger sizes before smaller ones, then the plain path.
    private Bitmap decodeFile(Context context, String workPath, String relativePath) throws IOException, FileUtils.FilePathFormatException
    {
        // Splits relativePath into path and extension so a size tag can go between them. For
        // img/banner.png the file name banner.png has its dot at index 6. Adding the 4 characters
        // of img/ gives extensionPos 10, so path is img/banner and extension is .png.
        String fileName = new File(relativePath).getName();
        int separatorPos = fileName.lastIndexOf('.');

        // size + fileName(result of fileName.length()) = relativePath(relativePath.length())
        int extensionPos = separatorPos + relativePath.length() - fileName.length();

        String extension = "";
        // A bare name with no directory and no dot gives extensionPos -1, so the whole path is
        // kept and the extension is empty.
        if (extensionPos > 0)
            extension = relativePath.substring(extensionPos);

        String path = relativePath;
        if (extensionPos > 0)
            path = relativePath.substring(0, extensionPos);

        String layoutSize = "normal";

        // The low four bits of screenLayout hold the screen size class; an undefined size keeps
        // the normal default.
        int mask = 0xf & context.getResources().getConfiguration().screenLayout;
        if (mask == Configuration.SCREENLAYOUT_SIZE_SMALL)
            layoutSize = "small";
        else if (mask == Configuration.SCREENLAYOUT_SIZE_NORMAL)
            layoutSize = "normal";
        else if (mask == Configuration.SCREENLAYOUT_SIZE_LARGE)
            layoutSize = "large";
        else if (mask == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            layoutSize = "xlarge";

        List<String> resourceVersion = Arrays.asList("small", "normal", "large", "xlarge");
        int firstVersionIndex = resourceVersion.indexOf(layoutSize);

        ArrayList<String> sizeVersion = new ArrayList<>();
        sizeVersion.add(layoutSize);

        for (int i = firstVersionIndex + 1; i < resourceVersion.size(); i++)
            sizeVersion.add(resourceVersion.get(i));

        for (int i = firstVersionIndex - 1; i >= 0; i--)
            sizeVersion.add(resourceVersion.get(i));

        ArrayList<String> filePaths = new ArrayList<>();
        for (String size : sizeVersion)
        {
            String versionName = String.format("%s@%s%s", path, size, extension);
            filePaths.add(versionName);
        }

        filePaths.add(relativePath);

        Bitmap bitmap = null;
        for (String filePath : filePaths)
        {
            InputStream inputStream;
            try
            {
                // A missing file moves on to the next candidate; any other I/O error from opening
                // ends the search and reaches the caller.
                inputStream = FileUtils.open(context, workPath, filePath);
            }
            catch (FileNotFoundException e)
            {
                continue;
            }

            if (inputStream == null)
            {
                // A null stream is treated as impossible: debug builds assert, other builds skip
                // the candidate.
                if (HSLog.isDebugging()) throw new AssertionError();
                continue;
            }

            try
            {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            finally
            {
                // The stream is closed whether decoding succeeded or not, and errors from closing
                // are ignored.
                try
                {
                    inputStream.close();
                }
                catch (IOException ignored)
                {
                }
            }
            // The first candidate that decodes wins; one that opens but fails to decode is logged
            // and the next is tried.
            if (bitmap != null)
            {
                break;
            }
            else
            {
                HSLog.d("HSViewInflater", String.format("Decode image file (%s) failed.", filePath));
            }
        }

        // Null here means no candidate both opened and decoded.
        if (bitmap == null)
        {
            HSLog.d("HSViewInflater", String.format("Decode image file (%s) failed.", relativePath));
        }

        return bitmap;
    }

}
