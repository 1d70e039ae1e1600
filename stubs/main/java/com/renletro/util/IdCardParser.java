package com.renletro.util;

/** Stand-in for the SR OTG driver's ID card text parser (vendor code): the SDK's parser. */
public class IdCardParser extends IdInfoParser {
}
