/*
 * Declares an empty final class with no fields or methods.
 */
package com.evsaro.novel;

public final class NovelRoot
{
}
