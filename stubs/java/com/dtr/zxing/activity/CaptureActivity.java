/*
 * Stand-in for the second camera barcode scanner screen (a device, not rebuilt here), started by
 * PlFragment for the kit's other serial number. Same contract as com.zxing.camera.CaptureActivity,
 * whose decoding of the intelem.scan.image file it reuses: result code 1 + "serno", or RESULT_CANCELED.
 */
package com.dtr.zxing.activity;

public class CaptureActivity extends com.zxing.camera.CaptureActivity {
}
