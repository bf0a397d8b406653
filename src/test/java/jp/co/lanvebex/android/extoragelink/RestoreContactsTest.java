/*
 * Restores contacts from a vCard file through the app's screens, from Top to RestoreComp. open
 * taps Restore and then its contacts entry, and waits until the file dialog shows the file name
 * with its entry count. It then taps that row and waits for RestoreContacts to list one row per
 * entry. restore drops one entry, picks the only account in the account dialog, confirms
 * RestoreContacts2, then reads the contacts provider. account registers an authenticator, an
 * account and a contacts sync adapter of one type, and grants contact permissions, so the account
 * dialog lists one entry. The restore runs both on a picked stick folder and on an AOA disk image,
 * and a third test covers the battery check and a restore with nothing picked.
 */
package jp.co.lanvebex.android.extoragelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import jp.co.lanvebex.android.extoragelink.dialog.restore.RestoreBatterycheck;
import jp.co.lanvebex.android.extoragelink.dialog.restore.RestoreContacts2;
import jp.co.lanvebex.android.extoragelink.fragment.Restore;
import jp.co.lanvebex.android.extoragelink.fragment.RestoreComp;
import jp.co.lanvebex.android.extoragelink.fragment.RestoreContacts;
import jp.co.lanvebex.android.extoragelink.mountusb.TestDisk;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.velbemex.android.extoragelink.R;

/** J20: contacts restored from a .vcf on the picked stick folder, from Top to RestoreComp. */
@RunWith(RobolectricTestRunner.class)
public class RestoreContactsTest {

    /**
     * Each test gets its own stick directory, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File stick;

    @Before
    public void setUp() throws Exception {
        AppHarness.boot();
        SettingLicense.setAgreed(true);
        // The stick starts empty; pick makes the EXtorageLink tree in it, and put writes into that
        // tree.
        stick = tmp.newFolder("stick");
    }

    /**
     * Returns the first DialogFragment among the parent's child fragments, or null if none is
     * attached.
     */
    static DialogFragment dialog(Fragment parent) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (child instanceof DialogFragment) {
                return (DialogFragment) child;
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first TextView whose text matches, or null.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a RecyclerView that shows text. */
    static View row(RecyclerView list, String text) {
        // Only children already laid out are searched and nothing is scrolled, so this returns
        // null for a row off screen as well as for one that is absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Three cards with FN and TEL, using CRLF line ends, in non-alphabetical order; the sorted
     * provider query in restore therefore does not depend on file order.
     */
    private static final String FRIENDS = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Carol\r\nTEL:333\r\nEND:VCARD\r\n"
            + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Alice\r\nTEL:111\r\nEND:VCARD\r\n"
            + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob\r\nTEL:222\r\nEND:VCARD\r\n";

    private void put(String name, String vcf) throws Exception {
        // Files.write does not create parent folders, so this needs the address-book folder to
        // exist, as pick makes it.
        Files.write(new File(stick, "EXtorageLink/.LOGITECMEMORY/.ADDRESSBOOK/" + name + ".vcf").toPath(), vcf.getBytes(StandardCharsets.UTF_8));
    }

    /** Top → Restore → contacts → the file (shown with its count of entries) → its entries listed. */
    private static Fragment open(Main main, String name, int count) {
        AppHarness.tap(main.findViewById(R.id.restore));
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof Restore);
        Fragment restore = MainTest.screen(main);
        AppHarness.tap(restore.getView().findViewById(R.id.contacts));
        // A one-element array lets the lambda below store the found view, since a lambda cannot
        // assign a local variable.
        View[] file = new View[1];
        // Both the file name and its count text must sit under the same parent, for example "3
        // contacts" next to "friends" for the three-card file.
        AppHarness.waitFor(() -> dialog(restore) != null && (file[0] = find(dialog(restore).getDialog().getWindow().getDecorView(), name)) != null
                && find((View) file[0].getParent(), count + " contacts") != null);
        AppHarness.tap((View) file[0].getParent());
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof RestoreContacts);
        Fragment contacts = MainTest.screen(main);
        RecyclerView list = contacts.getView().findViewById(R.id.list);
        // One row per entry must be laid out, for example 3 for friends, before the list is used.
        AppHarness.waitFor(() -> list.getChildCount() == count);
        return contacts;
    }

