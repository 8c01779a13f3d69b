// Stand-in for the outside MSA device identifier SDK (com.bun.supplier); only the members the project calls.
package com.bun.supplier;

/**
 * 设备标识结果回调
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
