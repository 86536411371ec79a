package com.velnedor.commonutils.commoninterface;

/**
 * Marks classes that decide by the device's display dimension.
 */
public interface DeviceDimensionInterface {

}
