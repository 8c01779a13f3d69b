// Stand-in for the outside MSA device identifier SDK (com.bun.supplier); only the members the project calls.
package com.bun.supplier;

/**
 * 设备标识提供者
 */
public interface IdSupplier {
    String getOAID();
}
