/*
 * Shows a patient's photos in a three-column grid and adds new ones. At start, PatientImageList
 * fetches the photo paths from the server into mArrayListPhotos, which RecyclerAdapter reads on
 * every bind. Picking a photo runs UploadPatientImage, which copies the photo to local storage and
 * sends its path. On success it runs PatientImageList again, so the grid is fetched anew rather
 * than patched. Both tasks show Utility's progress dialog and hide it in onPostExecute. Each
 * thumbnail is decoded from the local file when its cell is bound, and a stock gallery icon shows
 * when the path does not open on this phone.
 */
package com.ixtevan.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtevan.R;
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A patient's photo gallery, opened from the patient screen with the patient's local and server
 * ids. The server keeps the list of the patient's photo paths, under the server id; a photo picked
 * on the phone is copied into the app's "Dental App" folder and its path is added to that list
 * (addpatientimage sends the path, not the picture). Photos whose file is on this phone show as
 * pictures, the others by name.
 */
public class FragmentAddPatientPhotos extends Activity {
    /** Request code of the photo picker. */
    private static final int PICK_PHOTO = 102;

    Activity mActivity;
    private Utility mUtility;
    private JSONParser mJsonParser;
    /**
     * mStringUSerID comes from the saved preferences. strServerPatientID is the id every server
     * call uses, while strPtientID only goes into the copied file's name. Both patient ids are
     * null when the opening intent lacks the extras.
     */
    private String mStringUSerID = "", strPtientID = "", strServerPatientID = "";
    private RecyclerView mRecyclerViewPhotos;
    private TextView mTextViewNoDataFound, mTextViewBack, mTextViewAddPhoto;
    /**
     * Each list fetch replaces this list rather than clearing it. The adapter reads this field on
     * every call, so the new list shows once notifyDataSetChanged runs.
     */
    private ArrayList<String> mArrayListPhotos = new ArrayList<String>();
    private RecyclerAdapter mRecyclerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_add_patient_photos);

        mUtility = new Utility(mActivity);
        mJsonParser = new JSONParser();
        mStringUSerID = mUtility.getAppPrefString(Constant.USER_ID);
        strPtientID = getIntent().getStringExtra("intent_patientID");
        strServerPatientID = getIntent().getStringExtra("intent_patientServerID");

        mTextViewBack = (TextView) findViewById(R.id.activity_add_patient_photos_textview_back);
        mTextViewAddPhoto = (TextView) findViewById(R.id.activity_add_patient_photos_textview_add);
        mTextViewNoDataFound = (TextView) findViewById(R.id.activity_add_patient_photos_emptyview);
        mRecyclerViewPhotos = (RecyclerView) findViewById(R.id.activity_add_patient_photos_recycle_view);

        mRecyclerAdapter = new RecyclerAdapter(mActivity);
        mRecyclerViewPhotos.setLayoutManager(new GridLayoutManager(mActivity, 3));
        mRecyclerViewPhotos.setAdapter(mRecyclerAdapter);

        // Without a connection nothing is fetched: the empty view shows and an error dialog says
        // why.
        if (mUtility.haveInternet()) {
            new PatientImageList().execute();
        } else {
            mTextViewNoDataFound.setVisibility(View.VISIBLE);
            mUtility.errorDialog(getResources().getString(R.string.txt_no_internet));
        }
        mTextViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTextViewAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload follows the copy straight away, so without a connection the picker is
                // not opened at all.
                if (mUtility.haveInternet()) {
                    Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    mIntent.setType("image/*");
                    startActivityForResult(Intent.createChooser(mIntent, "Select photo"), PICK_PHOTO);
                } else {
                    mUtility.errorDialog(getResources().getString(R.string.txt_no_internet));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick for this screen's request code that carries a content Uri starts
        // an upload. A cancelled picker gives RESULT_CANCELED and is ignored.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            new UploadPatientImage(data.getData()).execute();
        }
    }

    @Override
    public void onDestroy() {
        // Takes down a progress dialog still left up by a running task when the screen closes.
        mUtility.HideProgress();
        super.onDestroy();
    }

    // Get the patient's photo list
    public class PatientImageList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            return mJsonParser.PatienImagetList(URLClass.ADD_PATIENT_IMAGE, mStringUSerID, strServerPatientID);
        }

        /**
         * Reads {"success":"1","patient_image_list":[{"imagename":path},...]}. Any other reply
         * shows the empty list.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mUtility.HideProgress();
            mArrayListPhotos = new ArrayList<String>();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                // A reply whose success is not "1" leaves the list empty. A missing key or
                // malformed JSON lands in the catch with the same result.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    JSONArray mJsonArrayImages = mJsonObject.getJSONArray("patient_image_list");
                    for (int i = 0; i < mJsonArrayImages.length(); i++) {
                        mArrayListPhotos.add(mJsonArrayImages.getJSONObject(i).getString(Constant.PATIENT_IMAGE));
                    }
                }
            } catch (JSONException e) {
                System.out.println("JSONException..." + e.toString());
            }
            // This runs after the catch, so a failed parse still refreshes the grid and shows the
            // empty view.
            mRecyclerAdapter.notifyDataSetChanged();
            mTextViewNoDataFound.setVisibility(mArrayListPhotos.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    // Copy the picked photo into the app's folder and add its path to the patient's photos
    public class UploadPatientImage extends AsyncTask<String, String, String> {
        private Uri mUriPhoto;

        public UploadPatientImage(Uri mUriPhoto) {
            this.mUriPhoto = mUriPhoto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        /**
         * Returns the server's reply, or null when the picked photo could not be copied.
         */
        @Override
        protected String doInBackground(String... params) {
            // getExternalFilesDir returns null when shared storage is not available, and the app's
            // internal files folder is used instead.
            File mFileBase = getExternalFilesDir(null);
            File mFolder = new File(mFileBase != null ? mFileBase : getFilesDir(), Constant.DIRECTORYFOLDERNAME);
            // Example: local id 7 picked at 123456 ms gives patient_7_123456.jpg. The timestamp
            // keeps repeated picks from overwriting each other.
            File mFilePhoto = new File(mFolder, "patient_" + strPtientID + "_" + System.currentTimeMillis() + ".jpg");
            try {
                // The result of mkdirs is ignored: it is false when the folder already exists, and
                // a folder that truly could not be made makes the FileOutputStream below fail.
                mFolder.mkdirs();
                InputStream mInputStream = getContentResolver().openInputStream(mUriPhoto);
                // The nested try/finally blocks close the output before the input, and each is
                // closed even when the copy throws.
                try {
                    OutputStream mOutputStream = new FileOutputStream(mFilePhoto);
                    try {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        // Only count bytes of each chunk are written, so a short last read adds no
                        // stale bytes.
                        for (int count; (count = mInputStream.read(buffer)) != -1; ) {
                            mOutputStream.write(buffer, 0, count);
                        }
                    } finally {
                        mOutputStream.close();
                    }
                } finally {
                    mInputStream.close();
                }
            } catch (IOException | NullPointerException e) {
                return null;
            }
            // The path is that of this phone's copy. On another phone no file exists there, so the
            // grid shows only the name.
            return mJsonParser.UploadPatientImage(URLClass.ADD_PATIENT_IMAGE, mStringUSerID, strServerPatientID,
                    mFilePhoto.getAbsolutePath());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mUtility.HideProgress();
            // Null means only the local copy failed; the server was not asked.
            if (result == null) {
                mUtility.errorDialog("The photo could not be read.");
                return;
            }
            try {
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    new PatientImageList().execute();
                } else {
                    // The server's own message is shown as it is.
                    mUtility.errorDialog(mJsonObject.getString("message"));
                }
            } catch (JSONException e) {
                System.out.println("JSONException..." + e.toString());
            }
        }
    }

    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        LayoutInflater inflater;

        public RecyclerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(inflater.inflate(R.layout.raw_patient_photo_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            String mStringPath = mArrayListPhotos.get(position);
            // The label is the last part of the path, which also works for paths recorded by other
            // phones.
            holder.mTextViewName.setText(new File(mStringPath).getName());
            // Decoded again on every bind. A null result means the file is absent here or is not a
            // picture.
            Bitmap mBitmap = decodeThumbnail(mStringPath);
            if (mBitmap != null) {
                holder.mImageViewPhoto.setImageBitmap(mBitmap);
            } else {
                holder.mImageViewPhoto.setImageResource(android.R.drawable.ic_menu_gallery);
            }
        }

        @Override
        public int getItemCount() {
            return mArrayListPhotos.size();
        }
    }

    /**
     * The photo at path scaled down to about 200 px, or null when there is no such picture here.
     */
    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        // The first pass reads only the width and height. For a missing file or a non-picture
        // these stay at or below zero, which the check below turns into null.
        mOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, mOptions);
        if (mOptions.outWidth <= 0 || mOptions.outHeight <= 0) {
            return null;
        }
        mOptions.inSampleSize = 1;
        // The sample size doubles while one more halving still leaves the longer side at 200 px or
        // more. For 3000 px, sizes 2, 4 and 8 pass (1500, 750, 375), and 16 would give 187, so 8
        // is used and the thumbnail is about 375 px. An image under 400 px keeps 1.
        while (Math.max(mOptions.outWidth, mOptions.outHeight) / (mOptions.inSampleSize * 2) >= 200) {
            mOptions.inSampleSize *= 2;
        }
        // The second pass decodes the pixels at the chosen sample size.
        mOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, mOptions);
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageViewPhoto;
        TextView mTextViewName;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mImageViewPhoto = (ImageView) itemView.findViewById(R.id.raw_patient_photo_imageview);
            mTextViewName = (TextView) itemView.findViewById(R.id.raw_patient_photo_textview_name);
        }
    }
}
