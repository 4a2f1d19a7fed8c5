/*
 * Declares no methods, so implementing it adds no required behavior.
 */
package com.evsaro.novel.views;

public interface Callback {}
