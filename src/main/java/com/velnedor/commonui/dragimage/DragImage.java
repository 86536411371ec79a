package com.velnedor.commonui.dragimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * An image the user moves over a page, with the matrix that places it there (translation, scale
 * and rotation in page coordinates).
 */
public class DragImage {

    private Bitmap image;
    private Matrix imageMatrix;

    public DragImage(Bitmap image, Matrix imageMatrix) {

        this.image = image;
        this.imageMatrix = imageMatrix;

    }

    public Bitmap getImage() {

        return image;

    }

    public Matrix getImageMatrix() {

        return imageMatrix;

    }

}
