/*
 * Builds full-page bitmaps sized to a page view and layers content onto them, with static helpers
 * to load, scale, rotate and save bitmaps. A create method or setOrigBitmap first fills
 * origBitmap; getCompositeBitmap then copies it into a new alterBitmap and draws on top, in order,
 * the background, the floating drag image, each text box's saved PNG and the foreground.
 * getCompositeBitmap then clears origBitmap, so a create call is needed before each composite.
 * Save methods report their outcome through messageID and exceptionMessage rather than a return
 * value. Out-of-memory errors give a null result, and some allocations sleep and retry a bounded
 * number of times first.
 */
package com.velnedor.commonui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

import com.velnedor.commonui.dragimage.DragImage;
import com.velnedor.commonui.framework.TextViewInterface;
import com.velnedor.commonui.metadata.TextBox;
import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.commonutils.commoninterface.MessageInterface;
import com.velnedor.commonutils.device.StorageInfoUtils;
import com.velnedor.commonutils.device.SystemInfoUtils;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfacedef.GraphicInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ViewGraphicProcess implements GraphicInterface, TextViewInterface, CommonDefineInterface, MessageInterface {
    /**
     * Set only by the save methods when they catch an exception; returned by getExceptionMessage.
     */
    private String exceptionMessage;

    /**
     * Blank-thumbnail image loaded from a drawable resource in the constructors; stays null when
     * no resource ID is given or the resource is missing.
     */
    private Bitmap questionMarkBitmap = null;
    /**
     * Base page image that getCompositeBitmap copies from; set by the create methods or
     * setOrigBitmap, and cleared after each composite.
     */
    private Bitmap origBitmap = null;
    /**
     * Result of the latest getCompositeBitmap call, or null if that call failed.
     */
    private Bitmap alterBitmap = null;

    /**
     * Shared canvas, replaced by each create method and by getCompositeBitmap, so it always
     * targets the bitmap made most recently.
     */
    private Canvas imageCanvas;

    /**
     * Placeholder sizes; the constructors replace all three with the largest box of that ratio
     * that fits the page.
     */
    private Point dimension16To9 = new Point(1280, 720);
    private Point dimension16To10 = new Point(1200, 750);
    private Point dimension4To3 = new Point(1000, 750);

    private Bitmap textViewImage = null;
    private String pageContentFolderPath = "";

    private Paint transparentPaint;
    private Paint textViewPaint;

    /**
     * Outcome code of the latest save or thumbnail call.
     */
    private int messageID;

    private boolean isDebugMode = false;

    // Thumbnail size
    public static final int DEFAULT_SHRINK_PAGE_WIDTH = 100;
    public static final int DEFAULT_SHRINK_PAGE_HEIGHT = 75;

    // No resource ID
    public static final int NULL_RES_ID = -1;
    public static final int DEFAULT_PAGE_BACKGROUND = Color.WHITE;

    public static final int DEFAULT_RENDER_OFFSET_Y_AXIS = 26;

    // Retry settings for OutOfMemoryError
    public static final int DEFAULT_OOM_NUM_OF_RETRY = 5;
    public static final int DEFAULT_OOM_RETRY_DELAY = 800;

    /**
     * Page size in pixels; every page-sized bitmap and the aspect-fit sizes are based on it.
     */
    private int pageWidth;
    private int pageHeight;


    // Message code
    public static final int SAVE_FILE_SUCCESS = 51001;
    public static final int SAVE_FILE_FAILURE = 51002;
    public static final int LOAD_FILE_SUCCESS = 51003;
    public static final int LOAD_FILE_FAILURE = 51004;
    public static final int COMPOSITE_FILE_FAILURE = 51005;
    public static final int NEW_PAGE_FAILURE = 51006;
    public static final int CREATE_THUMBNAIL_SUCCESS = 51007;
    public static final int CREATE_THUMBNAIL_FAILURE = 51008;

    /**
     * Uses an explicit page size; no blank-thumbnail image is loaded.
     */
    public ViewGraphicProcess(int pageViewWidth, int pageViewHeight) {
        this.pageWidth = pageViewWidth;
        this.pageHeight = pageViewHeight;

        transparentPaint = new Paint();
        // Alpha 100 out of 255 gives roughly 40% opacity when this paint draws.
        transparentPaint.setAlpha(100);

        textViewPaint = new Paint();
        textViewPaint.setColor(android.graphics.Color.BLACK);
        textViewPaint.setTextSize(20);

        // Must run after pageWidth and pageHeight are set, since the aspect sizes are derived from
        // them.
        calculateAspectDimension();
    }

    /**
     * Takes the page size from the current display and, unless resId is NULL_RES_ID, loads the
     * blank-thumbnail image.
     */
    public ViewGraphicProcess(Context context, int resId) {
        Point viewDimension = UIHelper.getCurrentDisplayDimension(context);
        this.pageWidth = viewDimension.x;
        this.pageHeight = viewDimension.y;

        transparentPaint = new Paint();
        transparentPaint.setAlpha(100);

        textViewPaint = new Paint();
        textViewPaint.setColor(android.graphics.Color.BLACK);
        textViewPaint.setTextSize(20);

        calculateAspectDimension();

        if (resId != NULL_RES_ID) {
            loadBlankThumbnailBitmap(context, resId);
        }
    }

    public ViewGraphicProcess(int pageViewWidth, int pageViewHeight, Context context, int resId) {
        // Chaining to the size constructor sets the paints and aspect sizes before the optional
        // image load.
        this(pageViewWidth, pageViewHeight);

        if (resId != NULL_RES_ID) {
            loadBlankThumbnailBitmap(context, resId);
        }
    }

    public void setDebugMode(boolean isSet) {
        isDebugMode = isSet;
    }

    @Override
    public String getExceptionMessage() {
        return exceptionMessage;
    }

    @Override
    public int getMessageID() {
        return messageID;
    }

    /**
     * For each ratio, uses the full page height when the matching width fits, otherwise the full
     * page width. Example for a 1280x800 page: 16:9 gives 800/0.5625=1422 > 1280, so 1280x720;
     * 16:10 gives 800/0.625=1280, so 1280x800; 4:3 gives 800/0.75=1066, so 1066x800.
     */
    private void calculateAspectDimension() {
        if (((pageHeight / 0.5625f) <= pageWidth)) {
            dimension16To9 = new Point((int) (pageHeight / 0.5625f), pageHeight);
        } else {
            dimension16To9 = new Point(pageWidth, (int) (pageWidth * 0.5625f));
        }

        if (((pageHeight / 0.625f) <= pageWidth)) {
            dimension16To10 = new Point((int) (pageHeight / 0.625f), pageHeight);
        } else {
            dimension16To10 = new Point(pageWidth, (int) (pageWidth * 0.625f));
        }

        if (((pageHeight / 0.75f) <= pageWidth)) {
            dimension4To3 = new Point((int) (pageHeight / 0.75f), pageHeight);
        } else {
            dimension4To3 = new Point(pageWidth, (int) (pageWidth * 0.75f));
        }

        CommonLogger.log("ViewGraphicProcess", "View Dimension for 16:9 16:10 4:3 = " + dimension16To9.x + "/" + dimension16To9.y + " " + dimension16To10.x + "/" + dimension16To10.y + " " + dimension4To3.x + "/" + dimension4To3.y);
    }

    /**
     * A missing resource leaves questionMarkBitmap null instead of throwing; the drawable is
     * expected to be a BitmapDrawable.
     */
    private void loadBlankThumbnailBitmap(Context context, int resId) {
        Drawable drawable;

        try {
            drawable = (BitmapDrawable) context.getResources().getDrawable(resId);
            questionMarkBitmap = ((BitmapDrawable) drawable).getBitmap();
        } catch (Resources.NotFoundException ex) {
            questionMarkBitmap = null;
        }
    }

    public Point getDimension16To9() {
        return dimension16To9;
    }

    public Point getDimension16To10() {
        return dimension16To10;
    }

    public Point getDimension4To3() {
        return dimension4To3;
    }

    public void setPageContentFolderPath(String contentFolderPath) {
        pageContentFolderPath = contentFolderPath;
    }


    // For creating view bitmap

    public Bitmap createBlankBitmap() {
        return createColorBitmap(Color.WHITE);
    }

    /**
     * Replaces origBitmap and imageCanvas with a new page-sized bitmap filled with bgColor;
     * returns null when memory runs out.
     */
    public Bitmap createColorBitmap(int bgColor) {
        try {
            origBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            imageCanvas = new Canvas(origBitmap);

            // Set background color
            imageCanvas.drawColor(bgColor);
        } catch (OutOfMemoryError ex) {
            CommonLogger.log(getClass().getSimpleName(), "createColorBitmap : Out of memory error");
            origBitmap = null;
        }

        return origBitmap;
    }

    /**
     * A new ARGB_8888 bitmap starts with every pixel transparent, giving an empty base layer of
     * page size.
     */
    public Bitmap createTransparentBitmap() {
        try {
            origBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            imageCanvas = new Canvas(origBitmap);

            imageCanvas.drawBitmap(origBitmap, 0, 0, transparentPaint);
        } catch (OutOfMemoryError ex) {
            CommonLogger.log(getClass().getSimpleName(), "createTransparentBitmap : Out of memory error");
            origBitmap = null;
        }

        return origBitmap;
    }


    /**
     * When the bitmap is larger than the page in both width and height, the caller's own bitmap
     * becomes origBitmap, so a later getCompositeBitmap below Lollipop recycles it. Otherwise it
     * is drawn onto a new white page, at the top-left or, with CENTER_ALIGNMENT, centred: a
     * 1000x600 bitmap on a 1280x720 page lands at (140, 60), and any side larger than the page
     * gets offset 0.
     */
    public Bitmap createExistedBitmap(Bitmap existedBitmap, int shrinkFactor) {
        int bitmapWidth, bitmapHeight;
        int drawOffsetX = 0, drawOffsetY = 0;

        bitmapWidth = existedBitmap.getWidth();
        bitmapHeight = existedBitmap.getHeight();

        // Check bitmap width and height bigger than page view.
        try {
            if ((bitmapWidth > pageWidth) && (bitmapHeight > pageHeight)) {
                origBitmap = existedBitmap;
            } else {
                // 6802 : center the bitmap on the page
                if (shrinkFactor == CENTER_ALIGNMENT) {
                    drawOffsetX = pageWidth >= bitmapWidth ? (pageWidth - bitmapWidth) / 2 : 0;
                    drawOffsetY = pageHeight >= bitmapHeight ? (pageHeight - bitmapHeight) / 2 : 0;
                }

                origBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
                imageCanvas = new Canvas(origBitmap);
                imageCanvas.drawColor(Color.WHITE);

                imageCanvas.drawBitmap(existedBitmap, drawOffsetX, drawOffsetY, null);
            }
        } catch (OutOfMemoryError ex) {
            CommonLogger.log(getClass().getSimpleName(), "createExistedBitmap : Out of memory error");
            origBitmap = null;
        }

        return origBitmap;
    }

    /**
     * Top-left placement, with no centring.
     */
    public Bitmap createExistedBitmap(Bitmap existedBitmap) {
        return createExistedBitmap(existedBitmap, LEFT_TOP_ALIGNMENT);
    }

    /**
     * Lets a caller supply the base layer directly; getCompositeBitmap will recycle it below
     * Lollipop and then clear this field.
     */
    public void setOrigBitmap(Bitmap tmpBitmap) {
        origBitmap = tmpBitmap;
    }

    public Bitmap getOrigBitmap() {
        return origBitmap;
    }

    public Bitmap getAlterBitmap() {
        return alterBitmap;
    }


    /**
     * Background and foreground only, top-left, with the background at its own size (scale -1).
     */
    public Bitmap getCompositeBitmap(Bitmap backgroundBmp, Bitmap pageForegroundBmp) {
        return getCompositeBitmap(backgroundBmp, null, null, pageForegroundBmp, LEFT_ALIGNMENT, -1);
    }

    public Bitmap getCompositeBitmap(Bitmap backgroundBmp, DragImage floatingImage, List<TextBox> textBoxList, Bitmap pageForegroundBmp) {
        return getCompositeBitmap(backgroundBmp, floatingImage, textBoxList, pageForegroundBmp, LEFT_ALIGNMENT, -1);
    }

    /**
     * Scales and places a single background over origBitmap; the parameter named origBitmap is
     * that background, not the field.
     */
    public Bitmap getCompositeBitmap(Bitmap origBitmap, int shrinkFactor, float shrinkScale) {
        return getCompositeBitmap(origBitmap, null, null, null, shrinkFactor, shrinkScale);
    }

    /**
     * Attempts to allocate the result up to DEFAULT_OOM_NUM_OF_RETRY + 1 times: i starts at 0 with
     * no delay, and each failure raises i, so five retries with 800 ms sleeps give at most about 4
     * s of waiting. Returns null if origBitmap is null or drawing fails.
     */
    public Bitmap getCompositeBitmap(Bitmap backgroundBmp, DragImage floatingImage, List<TextBox> textBoxList, Bitmap pageForegroundBmp, int shrinkFactor, float shrinkScale) {
        int x = 0, y = 0, i = 0;

        if (origBitmap != null) {
            try {
                // Retry create if outof memory error
                do {
                    if (i > 0) {
                        try {
                            Thread.sleep(DEFAULT_OOM_RETRY_DELAY);
                        } catch (InterruptedException ex) {
                        }
                        CommonLogger.log(getClass().getSimpleName(), "getCompositeBitmap : create blank bitmap retry = " + i);
                        SystemInfoUtils.reportMemoryUsage(getClass().getSimpleName(), "After retry create bitmap : ");
                    }

                    try {
                        alterBitmap = Bitmap.createBitmap(pageWidth, pageHeight, origBitmap.getConfig());
                    } catch (OutOfMemoryError ex) {
                        alterBitmap = null;
                        CommonLogger.log(getClass().getSimpleName(), "getCompositeBitmap : Out of memory error on create blank bitmap");
                        SystemInfoUtils.reportMemoryUsage(getClass().getSimpleName(), "After Out of memory error : ");
                        System.gc();
                    }
                } while ((alterBitmap == null) && ((++i) <= DEFAULT_OOM_NUM_OF_RETRY));
                // The result starts as a copy of the base layer, so every later layer is drawn
                // over it.
                imageCanvas = new Canvas(alterBitmap);
                imageCanvas.drawBitmap(origBitmap, 0, 0, null);

                // A failed scale returns null; the unscaled background is then kept rather than
                // skipping the layer.
                if (backgroundBmp != null) {
                    Bitmap shrunkBmp = shrinkBitmapByAspectRatio(backgroundBmp, shrinkScale);
                    if (shrunkBmp != null) {
                        backgroundBmp = shrunkBmp;
                    }

                    // 6802 : center the background on the page
                    if (shrinkFactor == CENTER_ALIGNMENT) {
                        // Both operands are ints, so the division already rounds toward zero.
                        // Example: a 1152x648 background on a 1280x720 page gives (64, 36); a
                        // background larger than the page gets a negative offset and is cropped
                        // evenly.
                        x = (int) Math.floor((pageWidth - backgroundBmp.getWidth()) / 2);
                        y = (int) Math.floor((pageHeight - backgroundBmp.getHeight()) / 2);
                    }

                    imageCanvas.drawBitmap(backgroundBmp, x, y, null);
                }

                // Draw drag image
                if ((floatingImage != null) && (floatingImage.getImage() != null) && (floatingImage.getImageMatrix() != null)) {
                    imageCanvas.drawBitmap(floatingImage.getImage(), floatingImage.getImageMatrix(), null);
                }

                // Draw textbox
                if (textBoxList != null) {
                    for (TextBox textBox : textBoxList) {
                        // Each text box is pre-rendered as a PNG named by its view meta ID, and
                        // the folder path is joined directly, so it must end with a separator.
                        textViewImage = GraphicUtils.loadFileToBitmap(pageContentFolderPath + textBox.getViewMetaID() + ".png");

                        // Draws only when the shared static load status also reports success, not
                        // just when a bitmap came back.
                        if ((textViewImage != null) && (GraphicUtils.getStaticMessageID() == GraphicInterface.LOAD_FILE_SUCCESS)) {
                            imageCanvas.drawBitmap(textViewImage, textBox.getLeft(), textBox.getTop(), null);
                        }
                        // Below Lollipop each text image is recycled right after drawing so only
                        // one is held at a time.
                        if ((SDK_LEVEL < Build.VERSION_CODES.LOLLIPOP) && (textViewImage != null) && (!textViewImage.isRecycled())) {
                            textViewImage.recycle();
                            textViewImage = null;
                        }
                    }
                }

                if (pageForegroundBmp != null) {
                    imageCanvas.drawBitmap(pageForegroundBmp, 0, 0, null);
                }

                // Below Lollipop the base layer is recycled as well, including a bitmap handed in
                // through setOrigBitmap or createExistedBitmap.
                if (SDK_LEVEL < Build.VERSION_CODES.LOLLIPOP) {
                    if (isDebugMode)
                        CommonLogger.log(getClass().getSimpleName(), "getCompositeBitmap : Ready recycle origBitmap");
                    origBitmap.recycle();
                } else {
                    if (isDebugMode) CommonLogger.log(getClass().getSimpleName(), "getCompositeBitmap : No recycle origBitmap");
                }

                // Clearing the base layer means the next composite needs a new create call or
                // setOrigBitmap first.
                origBitmap = null;
                if (isDebugMode) CommonLogger.log(getClass().getSimpleName(), "getCompositeBitmap : After set origBitmap null");

                System.gc();
            } catch (Exception ex) {
                alterBitmap = null;

                CommonLogger.log(getClass().getSimpleName(), "getCompositeBitmap : " + ex.getMessage());
            } catch (OutOfMemoryError ex) {
                alterBitmap = null;
                CommonLogger.log(getClass().getSimpleName(), "getCompositeBitmap : Out of memory error");
                System.gc();
            }
        } else {
            CommonLogger.log(getClass().getSimpleName(), "getCompositeBitmap : origBitmap is null!");
        }

        return alterBitmap;
    }

    /**
     * Scales the fixed 26-pixel offset from the 160 dpi baseline to the screen density; at 480 dpi
     * that is 26 × 3 = 78 pixels.
     */
    public static int calculateRenderOffset(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        UIHelper.getDisplayMetrics(context, dm);

        // Y-axis render offset scaled by screen density
        return Math.round(DEFAULT_RENDER_OFFSET_Y_AXIS * (dm.densityDpi / 160f));
    }

    /**
     * Decodes a file into a bitmap, returning null on a missing file, a decode failure or out of
     * memory; the stream is closed in every case.
     */
    public static Bitmap loadFileIntoBitmap(String imageFileName) {
        FileInputStream fileInputStream = null;
        Bitmap bitmap = null;
        BitmapFactory.Options bitmapFactoryOptions;

        // Create BitmapFactory.Options to set purgeable / sharable
        bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inPurgeable = true;
        bitmapFactoryOptions.inInputShareable = true;

        try {
            fileInputStream = new FileInputStream(imageFileName);
            bitmap = BitmapFactory.decodeStream(fileInputStream, null, bitmapFactoryOptions);
        } catch (OutOfMemoryError ex) {
            CommonLogger.log(ViewGraphicProcess.class.getSimpleName(), "loadFileIntoBitmap : Out of memory error");
            System.gc();
        } catch (Exception ex) {
            CommonLogger.log(ViewGraphicProcess.class.getSimpleName(), "loadFileIntoBitmap : " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Scales to exactly 100x75 without filtering, whatever the source aspect ratio; a null input
     * or a failure gives null.
     */
    public static Bitmap shrinkThumbnailBitmap(Bitmap origBitmap) {
        Bitmap rtnBitmap = null;
        String logTitle = "shrinkThumbnailBitmap";

        try {
            if (origBitmap != null) {
                rtnBitmap = Bitmap.createScaledBitmap(origBitmap, DEFAULT_SHRINK_PAGE_WIDTH, DEFAULT_SHRINK_PAGE_HEIGHT, false);
            }
        } catch (OutOfMemoryError ex) {
            CommonLogger.log(ViewGraphicProcess.class.getSimpleName(), logTitle + " : Out of memory error");
            System.gc();
        } catch (Exception ex) {
            CommonLogger.log(ViewGraphicProcess.class.getSimpleName(), logTitle + " : " + ex.getMessage());
            ex.printStackTrace();
        }
        return rtnBitmap;
    }

    /**
     * Same retry pattern as the composite allocation: up to six attempts with 800 ms between them.
     * Scaling uses filtering. A null source leaves alterBmp null, so it too goes through every
     * retry and sleep before returning null.
     */
    public static Bitmap shrinkBitmap(Bitmap origBitmap, int shrinkPixelWidth, int shrinkPixelHeight) {
        Bitmap alterBmp = null;
        int i = 0;

        // Retry create if outof memory error
        do {
            if (i > 0) {
                try {
                    Thread.sleep(DEFAULT_OOM_RETRY_DELAY);
                } catch (InterruptedException ex) {
                }
                CommonLogger.log(ViewGraphicProcess.class.getSimpleName(), "shrinkBitmap : retry = " + i);
            }

            try {
                if (origBitmap != null) {
                    alterBmp = Bitmap.createScaledBitmap(origBitmap, shrinkPixelWidth, shrinkPixelHeight, true);
                }
            } catch (OutOfMemoryError ex) {
                alterBmp = null;
                CommonLogger.log(ViewGraphicProcess.class.getSimpleName(), "shrinkBitmap : Out of memory error");
                SystemInfoUtils.reportMemoryUsage(ViewGraphicProcess.class.getSimpleName(), "After Out of memory : ");
                System.gc();
            } catch (Exception ex) {
                alterBmp = null;
                CommonLogger.log(ViewGraphicProcess.class.getSimpleName(), "shrinkBitmap : " + ex.getMessage());
                ex.printStackTrace();
            }
        } while ((alterBmp == null) && ((++i) <= DEFAULT_OOM_NUM_OF_RETRY));

        return alterBmp;
    }


    /**
     * A zero angle returns the same bitmap object, not a copy. Otherwise the result covers the
     * rotated bounds, so 90 degrees swaps width and height; on failure null is returned, not the
     * source.
     */
    public static Bitmap rotateBitmap(Bitmap origBitmap, float rotateAngle) {
        Matrix matrix;
        Bitmap rotateBitmap = null;

        if (rotateAngle == 0) {
            return origBitmap;
        }

        matrix = new Matrix();
        matrix.setRotate(rotateAngle);

        try {
            rotateBitmap = Bitmap.createBitmap(origBitmap, 0, 0, origBitmap.getWidth(), origBitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError ex) {
            CommonLogger.log(ViewGraphicProcess.class.getSimpleName(), "rotateBitmap : Out of memory error, no rotate!");
            System.gc();
        } catch (Exception ex) {
            CommonLogger.log(ViewGraphicProcess.class.getSimpleName(), "rotateBitmap : " + ex.getMessage());
            ex.printStackTrace();
        }

        return rotateBitmap;
    }

    /**
     * Exact float matches pick the precomputed page-fit size for 16:9, 16:10 or 4:3; -1 leaves the
     * bitmap unchanged; any other value scales both sides, e.g. 0.5 turns 800x600 into 400x300. A
     * failed scale returns null.
     */
    public Bitmap shrinkBitmapByAspectRatio(Bitmap shrinkBmp, float shrinkScale) {
        if (shrinkScale == 0.5625f) {
            shrinkBmp = shrinkBitmap(shrinkBmp, dimension16To9.x, dimension16To9.y);
        } else if (shrinkScale == 0.625f) {
            shrinkBmp = shrinkBitmap(shrinkBmp, dimension16To10.x, dimension16To10.y);
        } else if (shrinkScale == 0.75f) {
            shrinkBmp = shrinkBitmap(shrinkBmp, dimension4To3.x, dimension4To3.y);
        } else if (shrinkScale != -1) {
            shrinkBmp = shrinkBitmap(shrinkBmp, (int) (shrinkBmp.getWidth() * shrinkScale), (int) (shrinkBmp.getHeight() * shrinkScale));
        }

        return shrinkBmp;
    }

    /**
     * Fits the bitmap inside the page while keeping its ratio, and can enlarge as well as shrink:
     * a 640x480 bitmap on a 1280x720 page gives rates 2.0 and 1.5, so 1.5 is used and the result
     * is 960x720. A null input gives null.
     */
    public Bitmap resizeBitmapByAspectRatio(Bitmap shrinkBmp) {
        Bitmap scaleBmp = null;
        float resizeX, resizeY, resizeRate;

        if (shrinkBmp != null) {
            resizeX = pageWidth / (float) shrinkBmp.getWidth();
            resizeY = pageHeight / (float) shrinkBmp.getHeight();

            resizeRate = Math.min(resizeX, resizeY);
            scaleBmp = shrinkBitmap(shrinkBmp, (int) (shrinkBmp.getWidth() * resizeRate), (int) (shrinkBmp.getHeight() * resizeRate));
        }

        return scaleBmp;
    }


    /**
     * Draws the blank-thumbnail image at the top-left of a white 100x75 canvas and saves it as
     * PNG.
     */
    public void createBlankThumbnail(String fileName) {
        String logTitle = "createBlankThumbnailBitmap";
        Bitmap blankBmp = null;

        // Starts as failure so that any exit before a successful save leaves a failure code.
        messageID = CREATE_THUMBNAIL_FAILURE;
        try {
            Bitmap drawBmp = Bitmap.createBitmap(DEFAULT_SHRINK_PAGE_WIDTH, DEFAULT_SHRINK_PAGE_HEIGHT, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(drawBmp);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(questionMarkBitmap, 0, 0, null);

            blankBmp = drawBmp;
        } catch (OutOfMemoryError ex) {
            CommonLogger.log(ViewGraphicProcess.class.getSimpleName(), logTitle + " : Out of memory error");
        } catch (Exception ex) {
            CommonLogger.log(ViewGraphicProcess.class.getSimpleName(), logTitle + " : " + ex.getMessage());
        }

        // Save blank thumbnail into file as PNG
        if (blankBmp != null) {
            saveBitmapIntoFile(blankBmp, fileName, 2);
            // Only a save success becomes CREATE_THUMBNAIL_SUCCESS; otherwise the code set by
            // saveBitmapIntoFile is kept.
            if (messageID == SAVE_FILE_SUCCESS) {
                messageID = CREATE_THUMBNAIL_SUCCESS;
            }
        }
    }

    /**
     * desiredType 1 writes JPEG and 2 writes PNG at quality 100, which PNG ignores. Any other type
     * still creates or truncates the file but leaves SAVE_FILE_FAILURE. A null bitmap writes
     * nothing and also leaves that code.
     */
    public void saveBitmapIntoFile(Bitmap tmpBitmap, String outputFile, int desiredType) {
        FileOutputStream fileOutputStream = null;

        messageID = SAVE_FILE_FAILURE;
        if (tmpBitmap != null) {
            try {
                fileOutputStream = new FileOutputStream(new File(outputFile));

                // Compress bitmap into stream : 1 = JPEG, 2 = PNG
                if (desiredType == 1) {
                    if (tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                        messageID = SAVE_FILE_SUCCESS;
                    }
                }

                if (desiredType == 2) {
                    if (tmpBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                        messageID = SAVE_FILE_SUCCESS;
                    }
                }
            } catch (FileNotFoundException ye) {
                CommonLogger.log(getClass().getSimpleName(), "saveBitmapIntoFile : " + ye.getMessage());
                messageID = SAVE_FILE_FAILURE;
                exceptionMessage = ye.getMessage();
            } catch (Exception ex) {
                CommonLogger.log(getClass().getSimpleName(), "saveBitmapIntoFile : " + ex.getMessage());
                // Errors other than a missing path get code 41003 instead of SAVE_FILE_FAILURE.
                messageID = 41003;
                exceptionMessage = ex.getMessage();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Check external storage space
            if ((messageID != SAVE_FILE_SUCCESS) && (StorageInfoUtils.getPrimaryExternalStorageFreeSpace() < 2)) {
                messageID = 41005;
                exceptionMessage = "No free external storage space!";
            }
        }
    }

    /**
     * Creates or truncates the file and writes a single space character into it, using the same
     * status codes as saveBitmapIntoFile.
     */
    public void savePackFile(String outputFile) {
        FileOutputStream fileOutputStream = null;

        messageID = SAVE_FILE_FAILURE;
        try {
            fileOutputStream = new FileOutputStream(new File(outputFile));
            fileOutputStream.write(" ".getBytes());

            messageID = SAVE_FILE_SUCCESS;
        } catch (FileNotFoundException ye) {
            CommonLogger.log(getClass().getSimpleName(), "savePackFile : " + ye.getMessage());
            messageID = SAVE_FILE_FAILURE;
            exceptionMessage = ye.getMessage();
        } catch (Exception ex) {
            CommonLogger.log(getClass().getSimpleName(), "savePackFile : " + ex.getMessage());
            messageID = 41003;
            exceptionMessage = ex.getMessage();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Recycles the base and result bitmaps on every SDK level, so bitmaps returned earlier by
     * getOrigBitmap or getCompositeBitmap must no longer be used.
     */
    public void cleanResources() {
        if (origBitmap != null) {
            origBitmap.recycle();
        }
        origBitmap = null;

        if (alterBitmap != null) {
            alterBitmap.recycle();
        }
        alterBitmap = null;
    }

    /**
     * Also drops the paints and aspect sizes, so the instance is not meant to be used after this
     * call.
     */
    public void destroy() {
        cleanResources();

        if (questionMarkBitmap != null) {
            questionMarkBitmap.recycle();
        }
        questionMarkBitmap = null;

        imageCanvas = null;
        transparentPaint = null;
        textViewPaint = null;
        dimension16To9 = null;
        dimension16To10 = null;
        dimension4To3 = null;
    }
}
