/*
 * Stand-in for the WeChat sign-in SDK (a sign-in service that cannot be had here): a request sent
 * to the WeChat app.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * The SDK's request carries a transaction field, unlike this empty class.
 */
public abstract class BaseReq {
}
