/*
 * Shows the image whose path arrives in the "imagePath" intent extra and lets the user flood-fill
 * regions of it with a picked color. A color comes from twenty palette buttons or a grid dialog
 * and is stored in mPickedColor, which MyView's touch handler reads. A finger-down on MyView
 * samples the pixel there and starts a FloodFillTask. That task runs FloodFill on a background
 * thread over MyView's bitmap, shows a progress dialog, and redraws when done. Saving writes the
 * bitmap as a JPEG into a DrawBoard folder and asks the media scanner to index it; sharing saves
 * first and then opens a chooser for that file.
 */
package com.midedor.drawboard.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.midedor.drawboard.R;
import com.midedor.drawboard.domain.manager.PermissionManager;
import com.midedor.drawboard.ui.dialog.ColorPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Queue;

public class FillColorActivity extends AppCompatActivity {

    /**
     * Must be set before MyView is constructed, because MyView's constructor decodes this file.
     */
    private String image_path;
    private Context mContext;
    /**
     * Set by addJpgToGallery to the name of the latest JPEG. The share paths read it only after
     * saveIt has returned true.
     */
    private File photo;
    private RelativeLayout dashBoard, mDrawingLayout;
    public ImageView image;
    /**
     * -1 means no color chosen yet, and MyView.onTouchEvent shows a prompt instead of filling
     * while it holds that value.
     */
    private int mPickedColor = -1;
    /**
     * Palette buttons for row one (c1_*) and row two (c2_*). initViews binds each one to one fixed
     * hex color.
     */
    Button mC1_10, mC1_11, mC1_12, mC1_13, mC1_14, mC1_15, mC1_16, mC1_17, mC1_18, mC1_19;
    Button mC2_20, mC2_21, mC2_22, mC2_23, mC2_24, mC2_25, mC2_26, mC2_27, mC2_28, mC2_29;
    private MyView myView;
    private FloatingActionButton mSaveFabBtn, mShadesFabBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        image_path = i.getStringExtra("imagePath");
        // Built before setContentView and initViews, because initViews adds it to dashBoard. It is
        // built after image_path is read because its constructor decodes that path.
        myView = new MyView(this);

