// Stand-in for the DVR video SDK's callback of decoded RGB 565 frames.
package com.dvr.avstream;

public interface RealPlayInterface {
    void RealPlayRGBFrame(int channel, byte[] rgb, int width, int height);
}
