// Stand-in for the scale maker's SDK: setting commands for workers.
package cn.galvilio.icdevicemanager.notify.setting;

public class ICSettingPublishEvent {
    // The app sends no setting command, so no code is defined.
    public enum ICSettingPublishCode {}
}
