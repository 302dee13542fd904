// Stand-in for the scale maker's SDK: the scale's frame protocol, with a frame layout of our own.
package cn.galvilio.icbleprotocol;

import cn.galvilio.icdevicemanager.common.ICCommon;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Frame layout (both ways; numbers big-endian and unsigned unless said otherwise):
 * <pre>
 * [0] 0xAC start byte   [1] N = length of the records   [2..N+1] records   [N+2] check = XOR of bytes [1..N+1]
 * record: type (1 byte), length L (1 byte), L bytes of payload; a known type with another L is an
 * error, an unknown type is skipped. A frame may come split over several notifications (a
 * notification holds no more than one frame), or whole as the manufacturer data of a broadcast-mode
 * scale's advertisement.
 * Common bytes:  flags: bit0 stable, bit1 8 electrodes, bit2 supportZx (left/right split), bit3 supportPh,
 *   bit4 heart rate, bit5 temperature;   unit: 0 kg, 1 lb, 2 st, 3 jin;
 *   precision: kg decimals << 4 | lb decimals;   division: kg scale division << 4 | lb scale division.
 * Scale to phone:
 *   0xA5 / 0xAD weight  L=7:  flags, unit, precision, division, grams (3)
 *   0xA6 impedance      L=3:  unit, ohm x 10 (2)
 *   0xA9 temperature    L=3:  unit, degrees C x 10 (2, signed)
 *   0xA8 history        L=14 or 20: flags, unit, precision, division, grams (3), Unix time (4),
 *                       heart rate (1), ohm (2) [, left grams (3), right grams (3) when L=20]
 *   0xA0 / 0xC0 left/right split while the weight moves, 0xA4 / 0xC4 once stable
 *                       L=8:  precision, division, left grams (3), right grams (3)
 * Phone to scale (encodeData):
 *   0x06 time  L=5: device type, Unix time (4);   0x03 unit  L=1: unit;   0x02 mode  L=1: mode
 * </pre>
 */
public class ICBleProtocol {
    public enum ICBleProtocolVer { ICBleProtocolVerScaleNew }

    private static final int START = 0xAC;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public static ICBleProtocol create(ICBleProtocolVer ver) {
        return new ICBleProtocol();
    }

    /** Adds received bytes; gives a whole frame, an error, or Incomplete while a frame is still open. */
    public ICBleProtocolPacketData addData(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
        byte[] f = pending.toByteArray();
        if (f.length >= 1 && (f[0] & 0xFF) != START) {
            return drop(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError);
        }
        if (f.length < 2 || f.length < (f[1] & 0xFF) + 3) {
            return new ICBleProtocolPacketData(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusIncomplete, null);
        }
        int n = f[1] & 0xFF;
        int at = 2;
        while (at + 1 < n + 2 && fits(f[at] & 0xFF, f[at + 1] & 0xFF)) {
            at += 2 + (f[at + 1] & 0xFF);
        }
        if (f.length != n + 3 || at != n + 2) {
            return drop(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError);
        }
        if (check(f, n + 2) != f[n + 2]) {
            return drop(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError);
        }
        pending.reset();
        return new ICBleProtocolPacketData(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect, f);
    }

    /** Whether a record of a known type has its length; other types are skipped by decodeData. */
    private static boolean fits(int type, int len) {
        switch (type) {
            case 0xA5: case 0xAD: return len == 7;
            case 0xA6: case 0xA9: return len == 3;
            case 0xA8: return len == 14 || len == 20;
            case 0xA0: case 0xA4: case 0xC0: case 0xC4: return len == 8;
            default: return true;
        }
    }

    /** The check byte of a frame whose check byte is at end: XOR of bytes [1..end). */
    private static byte check(byte[] f, int end) {
        byte check = 0;
        for (int i = 1; i < end; i++) {
            check ^= f[i];
        }
        return check;
    }

    private ICBleProtocolPacketData drop(ICBleProtocolPacketData.ICBlePacketStatus status) {
        pending.reset();
        return new ICBleProtocolPacketData(status, null);
    }

