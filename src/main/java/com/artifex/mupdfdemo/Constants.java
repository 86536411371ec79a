package com.artifex.mupdfdemo;

/**
 * The type Constants.
 */
public class Constants {
    /**
     * The constant TOP_BAR_DOCUMENT_NAME_KEY.
     */
    public static final String TOP_BAR_DOCUMENT_NAME_KEY = "DOCUMENT_NAME";
    /**
     * The constant FILE_NAME_KEY.
     */
    public static final String FILE_NAME_KEY = "FileName";
}
