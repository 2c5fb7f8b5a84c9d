/*
 * Mutable static defaults that any code may overwrite at runtime.
 */
package com.telrirex.unity.config;

/**
 * Unity未传入授权信息时使用的默认配置
 */
public class Config {
    public static String ak = "";
    public static String sk = "";
    public static String url = "http://localhost/auth";
}
