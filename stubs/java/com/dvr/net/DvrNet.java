// Stand-in for the DVR video SDK's device connection (a device, not had here): it keeps what it
// is given and streams nothing of its own.
package com.dvr.net;

import com.dvr.avstream.AVStream;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DvrNet {
    public String deviceIp;
    public int devicePort;
    public String deviceId;
    public boolean open;
    public final Map<Integer, AVStream> streams = new HashMap<>();
    public final Set<Integer> playing = new HashSet<>();

    public int GetDeviceHandle(String authIp, int authPort, String deviceIp, int devicePort, int type,
                               String deviceId, byte[] terminalNum, int plateColor) {
        this.deviceIp = deviceIp;
        this.devicePort = devicePort;
        this.deviceId = deviceId;
        open = true;
        return 0;
    }

    public int SetAVStream(int channel, AVStream stream) {
        if (stream == null) {
            streams.remove(channel);
        } else {
            streams.put(channel, stream);
        }
        return 0;
    }

    public int StartRealAv(int channel, int streamType) {
        playing.add(channel);
        return 0;
    }

    public int StopRealAv(int channel) {
        playing.remove(channel);
        return 0;
    }

    public int CloseDeviceHandle() {
        open = false;
        return 0;
    }
}
