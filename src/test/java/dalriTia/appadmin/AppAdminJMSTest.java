/*
 * Checks the AppAdmin JMS paths against a running message broker. An update notification sent
 * after a test-flagged message reaches the registered callback. An exception report and a panel's
 * start and stop statistics are read back through a message listener with a selector. A tag built
 * from nanoTime keeps each test instance's messages apart from others on the same queue and topic.
 */
package dalriTia.appadmin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.MessageListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Against the broker that .ci/mq-broker starts on 127.0.0.1:7676. */
class AppAdminJMSTest {

    private final String tag = Long.toString(System.nanoTime());
    private final BlockingQueue<String> read = new LinkedBlockingQueue<>();
    /**
     * Turns each message into one comparable string: the exception text and user for an exception
     * report, otherwise the statistic kind, name and event. A JMSException is stored as text, so
     * the poll sees it instead of timing out.
     */
    private final MessageListener listener = msg -> {
        try {
            read.add(msg.getStringProperty("Exception") != null ? msg.getStringProperty("Exception") + " " + msg.getStringProperty("computerUser")
                : msg.getStringProperty("LifeCycleStatisticOf") + " " + msg.getStringProperty("Name") + " " + msg.getStringProperty("Event"));
        } catch (JMSException ex) {
            read.add(ex.toString());
        }
    };

    @BeforeAll
    static void online() {
        System.setProperty("appadmin.mqServer", "mq://127.0.0.1:7676/jms");
        AppAdminContext.setOffline(false);
    }

    // A test message on the topic must not reach the callbacks
    @Test
    void updateNotificationReachesCallbackTestMessageDoesNot() throws Exception {
        final BlockingQueue<AppAdmin.IUpdateNotification.UpdateData> got = new LinkedBlockingQueue<>();
        AppAdmin.UpdateNotification.register(got::add);
        final _Msg testMsg = new _Msg(_SystemEntry.UPDATE_NOTIFICATION, new _NameEntry("test-" + tag),
            new _UpdateTypeEntry(AppAdmin.IUpdateNotification.EUpdateType.Add));
        testMsg.setTestMsg(true);
        // The test message goes on the queue before the real notification, so if it reached the
        // callback it would be the first item polled and the equality would fail.
        AppAdmin.queue.offer(testMsg);
        AppAdmin.UpdateNotification.fireNewUpdate(AppAdmin.IUpdateNotification.EUpdateType.Delete, "panel-" + tag);
        assertEquals(new AppAdmin.IUpdateNotification.UpdateData(AppAdmin.IUpdateNotification.EUpdateType.Delete, "panel-" + tag),
            got.poll(10, TimeUnit.SECONDS));
    }

    @Test
    void exceptionReportAndLifeCycleStatisticAreReadBack() throws Exception {
        AppAdmin.ExceptionNotification.fireNewException("exc-" + tag);
        // The selector limits reading to this run's exception report; the returned Runnable is run
        // once the report has been checked.
        final Runnable reader = JMSUtil.scrapQueueToMsgListener(AppAdminContext.getInstance().getJMSExcQueueName(), listener,
            "Exception = 'exc-" + tag + "'");
        assertEquals("exc-" + tag + " " + System.getProperty("user.name"), read.poll(10, TimeUnit.SECONDS));
        reader.run();

        assertNotNull(AppAdminContext.getInstance().createDefaultReaderJMSTopic(listener, "Name = 'panel-" + tag + "'"));
        AppAdmin.Statistic.getPanelStatistic().fireStarted("panel-" + tag, 7L);
        AppAdmin.Statistic.getPanelStatistic().fireStopped("panel-" + tag, 7L);
        // Start and stop arrive in order through the topic reader created above, each within ten
        // seconds.
        assertEquals("Panel panel-" + tag + " started", read.poll(10, TimeUnit.SECONDS));
        assertEquals("Panel panel-" + tag + " stopped", read.poll(10, TimeUnit.SECONDS));
    }
}
