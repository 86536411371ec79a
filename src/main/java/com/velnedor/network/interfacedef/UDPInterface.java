package com.velnedor.network.interfacedef;

/**
 * Marks classes of the UDP service discovery.
 */
public interface UDPInterface {

}
