/*
 * Declares no members, so it can only mark the types that implement it.
 */
package com.evsaro.novel.views;

public interface Dismissible
{
}
