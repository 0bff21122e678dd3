package com.prinorio.aurora.command.input;

/**
 * Http请求参数基类.
 * <p>
 *     各Http请求参数类从此类派生, 其字段名即为请求参数名 (null fields are left out).
 * </p>
 */
public class HttpInput extends com.prinorio.aurora.avatar.command.input.HttpInput {
}
