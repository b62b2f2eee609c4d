// Stand-in for the Play Licensing obfuscator of stored licence data. It answers nothing:
// the stand-in policy stores no licence data.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
