/*
 * Checks FileManager.saveBitmap under Robolectric. A successful save gives a file Uri for a PNG in
 * a DrawBoard folder under external storage, named by digits, and the PNG holds the same pixels.
 * When a plain file already sits at that folder's path, the save returns null.
 */
package com.midedor.drawboard.domain.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Test
    public void saveBitmapWritesAPngInDrawBoardAndReturnsItsFileUri() {
        // Two pixels of different colours show that the PNG keeps pixel order as well as colour.
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.BLUE);

        Uri uri = FileManager.saveBitmap(bitmap);

        File file = new File(uri.getPath());
        assertEquals("file", uri.getScheme());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DrawBoard"), file.getParentFile());
        // The name must be eight digits, an underscore, six digits and ".png"; the name is passed
        // as the message so a failure shows it.
        assertTrue(file.getName(), file.getName().matches("\\d{8}_\\d{6}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(file.getPath());
        assertEquals(Color.RED, png.getPixel(0, 0));
        assertEquals(Color.BLUE, png.getPixel(1, 0));
    }

    @Test
    public void saveBitmapReturnsNullWhenTheFileCannotBeWritten() throws Exception {
        // A plain file named DrawBoard takes the folder's place, so the save cannot write there;
        // createNewFile returning true proves nothing was at that path before.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DrawBoard").createNewFile());

        assertNull(FileManager.saveBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }
}