    /** The records of the frame starting at offset; record types it doesn't know are left out. */
    public List<Map<String, Object>> decodeData(byte[] data, int offset) {
        List<Map<String, Object>> list = new ArrayList<>();
        int end = offset + 2 + (data[offset + 1] & 0xFF);
        for (int at = offset + 2; at < end; at += 2 + (data[at + 1] & 0xFF)) {
            int type = data[at] & 0xFF, p = at + 2;
            Map<String, Object> m = new HashMap<>();
            m.put("package_type", type);
            if (type == 0xA5 || type == 0xAD) {
                int flags = data[p] & 0xFF;
                m.put("state", flags & 1);
                m.put("dianji", flags >> 1 & 1);
                m.put("supportZx", flags >> 2 & 1);
                m.put("supportPh", flags >> 3 & 1);
                m.put("supportHr", flags >> 4 & 1);
                m.put("has_temperature", flags >> 5 & 1);
                m.put("unit", data[p + 1] & 0xFF);
                scale(m, data[p + 2], data[p + 3]);
                weight(m, "", num(data, p + 4, 3), data[p + 2]);
            } else if (type == 0xA6) {
                m.put("unit", data[p] & 0xFF);
                m.put("adc1", num(data, p + 1, 2) / 10.0);
            } else if (type == 0xA9) {
                m.put("unit", data[p] & 0xFF);
                m.put("temperature", (short) num(data, p + 1, 2) / 10.0);
            } else if (type == 0xA8) {
                int flags = data[p] & 0xFF;
                m.put("dianji", flags >> 1 & 1);
                m.put("unit", data[p + 1] & 0xFF);
                scale(m, data[p + 2], data[p + 3]);
                weight(m, "", num(data, p + 4, 3), data[p + 2]);
                m.put("time", num(data, p + 7, 4));
                m.put("hr", data[p + 11] & 0xFF);
                m.put("adc", num(data, p + 12, 2));
                if ((data[at + 1] & 0xFF) == 20) {
                    m.put("center", 1);
                    split(m, data, p + 14, data[p + 2]);
                }
            } else if (type == 0xA0 || type == 0xA4 || type == 0xC0 || type == 0xC4) {
                scale(m, data[p], data[p + 1]);
                split(m, data, p + 2, data[p]);
            } else {
                continue;
            }
            list.add(m);
        }
        return list;
    }

    private static int num(byte[] d, int at, int len) {
        int v = 0;
        for (int i = 0; i < len; i++) {
            v = v << 8 | (d[at + i] & 0xFF);
        }
        return v;
    }

    private static void scale(Map<String, Object> m, byte precision, byte division) {
        m.put("precision_kg", (precision & 0xF0) >> 4);
        m.put("precision_lb", precision & 0x0F);
        m.put("kg_scale_division", (division & 0xF0) >> 4);
        m.put("lb_scale_division", division & 0x0F);
    }

    /** weight_g, weight_kg, weight_lb, weight_st and weight_st_lb, each name followed by suffix. */
    private static void weight(Map<String, Object> m, String suffix, int grams, byte precision) {
        int lbDecimals = precision & 0x0F;
        double kg = BigDecimal.valueOf(grams, 3).setScale((precision & 0xF0) >> 4, RoundingMode.HALF_UP).doubleValue();
        double lb = ICCommon.kg2lb(kg, lbDecimals);
        int st = (int) (lb / 14);
        m.put("weight_g" + suffix, grams);
        m.put("weight_kg" + suffix, kg);
        m.put("weight_lb" + suffix, lb);
        m.put("weight_st" + suffix, st);
        m.put("weight_st_lb" + suffix, BigDecimal.valueOf(lb - 14 * st).setScale(lbDecimals, RoundingMode.HALF_UP).doubleValue());
    }

    /** The left/right keys from left and right grams at at. */
    private static void split(Map<String, Object> m, byte[] d, int at, byte precision) {
        int left = num(d, at, 3), right = num(d, at + 3, 3);
        weight(m, "_l", left, precision);
        weight(m, "_r", right, precision);
        int percent = left + right == 0 ? 0 : Math.round(100f * left / (left + right));
        m.put("weight_percent_l", percent);
        m.put("weight_percent_r", 100 - percent);
        m.put("precision", (precision & 0xF0) >> 4);
    }

    /** Commands: 6 time {device_type, time}, 3 unit {unit}, 2 mode {type}; one frame each. */
    public List<byte[]> encodeData(Map<String, Object> dict, int type) {
        byte[] record;
        if (type == 6) {
            int t = (Integer) dict.get("time");
            record = new byte[]{6, 5, (byte) (int) (Integer) dict.get("device_type"), (byte) (t >> 24), (byte) (t >> 16), (byte) (t >> 8), (byte) t};
        } else {
            record = new byte[]{(byte) type, 1, (byte) (int) (Integer) dict.get(type == 3 ? "unit" : "type")};
        }
        byte[] f = new byte[record.length + 3];
        f[0] = (byte) START;
        f[1] = (byte) record.length;
        System.arraycopy(record, 0, f, 2, record.length);
        f[f.length - 1] = check(f, f.length - 1);
        List<byte[]> frames = new ArrayList<>();
        frames.add(f);
        return frames;
    }
}
