/*
 * Fans out each UpdateData to every registered IUpdateCallBack on the Swing event dispatch thread.
 * The multicast receiver is the single entry point: each message schedules one Runnable through
 * invokeLater, and that Runnable loops over the callback list on that thread.
 */
package dalriTia.appadmin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Deliver to the EDT thread.
 */
class _IUpdateCallBackEDTMulticaster {

    /**
     * CopyOnWriteArrayList lets callbacks register or unregister during delivery without a
     * ConcurrentModificationException, and a running loop sees the list as it was when the loop
     * began. Duplicates are kept, so a callback added twice is called twice.
     */
    private final List<AppAdmin.IUpdateCallBack> cbLst;
    private final AppAdmin.IUpdateCallBack multicastReceiver = new AppAdmin.IUpdateCallBack() {
        @Override
        public void onMessage(AppAdmin.IUpdateNotification.UpdateData data) {
            // Multicast to every subscriber
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (AppAdmin.IUpdateCallBack cb : getCbLst()) {
                        // A failing callback is logged at SEVERE and the loop continues, so the
                        // callbacks after it still receive the data.
                        try {
                            cb.onMessage(data);
                        } catch (Exception ex) {
                            handleException(ex);
                        }
                    }
                }

                private void handleException(final Exception ex) {
                    _Logging.log(Level.SEVERE, "Error in IUpdateCallBack.", ex);
                }
            };
            SwingUtilities.invokeLater(runnable);
        }

    };

    _IUpdateCallBackEDTMulticaster() {
        super();
        cbLst = new CopyOnWriteArrayList<AppAdmin.IUpdateCallBack>();
    }

    final boolean register(AppAdmin.IUpdateCallBack cb) throws NullPointerException {
        __Utils.checkForNull(cb, "IUpdateCallBack");
        return getCbLst().add(cb);
    }

    final boolean unregister(AppAdmin.IUpdateCallBack cb) {
        return getCbLst().remove(cb);
    }

    final boolean isRegistered(Object cb) {
        return getCbLst().contains(cb);
    }

    final AppAdmin.IUpdateCallBack getMulticastReceiver() {
        return multicastReceiver;
    }

    @Deprecated
    List<AppAdmin.IUpdateCallBack> getCbLst() {
        return cbLst;
    }

}
