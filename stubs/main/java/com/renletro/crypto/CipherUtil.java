package com.renletro.crypto;

import com.renletro.util.CardDecryptor;

/** Stand-in for the SR OTG driver's decryption (vendor code): the SDK's card data decryptor. */
public class CipherUtil extends CardDecryptor {
}
