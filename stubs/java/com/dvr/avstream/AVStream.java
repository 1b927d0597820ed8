// Stand-in for the DVR video SDK's decoder stream (a device, not had here): it keeps the
// interfaces it is given; frames handed to them reach the app.
package com.dvr.avstream;

public class AVStream {
    public int channel = -1;
    public boolean playing;
    public RealPlayInterface videoInterface;
    public AudioTrackInterface audioInterface;

    public int GetHandle(int channel) {
        this.channel = channel;
        return 0;
    }

    public void SetVideoInterface(RealPlayInterface videoInterface) {
        this.videoInterface = videoInterface;
    }

    public void SetAudioInterface(AudioTrackInterface audioInterface) {
        this.audioInterface = audioInterface;
    }

    public int StartPlay() {
        playing = true;
        return 0;
    }

    public int StopPlay() {
        playing = false;
        return 0;
    }

    public int CloseHandle() {
        channel = -1;
        return 0;
    }
}
