// Stand-in for the scale maker's SDK: what a worker posts to the manager.
package cn.galvilio.icdevicemanager.notify.worker;

public class ICWUploadEvent {
    public enum ICWUploadEventType { ICWUploadEventTypeConnected, ICWUploadEventTypeDisConnected, ICWUploadEventTypeUploadData }
}
