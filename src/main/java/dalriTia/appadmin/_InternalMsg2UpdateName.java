package dalriTia.appadmin;

import java.util.logging.Level;

/**
 * Internal _Msg to AppAdmin.IUpdateNotification.UpdateData transformation.
 * Only a message containing {@link _SystemEntry#UPDATE_NOTIFICATION} is translated into an UpdateData;
 * any other message is logged and dropped.
 */
class _InternalMsg2UpdateName 
    extends _ATransform<_Msg, AppAdmin.IUpdateNotification.UpdateData> {

    public _InternalMsg2UpdateName(_IMsgListener<AppAdmin.IUpdateNotification.UpdateData> to) {
        super(to);
    }

    @Override
    AppAdmin.IUpdateNotification.UpdateData transform(final _Msg fromMsg) {
        final boolean isUpdateNotification = isUpdateNotification(fromMsg);
        return isUpdateNotification
            ? new AppAdmin.IUpdateNotification.UpdateData(extractType(fromMsg), extractName(fromMsg))
            : badUpdateData(fromMsg);
    }

/**
 * @param message
 * @return <code>true</code> is internal message for UpdateNotification, otherwise <code>false</code>. 
 */
    private boolean isUpdateNotification(_Msg message) {
        // Only messages carrying the update marker are translated; anything else gives null.
        return (message != null) 
            && message.containsByValue(_SystemEntry.UPDATE_NOTIFICATION);
    }

    private AppAdmin.IUpdateNotification.EUpdateType extractType(_Msg message) {
        final String name = message.getString("UpdateType");
        if (name != null && !name.isEmpty()) {
            try {
                // Must match a constant name exactly, case included; anything else becomes
                // Unknown.
                return AppAdmin.IUpdateNotification.EUpdateType.valueOf(name);
            } catch (Exception e) {
                ; // falls back to Unknown
            }
        }
        return AppAdmin.IUpdateNotification.EUpdateType.Unknown;
    }

    private String extractName(_Msg message) {
        // May be null if the message has no "Name" value.
        return message.getString("Name");
    }

    private AppAdmin.IUpdateNotification.UpdateData badUpdateData(_Msg message) {
        // Logged at INFO level only, because the null returned here ends the chain for this
        // message quietly.
        _Logging.log(Level.INFO, "Unexpected message: " + message, null);
        return null; // stop the update notification handling
    }

}
