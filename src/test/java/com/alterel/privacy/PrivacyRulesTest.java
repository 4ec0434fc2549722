/*
 * Checks the SMS and call-log cleaners directly: how they group, name, filter and delete, and that
 * a rescan adds nothing twice. Every test starts from the same CN device with three messages,
 * three calls and one contact. The contact scanner is filled before any cleaner runs, so numbers
 * can be named. The last tests go through the cleaner manager, the rule-config handle and the
 * bound service instead.
 */
package com.alterel.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.alterel.privacy.PrivacyDevice.Calls;
import com.alterel.privacy.cleaner.CallLogCleaner;
import com.alterel.privacy.cleaner.HistoryCleaner;
import com.alterel.privacy.cleaner.SmsCleaner;
import com.alterel.privacy.cleaner.mode.AbstractCleaner.CLEANER_TYPE;
import com.alterel.privacy.cleaner.mode.CleanerManager;
import com.alterel.privacy.contacts.ContactsScanner;
import com.alterel.scan.callback.CleanProgressListener;
import com.alterel.sdk.IKSCleaner;
import com.alterel.util.CleanerDatabase;
import com.drarivik.cleaner.bean.SmsGroup;
import com.drarivik.cleaner.db.CleanerConfigManager;
import com.ixvatra.security.update.UpdateConstants;
import com.ixvatra.security.update.DataUpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the SMS and call-log scans rest on: messages are grouped per conversation and calls
 * per number, numbers are named from the contacts, and only a CN device reads either; and the
 * privacy requests' shared handle on the rule file.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyRulesTest {
    /**
     * Read when JUnit creates the instance for each test, before device() changes it, so restore()
     * puts back the JVM's own locale.
     */
    private final Locale saved = Locale.getDefault();

    @Before
    public void device() {
        // The CN locale is what lets either scan read messages or calls; the last test switches to
        // another locale.
        Locale.setDefault(Locale.CHINA);
        PrivacyDevice.sms();
        PrivacyDevice.calls();
        PrivacyDevice.contacts();
        // Scanned after the contact row exists, so the shared scanner holds it when the cleaners
        // and the lookup test ask for names.
        ContactsScanner.getInstance(PrivacyDevice.context()).scan();
    }

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    @Test
    public void messagesAreGroupedPerConversationAndNamedFromTheContacts() {
        SmsCleaner cleaner = new SmsCleaner(PrivacyDevice.context());
        cleaner.scan();

        assertEquals(2, cleaner.getGroupCount());
        SmsGroup alice = cleaner.getGroup(4);
        // These expectations have getName giving the address and getNumber the contact's display
        // name. The first body is "ok", the T3 message and the newest in thread 4.
        assertEquals(Arrays.asList(2, "13800138000", "Alice", "ok"),
                Arrays.asList(alice.getItemCount(), alice.getName(), alice.getNumber(), alice.getFirstBody()));
        SmsGroup carrier = cleaner.getGroup(9);
        // no contact has 10086
        assertEquals(Arrays.asList(1, "10086", ""), Arrays.asList(carrier.getItemCount(), carrier.getName(), carrier.getNumber()));
        // the newest conversation comes first
        assertEquals(alice, cleaner.getVisibleGroup(0));
    }

    @Test
    public void deletingRemovesTheCheckedMessagesOrTheWholeConversation() throws Exception {
        SmsCleaner cleaner = new SmsCleaner(PrivacyDevice.context());
        cleaner.scan();
        cleaner.setCurrentGroupId(4);
        // Item 1 is the older message, id 1. Items run newest first, so item 0 is id 3.
        cleaner.getCurrentGroup().getItem(1).setChecked(true);
        delete(cleaner, false);
        // Alice's older message (id 1) is gone
        assertEquals(Arrays.asList(2, 3), messageIds());

        cleaner = new SmsCleaner(PrivacyDevice.context());
        cleaner.scan();
        cleaner.getGroup(4).setSelected(true);
        delete(cleaner, true);
        // all of Alice's conversation (thread 4) is gone
        assertEquals(Arrays.asList(2), messageIds());
    }

    /**
     * The three-argument scan carries out the deletion: whole selected conversations when the flag
     * is true, checked messages otherwise. It reports onComplete, which the test waits up to ten
     * seconds for.
     */
    private static void delete(SmsCleaner cleaner, boolean wholeConversations) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        cleaner.scan(PrivacyDevice.context(), wholeConversations, new CleanProgressListener() {
            public void onStart(int total) { }
            public void onDelete(int id, int count) { }
            public void onCleanStart(int total) { }
            public void onCleanProgress(String number, int count) { }
            public void onCleanFinish() { }
            public void onComplete() { done.countDown(); }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static List<Integer> messageIds() {
        List<Integer> ids = new ArrayList<Integer>();
        Cursor c = PrivacyDevice.context().getContentResolver().query(Uri.parse("content://sms/"), new String[] { "_id" }, null, null, "_id");
        while (c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        c.close();
        return ids;
    }

    @Test
    public void callsAreGroupedPerNumberAndNamedFromTheCallLogOrTheContacts() {
        CallLogCleaner cleaner = new CallLogCleaner(PrivacyDevice.context());
        cleaner.scan();

        assertEquals(2, cleaner.getGroupCount());
        // The first number's calls carry no cached name, so its name comes from the contact, while
        // 10086 keeps its cached "Carrier". The number with the newest call (T3) is expected
        // first.
        assertEquals(Arrays.asList("13800138000", "Alice", 2), Arrays.asList(
                cleaner.getGroupAt(0).getLabel(), cleaner.getGroupAt(0).getNumber(), cleaner.getGroupAt(0).getItemCount()));
        assertEquals(Arrays.asList("10086", "Carrier", 1), Arrays.asList(
                cleaner.getGroupAt(1).getLabel(), cleaner.getGroupAt(1).getNumber(), cleaner.getGroupAt(1).getItemCount()));
    }

    @Test
    public void aRescanShowsOnlyTheGroupsOfTheChosenKind() {
        SmsCleaner sms = new SmsCleaner(PrivacyDevice.context());
        sms.scan();
        // After the rescan the total stays 2, while only the group with a contact is visible.
        sms.setShowType(SmsCleaner.SMS_GROUP_SHOW_TYPE.SHOW_TYPE_CONTACTS);
        sms.scan();
        // only Alice is a contact
        assertEquals(Arrays.asList(2, 1), Arrays.asList(sms.getGroupCount(), sms.getVisibleGroupCount()));
        CallLogCleaner calls = new CallLogCleaner(PrivacyDevice.context());
        calls.scan();
        // Each number has a name, one from the contact and one from the call log, so no group
        // counts as unknown.
        calls.setShowType(CallLogCleaner.CALL_LOG_SHOW_TYPE.SHOW_TYPE_UNKNOWN);
        calls.scan();
        // both numbers have a name
        assertEquals(Arrays.asList(2, 0), Arrays.asList(calls.getGroupCount(), calls.getVisibleGroupCount()));
    }

    @Test
    public void aRescanReadsEachCallAndHistoryItemOnce() {
        CallLogCleaner calls = new CallLogCleaner(PrivacyDevice.context());
        calls.scan();
        calls.scan();
        assertEquals(Arrays.asList(2, 2, 3), Arrays.asList(calls.getGroupCount(), calls.getVisibleGroupCount(), calls.getItemCount()));
        PrivacyDevice.clipboard("my pin is 1234");
        HistoryCleaner history = new HistoryCleaner(PrivacyDevice.context());
        history.scan();
        history.scan();
        // No app is installed here, so the clipboard text is the one history item, even after two
        // scans.
        assertEquals(1, history.getItemCount());
    }

    @Test
    public void aNumberNamesTheContactThatHasItInAnyWriting() {
        ContactsScanner contacts = ContactsScanner.getInstance(PrivacyDevice.context());

        // The contact is saved as "+86 138-0013-8000". Both the international and the bare writing
        // find it, while an unknown number gives an empty string, not null.
        assertEquals("Alice", contacts.findContactName("+8613800138000", true));
        assertEquals("Alice", contacts.findContactName("13800138000", true));
        assertEquals("", contacts.findContactName("10086", true));
    }

    @Test
    public void appDataRequestFinishesWhenNoRuleDataIsInstalled() throws Exception {
        Calls calls = new Calls();
        CleanerManager manager = new CleanerManager(PrivacyDevice.context());
        manager.setAppCallback(calls.app());
        // without prepare() the cleaner gets no rule data
        manager.selectCleaners(CLEANER_TYPE.APP_DATA_CLEANER);
        manager.startCleaners();

        assertEquals(Arrays.asList("finished"), calls.await());
    }

    @Test
    public void requestsShareOneRuleHandleUntilTheRuleFileIsReplaced() throws Exception {
        PrivacyDevice.rules();
        CleanerDatabase shared = CleanerConfigManager.getInstance().getConfig();
        assertSame(shared, CleanerConfigManager.getInstance().getConfig());
        File file = new File(DataUpdateManager.getInstance().getFilePath(UpdateConstants.CLEARPATH_OTHER_DB));
        // Moves the modification time by a whole second, so the change survives file systems that
        // store it in seconds; the new time must yield a new handle.
        file.setLastModified(file.lastModified() + 1000);
        assertNotSame(shared, CleanerConfigManager.getInstance().getConfig());
    }

    @Test
    public void outsideChinaNeitherSmsNorCallsAreRead() throws Exception {
        // Set after device() ran, so the data is present and only the locale keeps it from being
        // read.
        Locale.setDefault(Locale.US);
        Calls sms = new Calls();
        Calls calls = new Calls();
        IKSCleaner service = PrivacyDevice.service();
        service.registerSmsPrivacyCallback(sms.sms());
        service.registerCallPrivacyCallback(calls.calls());

        List<String> smsLines = sms.await();
        // For SMS only the absence of message details is checked; calls still report a summary
        // with count 0 before finishing.
        assertFalse(smsLines.toString(), smsLines.toString().contains("onSmsDetail"));
        assertEquals(Arrays.asList("onCallItem 6|Call log|0", "finished"), calls.await());
    }
}
