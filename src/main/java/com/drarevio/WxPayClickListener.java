/*
 * Host callback, run when the page starts a WeChat payment.
 */
package com.drarevio;

public interface WxPayClickListener {
    void onPayClick();
}
