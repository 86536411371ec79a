package com.velnedor.commonutils.commoninterface;

/**
 * Marks classes that read or write JSON messages.
 */
public interface JSONInterface {

}
