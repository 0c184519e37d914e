// Stand-in for the capture library's security profile.
package com.pelnelio.capture.security;

/** A network key used to decrypt a capture. */
public class SecurityProfile
{
    private final byte[] key;

    public SecurityProfile( byte[] key ) { this.key = key.clone(); }

    public byte[] key() { return key.clone(); }
}
