/*
 * Declares an empty class with no fields, methods or behavior.
 */
package io.xlink.ldssmarthome.activity;

public class ShareCaptureActivity {}