    /** An account whose type syncs contacts (the host's part: its authenticator and sync adapter). */
    private static Account account() {
        // The account type matches the authenticator and the sync adapter registered below.
        Account account = new Account("me@example.com", "com.example");
        shadowOf(AccountManager.get(Host.app())).addAuthenticator("com.example");
        shadowOf(AccountManager.get(Host.app())).addAccount(account);
        // The arguments mark the contacts sync adapter for this account type as user-visible and
        // able to upload.
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[]{new SyncAdapterType(ContactsContract.AUTHORITY, "com.example", true, true)});
        // A value of 1 marks the account as syncable for contacts.
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        return account;
    }

    @Test
    public void theContactsPickedFromAVcfGoToTheChosenAccount() throws Exception {
        Account account = account();
        Main main = ExternalFolderTest.pick(stick);
        // The vcf is written after pick, once the folder tree exists on the stick.
        put("friends", FRIENDS);
        restore(main, account);
    }

    @Test
    public void overTheAoaDevice() throws Exception {
        Account account = account();
        try {
            // The disk image is built with the same vcf at the same path inside the EXtorageLink
            // tree.
            Main main = MountAoaTest.plugIn(TestDisk.make(tmp.getRoot(), Map.of("EXtorageLink/.LOGITECMEMORY/.ADDRESSBOOK/friends.vcf", FRIENDS.getBytes(StandardCharsets.UTF_8)))).get();
            restore(main, account);
        } finally {
            // Detaching in finally keeps the accessory from staying attached into later tests when
            // an assertion fails.
            Host.detachAccessory();
        }
    }

    /** friends.vcf: Bob is dropped from the list, the account chosen; the provider then holds Alice and Carol under it. */
    private static void restore(Main main, Account account) {
        Fragment contacts = open(main, "friends", 3);
        RecyclerView list = contacts.getView().findViewById(R.id.list);
        // all are picked at first; Bob is dropped
        AppHarness.tap(row(list, "Bob"));

        AppHarness.tap(contacts.getView().findViewById(R.id.button));
        // The account dialog must list exactly one entry, the account registered by account().
        AppHarness.waitFor(() -> dialog(contacts) != null && ((ListView) dialog(contacts).getDialog().findViewById(R.id.list)).getCount() == 1);
        ListView accounts = dialog(contacts).getDialog().findViewById(R.id.list);
        AppHarness.idle(500);
        // Clicks the first and only row of the account list.
        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        AppHarness.idle(500);

        AppHarness.waitFor(() -> dialog(contacts) instanceof RestoreContacts2);
        ((AlertDialog) dialog(contacts).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof RestoreComp);

        List<String> names = new ArrayList<>();
        try (Cursor cursor = Host.app().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Every raw contact in the provider must belong to the chosen account.
                assertEquals(account.name, cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_NAME)));
                assertEquals(account.type, cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_TYPE)));
            }
        }
        // Sorting by display_name makes the expected list alphabetical; two of the three cards
        // remain after the drop.
        try (Cursor cursor = Host.app().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));
            }
        }
        assertEquals(List.of("Alice", "Carol"), names);
    }

    @Test
    public void aLowBatteryStopsAtTheCheckAndNothingPickedImportsNothing() throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        Main main = ExternalFolderTest.pick(stick);
        // A battery level of 5 makes the contacts entry show RestoreBatterycheck instead of the
        // file dialog.
        Host.battery(5);
        AppHarness.tap(main.findViewById(R.id.restore));
        Fragment restore = MainTest.screen(main);
        AppHarness.tap(restore.getView().findViewById(R.id.contacts));
        assertTrue(dialog(restore) instanceof RestoreBatterycheck);
        ((AlertDialog) dialog(restore).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle(500);
        // After the positive button the check dialog is gone and nothing else opens.
        assertNull(dialog(restore));
        main.onBackPressed();
        AppHarness.idle(500);

        // The battery level is raised again so that open can reach the file dialog.
        Host.battery(80);
        // A version 2.1 card with only an N field; the list is expected to show its name as "Jane
        // Doe".
        put("one", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;Jane\r\nEND:VCARD\r\n");
        Fragment contacts = open(main, "one", 1);
        RecyclerView list = contacts.getView().findViewById(R.id.list);
        // All entries are picked at first, so tapping the only row leaves none picked.
        AppHarness.tap(row(list, "Jane Doe"));
        AppHarness.tap(contacts.getView().findViewById(R.id.button));
        // With nothing picked the button shows restore_contacts_msg and opens no account dialog.
        assertEquals(main.getString(R.string.restore_contacts_msg), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(contacts));
    }
}
