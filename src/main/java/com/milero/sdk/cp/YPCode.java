/*
 * Outcome codes the SDK passes to each of the game's listener callbacks.
 */
package com.milero.sdk.cp;

public enum YPCode {
    CODE_SUCCESS, CODE_FAIL, CODE_CANCEL
}
