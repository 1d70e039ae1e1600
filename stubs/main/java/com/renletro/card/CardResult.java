package com.renletro.card;

/** Stand-in for the SR serial reader's result (vendor code): the SDK's frame under this package. */
public class CardResult extends com.renletro.protocol.CardResult {
}
