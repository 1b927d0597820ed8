// Stand-in for the DVR video SDK's callback of decoded PCM audio.
package com.dvr.avstream;

public interface AudioTrackInterface {
    void InputAudioData(int audioDataId, byte[] data, int dataLen);
}
