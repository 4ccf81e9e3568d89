/*
 * Writes a bitmap as a PNG into a DrawBoard folder at the external storage root and returns a file
 * Uri for it. The file name comes from the current local time to the second.
 */
package com.midedor.drawboard.domain.manager;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileManager {

    /**
     * Returns the file's Uri, or null when the bitmap is not written or opening, compressing,
     * flushing or closing the stream throws.
     */
    public static Uri saveBitmap(Bitmap bitmap){
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DrawBoard";
        File folder = new File(path);
        if(!folder.exists()){
            // The result of mkdirs is not checked. If the folder can't be created, opening the
            // stream below throws, and the method returns null.
            folder.mkdirs();
        }
        // Names have one-second resolution. Two saves in the same second get the same name, so the
        // later one overwrites the earlier file.
        SimpleDateFormat fmt= new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date= new Date();
        String fileName = fmt.format(date).concat(".png");
        File outFile = new File(folder, fileName);
        try (FileOutputStream outputStream = new FileOutputStream(outFile)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG,85,outputStream)) {
                return null;
            }
            outputStream.flush();
            return Uri.fromFile(outFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
