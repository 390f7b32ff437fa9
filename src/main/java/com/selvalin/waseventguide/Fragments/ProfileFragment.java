/*
 * Shows the signed-in user's profile, lets the user edit the name and phone fields and pick a new
 * avatar, and uploads the changes as a multipart request. The floating button's tag holds a
 * two-state mode: "done" means read-only, where a tap starts editing, and "edit" means editing,
 * where a tap saves. In edit mode an avatar tap asks for storage read permission and then opens an
 * image chooser with request code 1. onActivityResult turns the picked URI into a file path,
 * copying the content into the cache when no path exists, and keeps imageUri and imageFile for the
 * next save. A save sends first_name, last_name and mobile as text parts plus the image part when
 * one was picked, and on success goes back to read-only.
 */
package com.selvalin.waseventguide.Fragments;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvalin.waseventguide.R;
import com.selvalin.waseventguide.api.ApiClient;
import com.selvalin.waseventguide.api.SessionManager;
import com.selvalin.waseventguide.model.Profile;
import com.selvalin.waseventguide.model.ProfileResponse;
import com.selvalin.waseventguide.api2.ApiCallback;
import com.selvalin.waseventguide.widget.AvatarBinder;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ProfileFragment extends Fragment {

    /**
     * Read from the ARG_PAGE argument in onCreate.
     */
    private int page;
    private AvatarView avatarView;
    /**
     * Set together with imageUri in onActivityResult; a non-null value makes the next save attach
     * the image. Neither is cleared after a save, so later saves send the same image again.
     */
    private File imageFile;
    private Uri imageUri;

    public static ProfileFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = getArguments().getInt("ARG_PAGE");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu is not invoked, and the profile
        // menu would not appear.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        final EditText edtFName = (EditText) view.findViewById(R.id.edtFName);
        final EditText edtLName = (EditText) view.findViewById(R.id.edtLName);
        final EditText edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        final EditText edtPhone = (EditText) view.findViewById(R.id.edtPhone);
        final TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        final ProgressView progressView = (ProgressView) view.findViewById(R.id.progressView);
        avatarView = (AvatarView) view.findViewById(R.id.profile_image);
        final FloatingActionButton editButton = (FloatingActionButton) view.findViewById(R.id.fabEdit);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The image can only be changed while in edit mode
                if (!editButton.getTag().equals("done")) {
                    // If the user denies the permission, this listener shows a dialog with the
                    // storage permission message and an OK button.
                    DialogOnDeniedPermissionListener deniedListener =
                            DialogOnDeniedPermissionListener.Builder.withContext(ProfileFragment.this.getActivity())
                                    .withMessage(R.string.alert_message_permission_storage)
                                    .withButtonText(android.R.string.ok).build();
                    PermissionListener pickImageListener = new PermissionListener() {
                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                        }

                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            // Request code 1 is the value onActivityResult checks before it treats
                            // the result as a picked image.
                            ProfileFragment.this.startActivityForResult(Intent.createChooser(intent, "Select Image"), 1);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                            // The request goes on right away, with no extra explanation shown
                            // first.
                            token.continuePermissionRequest();
                        }
                    };
                    // Both listeners get every callback, so a grant opens the chooser and a denial
                    // shows the dialog.
                    CompositePermissionListener permissionListener =
                            new CompositePermissionListener(pickImageListener, deniedListener);
                    Dexter.withActivity(ProfileFragment.this.getActivity())
                            .withPermission("android.permission.READ_EXTERNAL_STORAGE")
                            .withListener(permissionListener).check();
                }
            }
        });

        // The tag must be set before any click, since both click listeners compare it with a
        // string and would fail on a null tag.
        editButton.setTag("done");

        // Fills the fields and the avatar from the server; on error the fields stay empty.
        ApiClient.createApiService(getContext()).getProfile(SessionManager.getToken(getContext())).enqueue(new ApiCallback<JsonObject>(getContext(), true, true) {
            @Override
            public void onSuccess(JsonObject result) {
                ProfileResponse response = new Gson().fromJson(result, ProfileResponse.class);
                Profile profile = response.getProfile();
                edtFName.setText(profile.getFirstName());
                edtLName.setText(profile.getLastName());
                edtEmail.setText(profile.getEmail());
                edtPhone.setText(profile.getMobile());
                txtTitle.setText(profile.getFirstName() + "  " + profile.getLastName());
                new AvatarBinder().bind(avatarView, profile.getPhotoUrl(), profile.getFirstName());
            }

            @Override
            public void onError(JsonObject result) {

            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode enables first name, last name and phone only; email stays
                // read-only, and the icon changes to a tick to show that the next tap saves.
                if (editButton.getTag().equals("done")) {
                    editButton.setImageResource(R.drawable.ic_done_white_48dp);
                    edtFName.setEnabled(true);
                    edtLName.setEnabled(true);
                    edtPhone.setEnabled(true);
                    editButton.setTag("edit");

                } else {


                    // The button is disabled while the request is in flight, so a second tap
                    // cannot send a duplicate save.
                    progressView.setVisibility(View.VISIBLE);
                    editButton.setEnabled(false);
                    MultipartBody.Part body = null;
                    // The image part is sent only after a picture has been picked; otherwise body
                    // stays null and only the text fields go up.
                    if (imageFile != null) {
                        body = buildImagePart("file", imageUri, imageFile);
                    }

                    HashMap<String, RequestBody> option = new HashMap<>();
                    RequestBody fName = buildTextPart(edtFName.getText().toString());
                    RequestBody lName = buildTextPart(edtLName.getText().toString());
                    RequestBody mobile = buildTextPart(edtPhone.getText().toString());

                    // The map keys become the names of the multipart form fields.
                    option.put("first_name", fName);
                    option.put("last_name", lName);
                    option.put("mobile", mobile);


                    ApiClient.createApiService(getContext()).updateProfile(SessionManager.getToken(getContext()), option, body)
                            .enqueue(new ApiCallback<JsonObject>(getContext(), true, true) {
                                @Override
                                public void onSuccess(JsonObject result) {
                                    // Success restores read-only mode: icon, disabled fields and
                                    // the "done" tag, so the next tap starts editing again.
                                    progressView.setVisibility(View.GONE);
                                    editButton.setEnabled(true);
                                    txtTitle.setText(edtFName.getText().toString() + " " + edtLName.getText().toString());
                                    editButton.setImageResource(R.drawable.ic_mode_edit_white_48dp);
                                    edtEmail.setEnabled(false);
                                    edtFName.setEnabled(false);
                                    edtLName.setEnabled(false);
                                    edtPhone.setEnabled(false);
                                    editButton.setTag("done");
                                }

                                @Override
                                public void onError(JsonObject result) {
                                    // On failure the tag stays "edit" and the fields stay enabled,
                                    // so the next tap retries the save with the same values.
                                    Log.i("ProfileFragment", "onFailureResult: ");
                                    progressView.setVisibility(View.GONE);
                                    editButton.setEnabled(true);
                                }
                            });
                }
            }
        });


        return view;
    }

    /**
     * The MIME type comes from the content resolver for the picked URI, while the bytes and the
     * file name come from the local file.
     */
    private MultipartBody.Part buildImagePart(String fieldName, Uri uri, File file) {
        ContentResolver resolver = getContext().getContentResolver();
        MediaType mime = MediaType.parse(resolver.getType(uri));


        RequestBody requestFile = RequestBody.create(mime, file);
        return MultipartBody.Part.createFormData(fieldName, file.getName(), requestFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // The URI is kept so buildImagePart can later ask the content resolver for its
                // MIME type.
                imageUri = data.getData();

                // Media-provider documents are resolved through MediaStore; other URIs are queried
                // for their DATA column.
                String realPath = ProfileFragment.getRealPath(getContext(), imageUri);
                if (realPath == null || realPath.isEmpty()) {
                    // The provider gives no file path, so the picked image is copied into the cache.
                    File copy = new File(getContext().getCacheDir(), imageUri.getLastPathSegment());
                    try {
                        // If opening or copying fails, the method returns before imageFile or the
                        // avatar preview change.
                        Source source = Okio.source(getContext().getContentResolver().openInputStream(imageUri));
                        BufferedSink sink = Okio.buffer(Okio.sink(copy));
                        sink.writeAll(source);
                        sink.close();
                        source.close();
                    } catch (IOException e) {
                        return;
                    }
                    realPath = copy.getPath();
                }
                // This is the file the next save uploads.
                imageFile = new File(realPath);

                // The preview is shown from the URI, not from the file.
                avatarView.setImageURI(imageUri);
            }
        }

    }


    /**
     * Turns a content URI into a file-system path. For a media-provider document the id after the
     * colon is looked up in MediaStore images: an id of "image:42" becomes "42", matched against
     * _ID. Any other URI goes through getDataColumn. The media branch returns "" when no row
     * matches, and the other branch can return null.
     */
    public static String getRealPath(Context context, final Uri uri) {
        String path = "";

        if (uri.getHost().contains("com.android.providers.media")) {
            String wholeID = DocumentsContract.getDocumentId(uri);

            // Split at colon, use second item in the array
            String id = wholeID.split(":")[1];

            // The DATA column holds the file-system path of the image.
            String column = MediaStore.Images.Media.DATA;
            String sel = MediaStore.Images.Media._ID + "=?";

            String[] projection = {column};
            Cursor cursor = context.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, sel, new String[]{id}, null);

            // moveToFirst decides whether a row exists; if none does, path keeps its empty
            // default.
            int columnIndex = cursor.getColumnIndex(projection[0]);

            if (cursor.moveToFirst()) {
                path = cursor.getString(columnIndex);
            }
            cursor.close();
        } else {
            path = getDataColumn(context, uri);
        }

        return path;
    }

    private RequestBody buildTextPart(String data) {
        // Each text value is sent as a form-data part.
        return RequestBody.create(MultipartBody.FORM, data);
    }

    /**
     * Returns null when the provider has no DATA column or no row for the URI.
     */
    public static String getDataColumn(Context context, Uri uri) {

        String[] projection = {
                MediaStore.Images.Media.DATA
        };
        // Queries the URI itself, asking only for the DATA column.
        Cursor cursor = context.getContentResolver().query(uri, projection,
                null, null, null);
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // getColumnIndex returns -1 when the provider lacks the column, and that case yields null
        // instead of a read.
        String path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return path;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the profile menu items to the host's options menu.
        inflater.inflate(R.menu.menu_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
