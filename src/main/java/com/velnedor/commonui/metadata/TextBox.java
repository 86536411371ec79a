package com.velnedor.commonui.metadata;

/**
 * A text box placed on a page. Its rendered image is stored as "<viewMetaID>.png" in the page
 * content folder, and is drawn with its top-left corner at (left, top).
 */
public class TextBox {

    private String viewMetaID;
    private float left;
    private float top;

    public TextBox(String viewMetaID, float left, float top) {

        this.viewMetaID = viewMetaID;
        this.left = left;
        this.top = top;

    }

    public String getViewMetaID() {

        return viewMetaID;

    }

    public float getLeft() {

        return left;

    }

    public float getTop() {

        return top;

    }

}
