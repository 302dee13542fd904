// Stand-in for the band SDK's decoder: takes each frame the band notifies.
package com.android.mltcode.blecorelib.decode;

public interface Decoder {
    void decode(int length, byte[] data);
}
