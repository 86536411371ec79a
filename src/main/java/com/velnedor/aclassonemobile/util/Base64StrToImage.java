/*
 * Decodes a base64 image string into a Bitmap and writes it to a file as PNG, through a lazily
 * created shared instance or a new one.
 */
package com.velnedor.aclassonemobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Base64StrToImage
{

    private static Base64StrToImage instance;

    public static Base64StrToImage getInstance()
    {

        if (instance == null)
            instance = new Base64StrToImage();

        return instance;
    }

    //構造子
    public Base64StrToImage()
    {

    }

    public boolean parse(String base64Str, String filePath, String savedFileName)
    {
        // Keeps only the text after the first comma, so a prefix such as data:image/png;base64, is
        // dropped; with no comma, indexOf gives -1 and the whole string is used.
        String dataPath = base64Str.substring((base64Str.indexOf(",") + 1));
        byte[] decodedString = Base64.decode(dataPath, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        File f;
        try
        {
            f = new File(filePath, savedFileName);
            FileOutputStream out = new FileOutputStream(f);
            try
            {
                // Bytes that are not a decodable image leave decodedByte null, and the file is
                // then created empty.
                if (decodedByte != null)
                {
                    decodedByte.compress(Bitmap.CompressFormat.PNG, 90, out);
                }
                out.flush();
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }

        // Returns true once the file has been written; false when writing fails.
        return true;
    }

}
