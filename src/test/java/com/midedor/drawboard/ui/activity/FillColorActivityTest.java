/*
 * Drives FillColorActivity under Robolectric, from opening a picture to sharing it. Each test uses
 * start to write a small pixel grid as a PNG and open the screen on that PNG's path. It then
 * clicks palette buttons, the shades dialog, the board, the save button or the share menu item. It
 * checks the board's bitmap, the picked colour on several views, saved JPEGs, broadcasts, started
 * intents and snackbar text. A colour has to be picked before a touch fills anything. touch and
 * snackbarText drain background and main-thread work before the checks read state.
 */
package com.midedor.drawboard.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.midedor.drawboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FillColorActivityTest {

    /**
     * RED is the colour the fill tests expect after clicking c1_10.
     */
    static final int W = Color.WHITE, B = Color.BLACK, RED = Color.parseColor("#641E16");
    /** White with a black line at x = 2 between a left and a right region. */
    static final int[][] PICTURE = {{W, W, B, W, W}, {W, W, B, W, W}, {W, W, B, W, W}};

    /**
     * Static, so the temporary folder is made once and then kept for the whole test process.
     */
    static File storage;

    /**
     * FileProvider keeps each authority's roots for the life of the process, as a device's storage
     * never moves, while Robolectric gives each test new storage: so every test here gets the
     * same external storage folder, emptied.
     */
    @Before
    public void sameExternalStorageForEveryTest() throws Exception {
        if (storage == null) {
            storage = Files.createTempDirectory("storage").toFile();
        }
        File folder = new File(storage, "DrawBoard");
        File[] files = folder.listFiles();
        // On the first run the DrawBoard folder does not exist and listFiles gives null. The
        // folder's files go first because File.delete removes only an empty folder.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        folder.delete();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

    /** Writes the picture to a PNG and starts the screen on it as the host does. */
    static FillColorActivity start(int[][] rows) throws Exception {
        // Width comes from the first row and height from the number of rows, so every row must be
        // as long as the first.
        Bitmap picture = Bitmap.createBitmap(rows[0].length, rows.length, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length; x++) {
                picture.setPixel(x, y, rows[y][x]);
            }
        }
        File file = File.createTempFile("picture", ".png");
        // try-with-resources closes the file before the activity reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setup() takes the activity through create, start and resume, so its views and menu exist
        // when this returns.
        Intent intent = new Intent().putExtra("imagePath", file.getPath());
        return Robolectric.buildActivity(FillColorActivity.class, intent).setup().get();
    }

    static FillColorActivity.MyView board(FillColorActivity activity) {
        ViewGroup dashBoard = activity.findViewById(R.id.dashBoard);
        // Treats the last child of dashBoard as the drawing view.
        return (FillColorActivity.MyView) dashBoard.getChildAt(dashBoard.getChildCount() - 1);
    }

    /** Touches the board and waits for the background fill and its redraw. */
    static void touch(FillColorActivity activity, float x, float y) throws Exception {
        // Only ACTION_DOWN is sent, at view coordinates that match bitmap pixels in these small
        // pictures.
        board(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The serial executor runs tasks in order, so this empty task finishes only after the work
        // queued before it, such as a fill started by the touch. get throws TimeoutException after
        // 10 seconds.
        FutureTask<Void> afterFill = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(afterFill);
        afterFill.get(10, TimeUnit.SECONDS);
        // Idling the main looper runs the posted follow-up work, such as the redraw and closing
        // the progress dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertPixels(int[][] expected, Bitmap bitmap) {
        int[][] rows = new int[bitmap.getHeight()][bitmap.getWidth()];
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length; x++) {
                rows[y][x] = bitmap.getPixel(x, y);
            }
        }
        // Comparing deepToString text of the whole grid makes a failure print every pixel.
        assertEquals(Arrays.deepToString(expected), Arrays.deepToString(rows));
    }

    /** JPEG is lossy, so each channel may be off a little. */
    static void assertNear(int expected, int actual) {
        // Shifts 0, 8 and 16 check blue, green and red, and alpha is skipped. Each channel may
        // differ by 48: RED's red channel 0x64 = 100 passes for anything from 52 to 148.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 48);
        }
    }

    static String snackbarText(FillColorActivity activity) {
        // A snackbar is shown through posted work, so the looper is idled before the text is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(R.id.snackbar_text);
        // Null means no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    static void assertPicked(FillColorActivity activity, int color) {
        // A pick must reach all four places: the board's paint, the drawingLayout background and
        // the tints of both floating buttons.
        assertEquals(color, board(activity).getCurrentPaintColor());
        assertEquals(color, ((ColorDrawable) activity.findViewById(R.id.drawingLayout).getBackground()).getColor());
        assertEquals(color, activity.findViewById(R.id.fab_save_btn).getBackgroundTintList().getDefaultColor());
        assertEquals(color, activity.findViewById(R.id.fab_shades_btn).getBackgroundTintList().getDefaultColor());
    }

    static File[] savedFiles() {
        // Null when the DrawBoard folder does not exist.
        return new File(Environment.getExternalStorageDirectory(), "DrawBoard").listFiles();
    }

    @Test
    public void opensWithThePictureThePaletteTheButtonsAndShare() throws Exception {
        FillColorActivity activity = start(PICTURE);
        shadowOf(Looper.getMainLooper()).idle();

        // Right after opening, the board's bitmap matches the source grid pixel for pixel.
        assertPixels(PICTURE, board(activity).mBitmap);
        // These are the first and last buttons of both palette rows, plus the two floating
        // buttons.
        for (int id : new int[]{R.id.c1_10, R.id.c1_19, R.id.c2_20, R.id.c2_29, R.id.fab_save_btn, R.id.fab_shades_btn}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        ArrayList<View> share = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(share, "Share", View.FIND_VIEWS_WITH_TEXT);
        // The share item is found by its "Share" text, which proves the menu put it on the visible
        // toolbar.
        assertEquals(R.id.action_share, share.get(0).getId());
        assertTrue(share.get(0).isShown());
    }

    @Test
    public void eachPaletteButtonPicksTheColourItShows() throws Exception {
        FillColorActivity activity = start(PICTURE);
        int[] ids = {R.id.c1_10, R.id.c1_11, R.id.c1_12, R.id.c1_13, R.id.c1_14, R.id.c1_15, R.id.c1_16,
                R.id.c1_17, R.id.c1_18, R.id.c1_19, R.id.c2_20, R.id.c2_21, R.id.c2_22, R.id.c2_23,
                R.id.c2_24, R.id.c2_25, R.id.c2_26, R.id.c2_27, R.id.c2_28, R.id.c2_29};
        for (int id : ids) {
            View button = activity.findViewById(id);
            button.performClick();
            // The expected colour is read from each button's own background, so the palette's
            // values are not repeated here.
            assertPicked(activity, ((ColorDrawable) button.getBackground()).getColor());
        }
    }

    @Test
    public void shadesDialogPicksATappedColourAndCloses() throws Exception {
        FillColorActivity activity = start(PICTURE);
        activity.findViewById(R.id.fab_shades_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // R.id.custom is the framework's container for a custom dialog view, and the colour grid
        // is its first child.
        GridView grid = (GridView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        // More than three children means the grid has laid out its cells.
        assertTrue(grid.getChildCount() > 3);
        // Position 1 is the second cell of the first row, and its adapter item is the Integer
        // colour.
        int shade = (Integer) grid.getItemAtPosition(1);
        assertEquals(shade, ((ColorDrawable) grid.getChildAt(1).getBackground()).getColor());

        // This clicks the cell as a user would, with position 1 and id 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertPicked(activity, shade);
        assertFalse(dialog.isShowing());
        // Touching (0, 0) fills the left region, which contains (1, 2), with the picked shade.
        touch(activity, 0, 0);
        assertEquals(shade, board(activity).mBitmap.getPixel(1, 2));
    }

    @Test
    public void touchFillsTheTouchedRegionOnly() throws Exception {
        FillColorActivity activity = start(PICTURE);
        activity.findViewById(R.id.c1_10).performClick();

        touch(activity, 1, 1);

        // The black column at x = 2 stops the fill, so the right region stays white.
        assertPixels(new int[][]{{RED, RED, B, W, W}, {RED, RED, B, W, W}, {RED, RED, B, W, W}}, board(activity).mBitmap);
        // The progress dialog is gone once the fill and its redraw are done.
        assertFalse(board(activity).pd.isShowing());
    }

    @Test
    public void fillJoinsNoDiagonalNeighbours() throws Exception {
        // The centre pixel touches the white corners only diagonally, so a fill that joins only
        // up, down, left and right stays in the centre.
        FillColorActivity activity = start(new int[][]{{W, B, W}, {B, W, B}, {W, B, W}});
        activity.findViewById(R.id.c1_10).performClick();

        touch(activity, 1, 1);

        assertPixels(new int[][]{{W, B, W}, {B, RED, B}, {W, B, W}}, board(activity).mBitmap);
    }

    @Test
    public void fillWithTheColourAlreadyThereChangesNothing() throws Exception {
        // The touched region is already RED, the colour c1_10 picks.
        FillColorActivity activity = start(new int[][]{{RED, B, W}, {RED, B, W}});
        activity.findViewById(R.id.c1_10).performClick();

        touch(activity, 0, 0);

        assertPixels(new int[][]{{RED, B, W}, {RED, B, W}}, board(activity).mBitmap);
        // The progress dialog is not left open even when the fill changes nothing.
        assertFalse(board(activity).pd.isShowing());
    }

    @Test
    public void touchBeforeAPickOrOutsideThePictureShowsAMessage() throws Exception {
        FillColorActivity activity = start(PICTURE);
        // A touch with no colour picked shows select_clr_fill and leaves the picture as it was.
        touch(activity, 1, 1);
        assertEquals(activity.getString(R.string.select_clr_fill), snackbarText(activity));
        assertPixels(PICTURE, board(activity).mBitmap);

        activity.findViewById(R.id.c1_10).performClick();
        // (40, 40) lies outside the 5 by 3 picture, which shows something_wrong.
        touch(activity, 40, 40);
        assertEquals(activity.getString(R.string.something_wrong), snackbarText(activity));
    }

    @Test
    public void saveWritesTheFilledPictureAsJpegAndHasItScanned() throws Exception {
        FillColorActivity activity = start(PICTURE);
        activity.findViewById(R.id.c1_10).performClick();
        touch(activity, 0, 0);

        // The time is taken before the click so the number in the file name can be checked against
        // it.
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.fab_save_btn).performClick();

        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        String name = saved[0].getName();
        assertTrue(name, name.matches("DrawboardFillclr_\\d+\\.jpg"));
        // The digits in the name, read as a long, are no earlier than the time before the click,
        // which fits a millisecond timestamp.
        assertTrue(Long.parseLong(name.replaceAll("\\D", "")) >= before);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The JPEG keeps the picture's 5 by 3 size.
        assertEquals(5, jpeg.getWidth());
        assertEquals(3, jpeg.getHeight());
        // One sample from each of the three regions in the middle row, compared with JPEG's
        // tolerance.
        assertNear(RED, jpeg.getPixel(0, 1));
        assertNear(B, jpeg.getPixel(2, 1));
        assertNear(W, jpeg.getPixel(4, 1));
        // The first broadcast asks the media scanner to scan the saved file's Uri.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals(activity.getString(R.string.drawing_svd), snackbarText(activity));
    }

    @Test
    public void saveShowsAMessageWhenTheFileCannotBeWritten() throws Exception {
        FillColorActivity activity = start(PICTURE);
        // Putting a plain file at the DrawBoard path, as in FileManagerTest, makes the save fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DrawBoard").createNewFile());

        activity.findViewById(R.id.fab_save_btn).performClick();

        assertEquals(activity.getString(R.string.drawing_unsvd), snackbarText(activity));
    }

    @Test
    public void markerShowsAndBoardZoomsAtTheTouch() throws Exception {
        FillColorActivity activity = start(PICTURE);
        ViewGroup dashBoard = activity.findViewById(R.id.dashBoard);

        // The dashBoard's touch listener is called directly with a touch at (30, 20).
        shadowOf(dashBoard).getOnTouchListener().onTouch(dashBoard,
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 20, 0));

        // The marker image is shown inside dashBoard.
        assertEquals(View.VISIBLE, activity.image.getVisibility());
        assertEquals(dashBoard, activity.image.getParent());
        // The board is zoomed to twice its size about the touched point (30, 20).
        assertEquals(2f, dashBoard.getScaleX(), 0f);
        assertEquals(2f, dashBoard.getScaleY(), 0f);
        assertEquals(30f, dashBoard.getPivotX(), 0f);
        assertEquals(20f, dashBoard.getPivotY(), 0f);
    }

    /** The started chooser offers ACTION_SEND of a content Uri that opens to the one saved JPEG. */
    static void assertChooserSharesTheSavedJpeg(FillColorActivity activity) throws Exception {
        // getNextStartedActivity takes the next started intent off the recorded list, so each call
        // sees a new one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // This authority has to match the FileProvider declared by the app for openInputStream to
        // resolve.
        assertEquals("com.midedor.drawboard.provider", stream.getAuthority());

        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        // The content Uri ends with the saved file's name, so it points at that JPEG.
        assertEquals(saved[0].getName(), stream.getLastPathSegment());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            // Reading through the provider gives as many bytes as the file holds. This needs the
            // same storage folder the provider was first set up with.
            assertEquals(saved[0].length(), in.available());
        }
    }

    @Test
    public void shareSavesAndOffersTheJpegThroughTheFileProvider() throws Exception {
        FillColorActivity activity = start(PICTURE);
        // With the permission granted, PermissionManager returns true and sharing goes ahead right
        // away.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        shadowOf(activity).clickMenuItem(R.id.action_share);

        assertChooserSharesTheSavedJpeg(activity);
    }

    @Test
    public void shareAsksForStorageAndActsOnTheAnswer() throws Exception {
        FillColorActivity activity = start(PICTURE);

        shadowOf(activity).clickMenuItem(R.id.action_share);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without the permission, share asks for it with code 112. Robolectric records the request
        // as a started ACTION_REQUEST_PERMISSIONS intent.
        assertEquals(112, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // No chooser starts before the user answers.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(112, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows storage_denied_msg and still starts no chooser.
        assertEquals(activity.getString(R.string.storage_denied_msg), snackbarText(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A grant with the same code 112 saves the picture and starts the chooser.
        activity.onRequestPermissionsResult(112, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertChooserSharesTheSavedJpeg(activity);
    }
}
