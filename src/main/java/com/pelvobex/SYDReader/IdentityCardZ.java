package com.pelvobex.SYDReader;

/**
 * An ID card as the separate readers and the NFC read return it: the same record as the SR
 * reader's (name, sex, ethnicity, birth, address, cardNo, authority, period "yyyyMMdd-yyyyMMdd",
 * avatar).
 */
public class IdentityCardZ extends com.renletro.icardreader.model.IdentityCardZ {
}
