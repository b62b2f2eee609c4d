// Stand-in for the Play Licensing expansion-file policy. It holds nothing: the stand-in
// LicenseChecker never allows, so there are no expansion-file details to answer.
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy {
    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    }
}
