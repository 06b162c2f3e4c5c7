package com.milero.game.model;

import com.milero.sdk.cp.Payinfo;

/**
 * A purchase the page asks for: the page's JSON takes the fields of the SDK's Payinfo.
 */
public class H5PayInfo extends Payinfo {
}
