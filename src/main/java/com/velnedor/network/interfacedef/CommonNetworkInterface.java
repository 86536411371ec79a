package com.velnedor.network.interfacedef;

/**
 * Marks network clients of the common libraries.
 */
public interface CommonNetworkInterface {

}
