/*
 * Drives each privacy request end to end through the bound service and compares the recorded
 * callback lines with the device's rows. device() fills the providers before binding. Registering
 * a callback starts its request, and await returns the lines once the last callback arrives. JUnit
 * builds a new instance per test, so each test has its own recorder.
 */
package com.alterel.privacy;

import static com.alterel.privacy.PrivacyDevice.T1;
import static com.alterel.privacy.PrivacyDevice.T2;
import static com.alterel.privacy.PrivacyDevice.T3;
import static com.alterel.privacy.PrivacyDevice.date;
import static org.junit.Assert.assertEquals;

import com.alterel.privacy.PrivacyDevice.Calls;
import com.alterel.sdk.IKSCleaner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.SearchSuggestPackageManager;

/**
 * Each privacy request, made through the bound service, on a CN device with SMS, calls, a
 * contact, clipboard text and an app ("Notes") whose search history and private data the rule
 * rows name: what reaches the client's callback, and that the request finishes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchSuggestPackageManager.class)
public class PrivacyScanTest {
    private final Locale saved = Locale.getDefault();
    private final Calls calls = new Calls();
    private IKSCleaner service;

    @Before
    public void device() throws Exception {
        Locale.setDefault(Locale.CHINA);
        PrivacyDevice.sms();
        PrivacyDevice.calls();
        PrivacyDevice.contacts();
        // Bound after the providers are filled; tests that install the app or add rules do so
        // before registering, so the request sees them.
        service = PrivacyDevice.service();
    }

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    @Test
    public void smsAreReportedWithTheirCountAndEachMessageWithItsConversation() throws Exception {
        service.registerSmsPrivacyCallback(calls.sms());

        // (type, address, body, thread id, message id, date, message type), newest first
        assertEquals(Arrays.asList(
                "onSmsFound 5|SMS|3",
                "onSmsDetail 5|13800138000|ok|4|3|" + date(T3) + "|2",
                "onSmsDetail 5|10086|balance 5|9|2|" + date(T2) + "|1",
                "onSmsDetail 5|13800138000|see you|4|1|" + date(T1) + "|1",
                "finished"), calls.await());
    }

    @Test
    public void callsAreReportedWithTheirCountAndEachCallWithDurationTypeAndDate() throws Exception {
        service.registerCallPrivacyCallback(calls.calls());

        // (type, cached name, number, duration, call type, date), newest first
        assertEquals(Arrays.asList(
                "onCallItem 6|Call log|3",
                "onCallRecord 6||13800138000|5|2|" + date(T3),
                "onCallRecord 6|Carrier|10086|0|3|" + date(T2),
                "onCallRecord 6||13800138000|60|1|" + date(T1),
                "finished"), calls.await());
    }

    @Test
    public void historyHasTheClipboardAndTheSearchHistoryOfAnAppTheRulesName() throws Exception {
        PrivacyDevice.clipboard("my pin is 1234");
        PrivacyDevice.notesApp();
        PrivacyDevice.rules();
        service.registerHistoryPrivacyCallback(calls.history());

        // (type, title, null, priority: 3 clipboard / 2 app search history, description, rule id)
        assertEquals(Arrays.asList(
                "onHistoryItem 2|Clipboard|null|3|Clipboard content|0",
                "onHistoryItem 2|Notes|null|2|Search history|9002",
                "finished"), calls.await());
    }

    @Test
    public void appDataIsReportedForAnAppWhosePrivateDataTheRulesName() throws Exception {
        PrivacyDevice.notesApp();
        PrivacyDevice.rules();
        service.registerAppPrivacyCallback(calls.app());

        assertEquals(Arrays.asList(
                "onPrivacyItem 3|Notes history|org.notes.app|true|databases/history.db",
                "finished"), calls.await());
    }

    @Test
    public void allPrivacyReportsEveryKindAndThenFinishes() throws Exception {
        PrivacyDevice.clipboard("my pin is 1234");
        PrivacyDevice.notesApp();
        PrivacyDevice.rules();
        service.registerPrivacyDataCallback(calls.all());

        List<String> lines = calls.await();
        assertEquals("finished", lines.get(lines.size() - 1));
        // Exactly one "finished" line means the request ended once, and a single progress line at
        // 0 is expected.
        assertEquals(1, calls.of("finished").size());
        assertEquals(Arrays.asList("onProgress 0"), calls.of("onProgress"));
        assertEquals(Arrays.asList(
                "onPrivacyRecordDetail 2|Clipboard|null|3|Clipboard content|0",
                "onPrivacyRecordDetail 2|Notes|null|2|Search history|9002"), calls.of("onPrivacyRecordDetail"));
        assertEquals(Arrays.asList("onPrivacyRecordFlagged 3|Notes history|org.notes.app|true|databases/history.db"),
                calls.of("onPrivacyRecordFlagged"));
        // the SMS and the call-log summaries, in either order
        List<String> found = calls.of("onItemFound");
        // Sorted because the SMS and call summaries may arrive in either order.
        Collections.sort(found);
        assertEquals(Arrays.asList("onItemFound 5|SMS|3", "onItemFound 6|Call log|3"), found);
        // One line per message and one per call, three of each.
        assertEquals(3, calls.of("onPrivacyItem 5|").size());
        assertEquals(3, calls.of("onItemUpdated 6|").size());
    }

    @Test
    public void browserRequestFinishesWithNothingFound() throws Exception {
        service.registerBrowserPrivacyCallback(calls.browser());

        // The device has no browser data, so only the finish arrives.
        assertEquals(Arrays.asList("finished"), calls.await());
    }
}
