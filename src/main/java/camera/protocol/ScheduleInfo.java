package camera.protocol;

import util.ByteUtils;

public class ScheduleInfo {
    public int scheduleId;
    public int enabled;
    public int weekMask;
    public int repeatType;
    public int flags;
    public DateTime startTime;
    public DateTime endTime;

    public ScheduleInfo(byte[] raw) {
        if (raw.length < 36) return;
        scheduleId = ByteUtils.bytesToInt(raw, 0);
        enabled = ByteUtils.bytesToInt(raw, 4);
        weekMask = ByteUtils.bytesToInt(raw, 8);
        repeatType = ByteUtils.bytesToInt(raw, 12);
        flags = ByteUtils.bytesToInt(raw, 16);
        startTime = new DateTime(raw, 20);
        endTime = new DateTime(raw, 28);
    }
}
