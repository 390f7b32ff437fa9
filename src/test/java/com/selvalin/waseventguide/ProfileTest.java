package com.selvalin.waseventguide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import agency.tango.android.avatarview.views.AvatarView;

import com.google.gson.JsonObject;
import com.karumi.dexter.DexterActivity;
import com.selvalin.waseventguide.api.ApiClient;
import com.selvalin.waseventguide.api.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The profile, its edit mode and the photo upload. */
public class ProfileTest extends AppTestBase {

    /** A gallery's provider, as the device would have: it gives a picked image's type and file. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by pickAndSave before the provider is registered. It is static because Robolectric
         * builds the provider instance itself, and it carries over to whichever test runs next.
         */
        static File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        /** Images under "shared" have no file path of their own, only a name; they are read as a stream. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            boolean shared = uri.getPathSegments().get(0).equals("shared");
            MatrixCursor cursor = new MatrixCursor(new String[]{shared ? OpenableColumns.DISPLAY_NAME : MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{shared ? image.getName() : image.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a PNG, whatever file image holds.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Write calls change nothing and report no row.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Reads a TextView or EditText by id as a plain string; a view of any other type makes the
     * cast fail.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The profile page of a signed-in MainActivity, once the profile has arrived. */
    private View openProfile() throws IOException {
        signIn("anna", "anna-pass");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The page is taken as the pen button's parent, so the lookups that follow stay within the
        // profile page.
        View page = (View) main.findViewById(R.id.fabEdit).getParent();
        // The first name reads "Anna" only once the profile answer has been applied, so callers
        // get the loaded page rather than the empty layout.
        await(() -> text(page, R.id.edtFName).equals("Anna"));
        return page;
    }

    @Test
    public void profileShowsEditsAndSaves() throws IOException {
        View main = openProfile();
        // The first expected title has two spaces between the names, while the one after saving
        // has one; both are exact matches.
        assertEquals("Anna  Berg", text(main, R.id.txtTitle));
        assertEquals("anna.berg@example.com", text(main, R.id.edtEmail));
        assertEquals("+46 70 111 2233", text(main, R.id.edtPhone));
        EditText firstName = (EditText) main.findViewById(R.id.edtFName);
        assertFalse(firstName.isEnabled());

        // The pen toggles edit mode. The first click enables first name and phone but leaves email
        // read-only; the next click saves.
        View pen = main.findViewById(R.id.fabEdit);
        pen.performClick();
        assertTrue(firstName.isEnabled() && main.findViewById(R.id.edtPhone).isEnabled());
        assertFalse(main.findViewById(R.id.edtEmail).isEnabled());
        firstName.setText("Annika");
        ((EditText) main.findViewById(R.id.edtLName)).setText("Bergman");
        ((EditText) main.findViewById(R.id.edtPhone)).setText("+46 70 999 0000");
        pen.performClick();
        // Saving completes after the click returns, so the test waits for the fields to lock again
        // before checking the title and the server copy.
        await(() -> !firstName.isEnabled());
        assertEquals("Annika Bergman", text(main, R.id.txtTitle));
        // Read back from the server rather than the page, to show that the save reached it.
        JsonObject saved = profile();
        assertEquals("Annika", saved.get("first_name").getAsString());
        assertEquals("Bergman", saved.get("last_name").getAsString());
        assertEquals("+46 70 999 0000", saved.get("mobile").getAsString());

        // Enter edit mode once more, then point the API at a port that was free. The socket closes
        // when the try ends, so connections to that port are refused.
        pen.performClick();
        try (ServerSocket dead = new ServerSocket(0)) {
            System.setProperty("api.base.url", "http://127.0.0.1:" + dead.getLocalPort() + "/admin/");
        }
        pen.performClick();
        // While the failing save is in flight the pen is disabled. After the failure the pen comes
        // back and the first name stays editable, so the page remains in edit mode.
        assertFalse(pen.isEnabled());
        await(pen::isEnabled);
        assertTrue(firstName.isEnabled());
    }

    @Test
    public void pickedPhotoIsUploadedWithTheNextSave() throws IOException {
        byte[] photo = pickAndSave("content://gallery/images/7");
        String stored = profile().get("file_ext").getAsString();
        assertEquals("user1_holiday.png", stored);
        assertArrayEquals(photo, Files.readAllBytes(new File(standIn.uploadDir, stored).toPath()));

        // A fresh MainActivity has to show the stored photo; the avatar has a drawable only once
        // an image is set on it.
        AvatarView avatar = (AvatarView) openProfile().findViewById(R.id.profile_image);
        await(() -> avatar.getDrawable() != null);
    }

    @Test
    public void photoWithoutAFilePathIsUploadedToo() throws IOException {
        // Here the gallery gives only DISPLAY_NAME, so the saved bytes can only come from the
        // stream registered for this URI in pickAndSave.
        byte[] photo = pickAndSave("content://gallery/shared/8");
        String stored = profile().get("file_ext").getAsString();
        assertArrayEquals(photo, Files.readAllBytes(new File(standIn.uploadDir, stored).toPath()));
    }

    /** In edit mode, taps the avatar, grants the permission, picks the gallery's image at uri and saves; gives its bytes. */
    private byte[] pickAndSave(String uri) throws IOException {
        View page = openProfile();
        MainActivity main = (MainActivity) page.getContext();
        // The picked image is a real PNG from the app's drawables, read by a path relative to the
        // working directory, so the tests must run from the module folder.
        Gallery.image = new File(context.getCacheDir(), "holiday.png");
        byte[] photo = Files.readAllBytes(new File("src/main/res/drawable/ic_done_white_48dp.png").toPath());
        Files.write(Gallery.image.toPath(), photo);
        // Registered under the authority "gallery", the host of the URIs passed in.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // The same bytes are also offered as a stream for this exact URI; a ByteArrayInputStream
        // can be read through only once.
        shadowOf(context.getContentResolver()).registerInputStream(Uri.parse(uri), new ByteArrayInputStream(photo));

        page.findViewById(R.id.fabEdit).performClick();
        // Granted before the avatar tap, so the permission check that the tap starts finds it
        // already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        page.findViewById(R.id.profile_image).performClick();
        // The tap starts Dexter's activity. It has to be built and run with that intent before the
        // app starts the chooser for a result, which is awaited next.
        Intent dexter = shadowOf(main).getNextStartedActivity();
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Answers the chooser as if the gallery image at uri had been picked.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));

        // This save sends the picked photo, and the wait ends when edit mode is left.
        page.findViewById(R.id.fabEdit).performClick();
        await(() -> !page.findViewById(R.id.edtFName).isEnabled());
        return photo;
    }

    private JsonObject profile() throws IOException {
        String token = SessionManager.getToken(context);
        // Calls getProfile synchronously with the saved token and returns the answer's result
        // object.
        return ApiClient.createApiService(context).getProfile(token).execute().body().getAsJsonObject("result");
    }
}
