/*
 * Stand-in for the Tencent QQ SDK (a service, not rebuilt here): the error type of
 * IUiListener.onError. No member is read.
 */
package com.tencent.tauth;

public class UiError {
}
