/*
 * One main serves two processes. Started with "fire", a name and an exception text, it sends an
 * update and an exception, then waits until it is destroyed. Started otherwise, it checks the
 * results. It waits on a latch for the update callback. It then collects the strings read from the
 * exception queue and the lifecycle topic into the shared set seen, which waitFor polls. Success
 * and fail both end the JVM with System.exit.
 */
package dalriTia.appadmin;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.MessageListener;

/**
 * Example of AppAdmin against a running broker (system property "appadmin.mqServer", here
 * mq://127.0.0.1:7676/jms unless given): registers an update callback, lets a second process (user
 * "jdoe", blacklisted) fire an update and an exception, fires an exception and reads it back from
 * the exception queue, fires started/stopped statistics and sees them on the topic.
 * Prints "OK" and exits 0, or prints "FAILED: ..." and exits 1.
 */
public class AppAdminExample {

    /**
     * The JMS listener fills this set while waitFor polls it from the main thread, hence a
     * concurrent set.
     */
    private static final Set<String> seen = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws Exception {
        // Writes the property back, either as given or as the default, so AppAdmin and the second
        // process's command line see one broker address.
        System.setProperty("appadmin.mqServer", System.getProperty("appadmin.mqServer", "mq://127.0.0.1:7676/jms"));
        AppAdminContext.setOffline(false);
        if (args.length == 3 && args[0].equals("fire")) { // the second process
            AppAdmin.UpdateNotification.fireNewUpdate(AppAdmin.IUpdateNotification.EUpdateType.Change, args[1]);
            AppAdmin.ExceptionNotification.fireNewException(args[2]);
            // Keeps the second process alive until destroy is called on it below.
            Thread.sleep(30000); // until the first process ends it
            System.exit(0);
        }
        final String tag = Long.toString(System.currentTimeMillis());
        final CountDownLatch updated = new CountDownLatch(1);
        AppAdmin.UpdateNotification.register(new AppAdmin.IUpdateCallBack() {
            @Override
            public void onMessage(AppAdmin.IUpdateNotification.UpdateData data) {
                System.out.println("update callback: " + data);
                // Only the update carrying this run's tag counts, so older messages with other
                // tags do not release the latch.
                if (("panel-" + tag).equals(data.name)) {
                    updated.countDown();
                }
            }
        });
        // Starts the same class with the same Java, class path and broker, running as user jdoe.
        final Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "-Duser.name=jdoe",
            "-Dappadmin.mqServer=" + System.getProperty("appadmin.mqServer"),
            AppAdminExample.class.getName(), "fire", "panel-" + tag, "blacklisted-" + tag).inheritIO().start();
        // Gives up after 20 seconds if no matching update arrived.
        final boolean gotUpdate = updated.await(20, TimeUnit.SECONDS);
        second.destroy();
        if (!gotUpdate) {
            fail("no update callback from the second process");
        }

        final MessageListener listener = msg -> {
            try {
                // Exception messages carry an "Exception" property. Lifecycle messages carry Name
                // and Event, which combine to strings such as "panel-<tag> started".
                final String s = msg.getStringProperty("Exception") != null ? msg.getStringProperty("Exception")
                    : msg.getStringProperty("Name") + " " + msg.getStringProperty("Event");
                System.out.println("read: " + s);
                seen.add(s);
            } catch (JMSException ex) {
                ex.printStackTrace();
            }
        };
        // The exception is sent before the queue is read, so the reader finds it waiting.
        AppAdmin.ExceptionNotification.fireNewException("exception-" + tag);
        final Runnable reader = JMSUtil.scrapQueueToMsgListener(AppAdminContext.getInstance().getJMSExcQueueName(), listener, null);
        waitFor("exception-" + tag);
        reader.run();
        if (seen.contains("blacklisted-" + tag)) {
            fail("the blacklisted user's exception was sent");
        }

        // The topic reader is created before the statistics are fired, so both events can reach
        // it.
        AppAdminContext.getInstance().createDefaultReaderJMSTopic(listener, _SystemEntry.LIFECYCLE_STATISTIC.getJMSFilter());
        AppAdmin.Statistic.getPanelStatistic().fireStarted("panel-" + tag, ProcessHandle.current().pid());
        AppAdmin.Statistic.getPanelStatistic().fireStopped("panel-" + tag, ProcessHandle.current().pid());
        waitFor("panel-" + tag + " started");
        waitFor("panel-" + tag + " stopped");
        System.out.println("OK");
        System.exit(0);
    }

    private static void waitFor(String s) throws InterruptedException {
        // Polls up to 100 times at 100 ms each, about 10 seconds in all.
        for (int i = 0; i < 100 && !seen.contains(s); i++) {
            Thread.sleep(100);
        }
        if (!seen.contains(s)) {
            fail("'" + s + "' not read back");
        }
    }

    private static void fail(String what) {
        System.out.println("FAILED: " + what + " (broker at " + AppAdminContext.getInstance().getJMSMQ_URL() + ")");
        System.exit(1);
    }
}
