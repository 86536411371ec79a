package com.velnedor.hiteach.interfacedef;

/**
 * Marker for classes that talk to a HiTeach teacher host (roster, login, pin code, client info,
 * chat). The message codes they exchange are written as literals at each use, so this interface
 * declares no members.
 */
public interface HiTeachInterface {

}
