package com.pelvobex.clientlib.model;

/** The app's version and start-up answer from the backend; [H] brings its request and fields. */
public class BUVersion extends BUBase {
}
