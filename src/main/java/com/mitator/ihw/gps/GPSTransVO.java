/*
 * Serializable upload payload bundling a temporary plate ID, a device ID and a batch of GPSVO
 * track points; PostLocationTaskByAmap fills it and turns it into the JSON body of the upload
 * request.
 */
package com.mitator.ihw.gps;

import java.io.Serializable;
import java.util.List;

public class GPSTransVO implements Serializable {

    private static final long serialVersionUID = 1L;

    //temId是临时车牌
    private String temId;

    // 上传的GPS轨迹点List列表
    private List<GPSVO> gpss;

    //deviceId是设备号
    private String deviceId;

    public String getTemId() {
        return temId;
    }

    public void setTemId(String temId) {
        this.temId = temId;
    }

    public List<GPSVO> getGpss() {
        return gpss;
    }

    public void setGpss(List<GPSVO> gpss) {
        this.gpss = gpss;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
