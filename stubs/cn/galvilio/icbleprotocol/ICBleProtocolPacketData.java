// Stand-in for the scale maker's SDK: what ICBleProtocol.addData made of the bytes so far.
package cn.galvilio.icbleprotocol;

public class ICBleProtocolPacketData {
    public enum ICBlePacketStatus {
        /** A whole frame with a good check byte: data holds it. */
        ICBlePacketStatusPerfect,
        /** Not a frame (bad start byte, length or records); the bytes are dropped. */
        ICBlePacketStatusError,
        /** A whole frame whose check byte is wrong; dropped. */
        ICBlePacketStatusVerifyError,
        /** The start of a frame; the rest should follow in the next notifications. */
        ICBlePacketStatusIncomplete
    }

    public ICBlePacketStatus status;
    public byte[] data;

    ICBleProtocolPacketData(ICBlePacketStatus status, byte[] data) {
        this.status = status;
        this.data = data;
    }
}
