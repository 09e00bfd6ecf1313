/*
 * Empty subclass of Glide's AppGlideModule, adding no configuration of its own.
 */
package com.prinobex.jiukj.utils;

public class CommonGlideModule extends com.bumptech.glide.module.AppGlideModule{
}
