/*
 * Stand-in for the Tencent QQ SDK (a service, not rebuilt here): the error type of
 * IUiListener.onError. No member is read; the stand-in share never fails.
 */
package com.tencent.tauth;

public class UiError {
}
