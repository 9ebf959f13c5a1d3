package camera.protocol;

import util.ByteUtils;

public class AlarmRecord {
    public short alarmType;
    public byte alarmChannel;
    public byte alarmFlags;
    public byte[] alarmData = new byte[31];

    public AlarmRecord(byte[] raw) {
        if (raw.length < 35) return;
        alarmType = ByteUtils.bytesToShort(raw, 0);
        alarmChannel = raw[2];
        alarmFlags = raw[3];
        System.arraycopy(raw, 4, alarmData, 0, 31);
    }
}
