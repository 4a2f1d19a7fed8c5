/*
 * Holds a reference back to the SosoNovelApplication whose b() creates this runtime object.
 */
package com.evsaro.novel.login;

import com.tencent.qphone.base.util.f;

final class AppRuntime extends f
{
    AppRuntime(SosoNovelApplication sosoNovelApplication)
    {
        super();
        this.application = sosoNovelApplication;
    }

    final SosoNovelApplication application;
}
