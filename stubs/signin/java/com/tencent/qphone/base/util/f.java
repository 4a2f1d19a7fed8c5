// Stands in for the missing runtime object that BaseApplication.b() gives.
package com.tencent.qphone.base.util;

public class f {
}