        setContentView(R.layout.activity_fill_color);
        initViews();
    }

    public void initViews(){

        // Created once here and reused by TouchHandler, which only changes its margins on each
        // finger-down.
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mC1_10 = findViewById(R.id.c1_10);
        mC1_11 = findViewById(R.id.c1_11);
        mC1_12 = findViewById(R.id.c1_12);
        mC1_13 = findViewById(R.id.c1_13);
        mC1_14 = findViewById(R.id.c1_14);
        mC1_15 = findViewById(R.id.c1_15);
        mC1_16 = findViewById(R.id.c1_16);
        mC1_17 = findViewById(R.id.c1_17);
        mC1_18 = findViewById(R.id.c1_18);
        mC1_19 = findViewById(R.id.c1_19);

        mC2_20 = findViewById(R.id.c2_20);
        mC2_21 = findViewById(R.id.c2_21);
        mC2_22 = findViewById(R.id.c2_22);
        mC2_23 = findViewById(R.id.c2_23);
        mC2_24 = findViewById(R.id.c2_24);
        mC2_25 = findViewById(R.id.c2_25);
        mC2_26 = findViewById(R.id.c2_26);
        mC2_27 = findViewById(R.id.c2_27);
        mC2_28 = findViewById(R.id.c2_28);
        mC2_29 = findViewById(R.id.c2_29);

        mDrawingLayout = findViewById(R.id.drawingLayout);
        mSaveFabBtn = findViewById(R.id.fab_save_btn);
        mShadesFabBtn = findViewById(R.id.fab_shades_btn);

        // The twenty listeners below differ only in the hex string they pass to
        // changeSelectedColor, which parses it and applies it to the paint, the background and
        // both button tints.
        mC1_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#641E16");
            }
        });
        mC1_11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#512E5F");
            }
        });
        mC1_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#154360");
            }
        });
        mC1_13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#0E6251");
            }
        });
        mC1_14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#145A32");
            }
        });
        mC1_15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#7D6608");
            }
        });
        mC1_16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#784212");
            }
        });
        mC1_17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#7B7D7D");
            }
        });
        mC1_18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#4D5656");
            }
        });
        mC1_19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#1B2631");
            }
        });

        mC2_20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#78281F");
            }
        });
        mC2_21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#4A235A");
            }
        });
        mC2_22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#1B4F72");
            }
        });
        mC2_23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#0B5345");
            }
        });
        mC2_24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#186A3B");
            }
        });
        mC2_25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#7E5109");
            }
        });
        mC2_26.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#6E2C00");
            }
        });
        mC2_27.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#626567");
            }
        });
        mC2_28.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#424949");
            }
        });
        mC2_29.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectedColor("#17202A");
            }
        });

        dashBoard = findViewById(R.id.dashBoard);
        image = findViewById(R.id.image);
        // MyView fills the board and receives the fill touches. The TouchHandler set next is
        // attached to the containing dashBoard.
        dashBoard.addView(myView);
        dashBoard.setOnTouchListener(new TouchHandler());

        mSaveFabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myView.saveIt();
            }
        });

        mShadesFabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GridView gridView = (GridView) ColorPicker.getColorPicker(FillColorActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(FillColorActivity.this);
                builder.setView(gridView);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                // The listener is set after the dialog is shown. Each grid item must be an Integer
                // color value, because the cast below relies on it.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Same updates as changeSelectedColor, but from an int color instead of a
                        // hex string. Here the background is set before the paint, and the dialog
                        // is dismissed after every pick.
                        mPickedColor = (Integer) parent.getItemAtPosition(position);
                        mDrawingLayout.setBackgroundColor(mPickedColor);
                        try {
                            myView.changePaintColor(mPickedColor);
                            mSaveFabBtn.setBackgroundTintList(ColorStateList.valueOf(mPickedColor));
                            mShadesFabBtn.setBackgroundTintList(ColorStateList.valueOf(mPickedColor));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        System.out.println("~~~~~~~~~~~~~~ Selected color ~~~~~~~~~~~~~~~" + mPickedColor);
                        alertDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fill_color, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled. The save and share both run inside
        // requestPermissionsAndSaveBitmap, and the item is still passed on to super.
        if (item.getItemId() == R.id.action_share) {
            requestPermissionsAndSaveBitmap();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed string. Because the
     * assignment comes first, mPickedColor, the paint and the tints then stay as they were, and
     * the catch only logs.
     */
    public void changeSelectedColor(String selectedColor){
        try {
            mPickedColor = Color.parseColor(selectedColor);
            myView.changePaintColor(mPickedColor);
            mDrawingLayout.setBackgroundColor(mPickedColor);
            mSaveFabBtn.setBackgroundTintList(ColorStateList.valueOf(mPickedColor));
            mShadesFabBtn.setBackgroundTintList(ColorStateList.valueOf(mPickedColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On each finger-down inside dashBoard, moves the marker image to the touch point and zooms
     * the board around it.
     */
    private class TouchHandler implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent me) {
            if (me.getAction() == MotionEvent.ACTION_DOWN) {

                // Set the image to visible after 1st touch
                params.leftMargin = Math.round((160 * me.getX()) /
                        getBaseContext().getResources().getDisplayMetrics().densityDpi);

                // Same scaling as leftMargin, 160 times pixels over densityDpi. For example, y =
                // 640 px at densityDpi 320 gives topMargin 320.
                params.topMargin = Math.round((160 * me.getY()) /
                        getBaseContext().getResources().getDisplayMetrics().densityDpi);

                image.setLayoutParams(params);
                image.setVisibility(View.VISIBLE);

                // Set the zoom targets
                dashBoard.setPivotX(me.getX());
                dashBoard.setPivotY(me.getY());
                // Scale is set, not multiplied, so repeated touches keep it at 2 and only move the
                // pivot.
                dashBoard.setScaleX(2);
                dashBoard.setScaleY(2);
            }

            // Returning true consumes the gesture, so the later move and up events also come here
            // but are ignored.
            return true;
        }
    }
    RelativeLayout.LayoutParams params;
    /**
     * Holds a mutable copy of the decoded image, draws it unscaled at the origin, and starts a
     * flood fill at each finger-down once a color is picked.
     */
    public class MyView extends View {

        /**
         * One Point is reused for every touch and handed by reference to FloodFillTask.
         */
        final Point p1 = new Point();
        private Paint paint;
        private Path path;
        public Bitmap mBitmap;
        public Canvas canvas;
        public ProgressDialog pd;

        public MyView(Context context) {
            super(context);

            System.out.println("~~~~~~~~~~~~~~~~~~ MyView Const ~~~~~~~~~~~~~~~~~~~" + image_path);
            paint = new Paint();
            paint.setAntiAlias(true);
            pd = new ProgressDialog(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(5f);

            // decodeFile gives an immutable bitmap, and setPixel throws on immutable bitmaps. The
            // ARGB_8888 mutable copy is what lets FloodFill paint in place.
            mBitmap = BitmapFactory.decodeFile(image_path).copy(Bitmap.Config.ARGB_8888, true);

            path = new Path();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            System.out.println("~~~~~~~~~~~~~~~~~~ onDraw ~~~~~~~~~~~~~~~~~~~" + paint.getColor());
            // Keeps a reference to the canvas of the latest draw pass.
            this.canvas = canvas;
            // The paint color is overwritten on every draw. That is why onTouchEvent sets it from
            // mPickedColor again before reading replacementColor.
            paint.setColor(Color.WHITE);
            canvas.drawBitmap(mBitmap, 0, 0, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            System.out.println("~~~~~~~~~~~~~~~~~~ onTouchEvent ~~~~~~~~~~~~~~~~~~~" + mPickedColor);
            try {
                if (mPickedColor != -1) {
                    float x = event.getX();
                    float y = event.getY();
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        p1.x = (int) x;
                        p1.y = (int) y;
                        // The view is drawn unscaled at (0,0), so touch coordinates map one-to-one
                        // to bitmap pixels: a touch at (120.7, 45.2) samples pixel (120, 45). A
                        // touch outside the bitmap makes getPixel throw, and the catch shows the
                        // generic error snackbar.
                        final int sourceColor = mBitmap.getPixel((int) x, (int) y);
                        System.out.println("~~~~~~~~~~~~~~~~~~ sourceColor ~~~~~~~~~~~~~~~~~~~" + sourceColor);
                        paint.setColor(mPickedColor);
                        // Reading the color back from the paint yields mPickedColor, since it was
                        // just set.
                        final int replacementColor = paint.getColor();
                        System.out.println();
                        // The fill runs asynchronously. The invalidate just after may draw the
                        // bitmap before the fill finishes, so onPostExecute invalidates again.
                        new FloodFillTask(mBitmap, p1, sourceColor, replacementColor).execute();
                        invalidate();
                    }
                } else {
                    showSnackBar(getString(R.string.select_clr_fill));
                }
            } catch (Exception e) {
                e.printStackTrace();
                showSnackBar(getString(R.string.something_wrong));
            }
            // Always consumes the event, so later events of the gesture arrive here too. Only
            // ACTION_DOWN acts on them.
            return true;
        }

        /**
         * Empties path and requests a redraw. The pixels already filled in mBitmap are not
         * restored.
         */
        public void clear() {
            path.reset();
            invalidate();
        }

        /**
         * Writes the current bitmap through addJpgToGallery and reports the result in a snackbar.
         * The share paths stop when this returns false.
         */
        public boolean saveIt(){
            boolean saved = addJpgToGallery(mBitmap);
            if(saved){
                showSnackBar(getString(R.string.drawing_svd));
            } else {
                showSnackBar(getString(R.string.drawing_unsvd));
            }
            return saved;
        }

        public int getCurrentPaintColor(){
            return paint.getColor();
        }

        /**
         * The color set here lasts only until the next onDraw, which resets the paint to white.
         */
        public void changePaintColor(int mPaintColor){
            paint.setColor(mPaintColor);
        }

         /**
          * Runs one FloodFill on the AsyncTask background thread, editing the given bitmap in
          * place. The progress dialog stays shown from construction until onPostExecute.
          */
         class FloodFillTask extends AsyncTask<Void, Integer, Void> {
             Bitmap bmp;
             Point pt;
             int replacementColor, targetColor;

             /**
              * targetColor is the color under the touch, which is the one being replaced.
              * replacementColor is the new color.
              */
             public FloodFillTask(Bitmap bm, Point p, int targetColor, int replacementColor) {
                 System.out.println("~~~~~~~~~~~~~~~~~~ FloodFillTask ~~~~~~~~~~~~~~~~~~~" + replacementColor);
                 bmp = bm;
                 pt = p;
                 this.replacementColor = replacementColor;
                 this.targetColor = targetColor;

                 // The dialog is shown already in the constructor, which runs on the UI thread
                 // inside onTouchEvent, before execute() calls onPreExecute.
                 pd.setMessage(getString(R.string.painting_wait));
                 pd.show();
             }

             @Override
             protected void onPreExecute() {
                 System.out.println("~~~~~~~~~~~~~~~~~~ onPreExecute ~~~~~~~~~~~~~~~~~~~");
                 pd.show();
             }

             @Override
             protected void onProgressUpdate(Integer... values) {
                 System.out.println("~~~~~~~~~~~~~~~~~~ onProgressUpdate ~~~~~~~~~~~~~~~~~~~");
             }

             @Override
             protected Void doInBackground(Void... arg0) {
                 System.out.println("~~~~~~~~~~~~~~~~~~ doInBackground ~~~~~~~~~~~~~~~~~~~");
                 FloodFill f = new FloodFill();
                 f.floodFill(bmp, pt, targetColor, replacementColor);
                 return null;
             }

             @Override
             protected void onPostExecute(Void arg0) {
                 System.out.println("~~~~~~~~~~~~~~~~~~ onPostExecute ~~~~~~~~~~~~~~~~~~~");
                 pd.dismiss();
                 // Redraws the view so the filled bitmap becomes visible.
                 invalidate();
             }
         }
    }

    /* Scanline flood fill: replaces the connected region of targetColor
    * around the start point with replacementColor. */
    public class FloodFill {

        /**
         * Each seed is first moved left to the start of its run of targetColor, and the run is
         * then painted rightward. While painting, spanUp and spanDown queue one seed per run of
         * targetColor in the rows above and below, not one per pixel. For example, painting
         * x=2..10 with targetColor above at x=3..5 and x=8..9 queues (3,y-1) and (8,y-1).
         */
        public void floodFill(Bitmap image, Point node, int targetColor,
                              int replacementColor) {
            System.out.println("~~~~~~~~~~~~~~~~~~ floodFill ~~~~~~~~~~~~~~~~~~~" + replacementColor);
            int width = image.getWidth();
            int height = image.getHeight();
                    // The guard matters. With equal colors, painting would leave pixels matching
                    // targetColor, and the rows would keep queuing each other forever.
                    if (targetColor != replacementColor) {
                        Queue<Point> queue = new LinkedList<Point>();
                        // A do-while handles the start node before the first poll. The loop ends
                        // once the queue is empty.
                        do {

                            // A seed whose run was already painted in full through another seed
                            // does no work, because its pixel no longer equals targetColor.
                            int x = node.x;
                            int y = node.y;

                            // The x > 0 bound keeps getPixel(x - 1, y) inside the bitmap.
                            while (x > 0 && image.getPixel(x - 1, y) == targetColor) {
                                x--;
                            }

                            boolean spanUp = false;
                            boolean spanDown = false;

                            while (x < width && image.getPixel(x, y) == targetColor) {

                                image.setPixel(x, y, replacementColor);

                                // The y > 0 check keeps the row-above lookup in range on the top
                                // row. A span ends when a non-target pixel is met, so the next
                                // target pixel starts a new seed.
                                if (!spanUp && y > 0
                                        && image.getPixel(x, y - 1) == targetColor) {
                                    queue.add(new Point(x, y - 1));
                                    spanUp = true;
                                } else if (spanUp && y > 0
                                        && image.getPixel(x, y - 1) != targetColor) {
                                    spanUp = false;
                                }

                                // Mirrors the row-above logic for the row below, bounded by y <
                                // height - 1 on the bottom row.
                                if (!spanDown && y < height - 1
                                        && image.getPixel(x, y + 1) == targetColor) {
                                    queue.add(new Point(x, y + 1));
                                    spanDown = true;
                                } else if (spanDown && y < height - 1
                                        && image.getPixel(x, y + 1) != targetColor) {
                                    spanDown = false;
                                }
                                x++;
                            }

                        } while ((node = queue.poll()) != null);
                    }
        }
    }
    /**
     * mkdirs returns false when the directory already exists, so an error is reported only when it
     * is also not a directory. The File is returned either way, and a later write into it fails
     * with IOException.
     */
    public File getAlbumStorageDir(String albumName) {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), albumName);
        if (!file.mkdirs() && !file.isDirectory()) {
            Log.e("DrawBoard", "Directory not created");
            showSnackBar(getString(R.string.dir_not_crtd));
        }
        return file;
    }

    private Point getScreenSize(){
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point off = new Point();
        display.getSize(off);

        return off;
    }

    /**
     * Looks up the platform dimension by name. If the resource id is 0 (not found), the result
     * stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Draws onto white first so transparent pixels come out white in the JPEG, which has no alpha
     * channel.
     */
    public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        try (OutputStream stream = new FileOutputStream(photo)) {
            if (!newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)) {
                // A false from compress becomes an IOException, so addJpgToGallery reports failure
                // instead of scanning a bad file.
                throw new IOException("JPEG not written: " + photo);
            }
        }
    }

    public boolean addJpgToGallery(Bitmap bitmap) {
        boolean result = false;
        try {
            // The millisecond timestamp gives successive saves distinct names. photo is set before
            // writing, so after a failure it names a file that may not exist.
            photo = new File(getAlbumStorageDir("DrawBoard"), String.format("DrawboardFillclr_%d.jpg", System.currentTimeMillis()));
            saveBitmapToJPG(bitmap, photo);
            scanMediaFile(photo);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Broadcasts a scan request with a file Uri so the media scanner indexes the new JPEG.
     */
    private void scanMediaFile(File photo) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * The share only runs here when the check passes and the save succeeds.
     * onRequestPermissionsResult repeats the same save-then-share steps for request code 112.
     */
    private void requestPermissionsAndSaveBitmap(){
        if (PermissionManager.checkWriteStoragePermissions(FillColorActivity.this)) {
            if (!myView.saveIt()) return; //call this to store the content
            // On API 23 and up, a content Uri comes from FileProvider, whose authority string must
            // match a provider declared for the app. Below that, a plain file Uri is shared.
            if(Build.VERSION.SDK_INT>=23){
                Uri bmpUri = FileProvider.getUriForFile(FillColorActivity.this, "com.midedor.drawboard.provider", photo); //use this for newer devices
                startShareDialog(bmpUri);
            } else {
                Uri bmpUri = Uri.fromFile(photo); //used for low versions
                startShareDialog(bmpUri);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Only request code 112 is handled. Any other code gets just the super call.
            case 112: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, yay! Do the task you need to do.
                    if (!myView.saveIt()) return; //call this to store the content
                    if(Build.VERSION.SDK_INT>=23){
                        Uri bmpUri = FileProvider.getUriForFile(FillColorActivity.this, "com.midedor.drawboard.provider", photo); //use this for newer devices
                        startShareDialog(bmpUri);
                    } else {
                        Uri bmpUri = Uri.fromFile(photo); //used for low versions
                        startShareDialog(bmpUri);
                    }

                } else {
                    // permission denied, boo! Disable the
                    // functionality that depends on this permission.
                    showSnackBar(getString(R.string.storage_denied_msg));
                }
            }
        }
    }

    private void startShareDialog(Uri imageUri) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "" );
            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_img)));
        } catch (Exception e) {
            e.printStackTrace();
            showSnackBar(getString(R.string.something_wrong));
        }
    }

    public void showSnackBar(String msg){

        // Anchored to mDrawingLayout, so that layout must already be found.
        final Snackbar snackbar = Snackbar.make(mDrawingLayout, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.setActionTextColor(Color.YELLOW);
        // The 2500 ms duration replaces LENGTH_INDEFINITE, so the bar hides by itself. The OK
        // action only dismisses it sooner.
        snackbar.setDuration(2500);
        snackbar.show();
    }
}
