package com.pelvobex.SYDReader;

/** Whom BluetoothClient holds as its data listener; nothing calls it yet. */
public interface DataListener {
}
