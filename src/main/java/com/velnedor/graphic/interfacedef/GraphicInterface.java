/*
 * Shared constants for image work: aspect ratios stored as height divided by width, compression
 * format codes, alignment codes, and result codes for loading, saving, scaling, byte-stream saving
 * and rotating images.
 */
package com.velnedor.graphic.interfacedef;

public interface GraphicInterface {

    /**
     * The negative value can never equal any of the real ratios below, which all lie between 0 and
     * 1.
     */
    float EMPTY_RATIO       = (float) -1.0;
    float RATIO_16_TO_9     = (float) 0.5625; // = (9/16)
    float RATIO_16_TO_10    = (float) 0.6250; // = (10/16)
    float RATIO_4_TO_3      = (float) 0.7500; // = (3/4)

    /**
     * Interface fields are implicitly public static final, so the modifiers here change nothing
     * and implementing classes can use these names unqualified.
     */
    final static int    COMPRESSION_TYPE_JPG        = 1;
    final static int    COMPRESSION_TYPE_PNG        = 2;
    final static int    COMPRESSION_TYPE_WEBP       = 3;

    final static int    LEFT_ALIGNMENT              = 6801;
    final static int    CENTER_ALIGNMENT            = 6802;
    final static int    RIGHT_ALIGNMENT             = 6803;
    final static int    LEFT_TOP_ALIGNMENT          = 6804;


    /**
     * Result codes come in pairs, each failure code one above its success code.
     */
    final static int    LOAD_FILE_SUCCESS           = 54001;
    final static int    LOAD_FILE_FAILURE           = 54002;
    final static int    SAVE_FILE_SUCCESS           = 54003;
    final static int    SAVE_FILE_FAILURE           = 54004;
    final static int    OUT_OF_MEMORY_ERROR         = 54005;    // OOM

    final static int    SCALE_IMAGE_SUCCESS         = 55001;
    final static int    SCALE_IMAGE_FAILURE         = 55002;
    final static int    SCALE_FILE_SUCCESS          = 55003;
    final static int    SCALE_FILE_FAILURE          = 55004;
    final static int    SAVE_BYTESTREAM_SUCCESS     = 55005;
    final static int    SAVE_BYTESTREAM_FAILURE     = 55006;
    final static int    ROTATE_IMAGE_SUCCESS        = 55007;
    final static int    ROTATE_IMAGE_FAILURE        = 55008;


}
