package com.velnedor.network;

import com.velnedor.network.interfacedef.UDPInterface;

/**
 * The UDP listener of a common client (CommonClient.getUDPListener()).
 */
public class UDPAccess implements UDPInterface {

}
