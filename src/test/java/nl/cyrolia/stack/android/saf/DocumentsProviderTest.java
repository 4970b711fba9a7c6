/*
 * Queries the app's documents provider through the application's ContentResolver, as a file picker
 * would. With no one signed in the roots query is empty; once signed in there is one root, whose
 * child listing first comes back flagged as loading and is complete when queried again after the
 * provider notifies. The last step opens a listed file through a read-only descriptor and compares
 * every byte with what was uploaded.
 */
package nl.cyrolia.stack.android.saf;

import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import nl.cyrolia.stack.AppRunner;
import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.StubBackend;

/** Another app's file picker (the system documents UI) browsing the account through the documents provider. */
public class DocumentsProviderTest extends AppTest {

    /**
     * Every roots, children and document URI in these tests is built on this authority.
     */
    private static final String AUTHORITY = "nl.cyrolia.stack.documents";

    @Test
    public void noRootWhileSignedOut() throws Exception {
        AppRunner.launch();

        // The cast selects the query overload that takes a Bundle of query arguments; a bare null
        // would be ambiguous between overloads.
        try (Cursor roots = resolver().query(DocumentsContract.buildRootsUri(AUTHORITY), null, (android.os.Bundle) null, null)) {
            assertEquals(0, roots.getCount());
        }
    }

    @Test
    public void pickerBrowsesTheFilesRootAndOpensAFile() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        long root = account.filesRoot();
        account.mkdir(root, "Docs");
        // The phrase is 13 bytes, so 20,000 copies give 260,000 bytes to read back whole.
        byte[] content = "hello picker ".repeat(20000).getBytes("UTF-8");
        account.upload(root, "hello.txt", content);
        StubBackend.signIn(account);

        String rootDocument;
        try (Cursor roots = resolver().query(DocumentsContract.buildRootsUri(AUTHORITY), null, (android.os.Bundle) null, null)) {
            assertEquals(1, roots.getCount());
            roots.moveToFirst();
            assertEquals("STACK", roots.getString(roots.getColumnIndexOrThrow(Root.COLUMN_TITLE)));
            // The root's document id is what the children URI below is built from.
            rootDocument = roots.getString(roots.getColumnIndexOrThrow(Root.COLUMN_DOCUMENT_ID));
        }

        // As the documents UI does: a first answer flagged as loading, then a query again once the provider notifies.
        Uri children = DocumentsContract.buildChildDocumentsUri(AUTHORITY, rootDocument);
        // Atomic because onChange may run on whichever thread sends the notification, while the
        // test thread polls the flag.
        AtomicBoolean changed = new AtomicBoolean();
        try (Cursor loading = resolver().query(children, null, (android.os.Bundle) null, null)) {
            assertEquals(true, loading.getExtras().getBoolean(DocumentsContract.EXTRA_LOADING));
            loading.registerContentObserver(new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    changed.set(true);
                }
            });
            // The wait stays inside the try, so the loading cursor and the observer registered on
            // it stay open until the notification comes.
            waitFor(changed::get);
        }
        List<String> names = new ArrayList<>();
        String file = null;
        try (Cursor listing = resolver().query(children, null, (android.os.Bundle) null, null)) {
            while (listing.moveToNext()) {
                String name = listing.getString(listing.getColumnIndexOrThrow(Document.COLUMN_DISPLAY_NAME));
                names.add(name + " " + listing.getString(listing.getColumnIndexOrThrow(Document.COLUMN_MIME_TYPE)));
                if (name.equals("hello.txt")) {
                    file = listing.getString(listing.getColumnIndexOrThrow(Document.COLUMN_DOCUMENT_ID));
                }
            }
        }
        // Sorted, so the check does not depend on the order the provider lists children in; the
        // folder reports the directory MIME type.
        assertEquals(List.of("Docs " + Document.MIME_TYPE_DIR, "hello.txt application/text"), names.stream().sorted().toList());

        // Both resources close in reverse order; AutoCloseInputStream also closes the descriptor
        // when the stream closes.
        try (ParcelFileDescriptor fd = resolver().openFileDescriptor(DocumentsContract.buildDocumentUri(AUTHORITY, file), "r");
             InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            assertArrayEquals(content, in.readAllBytes());
        }
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
