package com.velnedor.hiteach.metadata;

/**
 * Information read from a classroom QR code.
 */
public class QRCodeInfo {

    /**
     * The service part of a scanned code, handed to the pin code and classroom pages to fill
     * their inputs.
     */
    public static class QRCodeServiceInfo {
    }

}
