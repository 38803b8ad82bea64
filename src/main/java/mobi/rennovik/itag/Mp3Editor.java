/*
 * Loads one audio file's tag through the jaudiotagger library, shows its text fields and cover art
 * in a form, and writes the edited values back when the user saves. Cover art can be cleared,
 * picked from the device's images, chosen from a list of images downloaded for an artist and album
 * search, or fetched automatically from up to three web sources tried in turn. Network work and
 * saving run in AsyncTasks whose onPostExecute hands results back to the views and dismisses the
 * shared progress dialog. Saving commits the tag, then asks the media scanner to rescan the file
 * and, when "sync album" is checked, also replaces the media store's album art. The form's
 * contents survive configuration changes because they are read out before the layout is replaced
 * and written back afterwards.
 */
package mobi.rennovik.itag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mobclick.android.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.AndroidArtwork;
import org.jaudiotagger.tag.images.Artwork;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Mp3Editor extends Activity{

    private final boolean DBG = false;
    private final String TAG = "Editor";
    private EditText etArtist, etAlbum, etSongTitle;
    /**
     * Artist and album as first read from the tag; saveData compares the edited text with them to
     * decide whether the file has moved to another album.
     */
    private String OrigArtist, OrigAlbum;
    private EditText etAlbumArtist, etGenre, etYear, etComment;
    private EditText etTrackNum, etTrackTotal;
    private LinearLayout mAdLayout;

    private ImageView ivCover;
    /**
     * Cover currently shown, and the one saveData embeds; null means the user cleared it, and
     * saving then deletes the artwork.
     */
    private Bitmap bmCover = null;
    private Context mContext;
    private String filename;
    private static Resources res;
    /**
     * Set by every path that changes bmCover; while it stays false, saveData leaves the embedded
     * artwork alone unless album sync is checked.
     */
    private boolean isCoverUpdated = false;
    /**
     * Media store ids passed in by the caller; -1 until set. albumId keys the album art rows,
     * audioId the art cache entry cleared on save.
     */
    private int albumId = -1;
    private int audioId = -1;
    /**
     * Shared by getArtworkQuick and the PICK_IMG branch, so each sets inJustDecodeBounds and
     * inSampleSize itself before decoding.
     */
    private static final BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
    /**
     * Base URI of the media store's album art table; appending an album id gives that album's art
     * row.
     */
    private static final Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");
    private boolean onlyTunewiki = false;
    private ProgressDialog m_ProgressDialog;

    /**
     * Request codes telling onActivityResult whether a result came from the picture chooser or the
     * image list screen.
     */
    private static final int DOWNLOAD_TASK = 100;
    private static final int PICK_IMG = 101;
    private boolean isCached = false;
    private String cacheArtist = null;
    private String cacheAlbum = null;
    /**
     * Path of the last cover fetched by the automatic search; the SAX handler and the fetch tasks
     * write it, and updateCover decodes it.
     */
    private String tuneWikiImgPath = null;
    private JSONArray mJSONArray = null;
    /**
     * Tag object of the open file, read once in initLayout and modified in place by saveData
     * before it is committed through af.
     */
    private Tag aTag = null;

    private AudioFile af = null;
    /**
     * Kept in a field so the scanner client callbacks, created before the connection exists, can
     * reach it to scan and disconnect.
     */
    private MediaScannerConnection msc = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The file and the two media store ids are the only state kept across a restart; the
        // form's text is restored by the views themselves.
        outState.putString("filename", filename);
        outState.putInt("albumid", albumId);
        outState.putInt("audioid", audioId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        filename = savedInstanceState.getString("filename");
        albumId = savedInstanceState.getInt("albumid", -1);
        audioId = savedInstanceState.getInt("audioid", -1);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Wires every button of the form; reloadLayout calls it again after a configuration change
     * because the old listeners went away with the old views.
     */
    private void initButtons(){
        Button btnSearch = (Button)findViewById(R.id.btn_search);
        Button btnGoodluck = (Button)findViewById(R.id.Btn_goodluck);

        btnGoodluck.setOnClickListener(new OnClickListener(){

            public void onClick(View v) {

                String artist = etArtist.getText().toString();
                String album = etAlbum.getText().toString();
                String songTitle = etSongTitle.getText().toString();
                // A search needs at least one of title, artist or album to be non-blank; otherwise
                // only a toast is shown and no task starts.
                if ((songTitle.trim().equals("")) && (artist.trim().equals("")) && (album.trim().equals("")))
                    Toast.makeText(Mp3Editor.this, getString(R.string.no_mp3_info),
                            Toast.LENGTH_SHORT).show();
                else {

                    // Order matters: every consumer of this array reads title at 0, artist at 1
                    // and album at 2.
                    String [] param = {songTitle,artist,album};

                    TuneWikiImageTask mTuneWikiImageTask = new TuneWikiImageTask();

                    mTuneWikiImageTask.execute(param);
                    // The dialog is shown from a posted runnable, so it appears after this click
                    // handler returns.
                    v.post(new Runnable() {
                        public void run() {
                            m_ProgressDialog = ProgressDialog.show(mContext,
                                    Mp3Editor.this.getString(R.string.pd_title), Mp3Editor.this
                                            .getString(R.string.pd_msg), true, false);
                        }
                    });

                }

            }
        });

        btnSearch.setOnClickListener(new OnClickListener(){

            public void onClick(View v) {

                String artist = etArtist.getText().toString();
                String album = etAlbum.getText().toString();
                String songTitle = etSongTitle.getText().toString();
                if ((songTitle.trim().equals("")) && (artist.trim().equals("")) && (album.trim().equals("")))
                    Toast.makeText(Mp3Editor.this, getString(R.string.no_mp3_info),
                            Toast.LENGTH_SHORT).show();
                else {
                    // The image search uses artist and album only; for an empty artist the keyword
                    // starts with a space, such as " Greatest Hits".
                    String keyword = artist + " " + album ;
                    DownloadImageTask mDownloadImageTask = new DownloadImageTask();
                    mDownloadImageTask.execute(keyword);
                    v.post(new Runnable() {
                        public void run() {
                            m_ProgressDialog = ProgressDialog.show(mContext,
                                    Mp3Editor.this.getString(R.string.pd_title), Mp3Editor.this
                                            .getString(R.string.pd_msg), true, false);
                        }
                    });
                    // Remembers which artist and album the image cache was filled for.
                    cacheArtist = artist;
                    cacheAlbum = album;
                }
            }
        });

        Button btnMatch = (Button)findViewById(R.id.Btn_match);
        // The match button is shown only when Utils.market.shouldPopRegister() returns true.
        if(!Utils.market.shouldPopRegister()) btnMatch.setVisibility(View.GONE);

        btnMatch.setOnClickListener(new OnClickListener(){

            public void onClick(View v) {

                String artist = etArtist.getText().toString();
                String album = etAlbum.getText().toString();
                String songTitle = etSongTitle.getText().toString();

                // Unlike the two search buttons, this one starts even when all three fields are
                // blank.
                String [] param = {songTitle,artist,album};
                HunterTask mHunterTask = new HunterTask();
                mHunterTask.execute(param);
                m_ProgressDialog = ProgressDialog.show(mContext,"Please Wait", "Be patient! Saving data ...", false, false);
            }
        });

        Button btnClearCover = (Button)findViewById(R.id.ButtonClearCover);

        OnClickListener clearCoverListener = new OnClickListener()
        {
            public void onClick(View v) {
                // Clearing sets bmCover to null and flags the change, so the next save deletes the
                // embedded artwork.
                bmCover = null;
                ivCover.setImageBitmap(bmCover);
                ivCover.invalidate();
                isCoverUpdated = true;
            }
        };
        btnClearCover.setOnClickListener(clearCoverListener);

        Button btnPickPic = (Button)findViewById(R.id.ButtonPickPic);

        OnClickListener pickPicListener = new OnClickListener()
        {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The chosen image comes back through onActivityResult under PICK_IMG.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMG);
            }
        };
        btnPickPic.setOnClickListener(pickPicListener);

        Button btnClearTags = (Button)findViewById(R.id.ButtonClear);
        btnClearTags.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                // Only artist, album, genre, year and comment are cleared; title, album artist and
                // both track fields keep their text.
                etArtist.setText("");
                etAlbum.setText("");
                etGenre.setText("");
                etYear.setText("");
                etComment.setText("");
            }
        });

        Button btnSave = (Button)findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new OnClickListener(){

            public void onClick(View v) {
                SaveTask mSaveTask = new SaveTask();
                // SaveTask takes no parameters; saveData reads the views itself.
                mSaveTask.execute();
                m_ProgressDialog = ProgressDialog.show(mContext,"Please Wait", "Be patient! Saving data ...", false, false);
            }
        });


    }


    /**
     * Reads the file named by filename and fills the form; any exception in reading the file shows
     * a "not mp3" toast and closes the activity.
     */
    private void initLayout(){
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        // Gives focus to the cover image rather than to the first text field.
        ivCover.setFocusable(true);
        ivCover.setFocusableInTouchMode(true);
        ivCover.requestFocus();
        ivCover.requestFocusFromTouch();

        TextView tvFileName = (TextView) findViewById(R.id.mp3_filename);
        tvFileName.setText(filename);

        // getCoverBmp and the default-cover fallback read this static field, so it must be set
        // before the artwork is decoded below.
        res = mContext.getResources();

        try{

            // These options must be set before the file is read; with the reset flag, existing
            // frames are re-encoded in the system code page when the tag is written.
            TagOptionSingleton.getInstance().setId3v23DefaultTextEncoding(Utils.getSystemDefaultCodePage());
            TagOptionSingleton.getInstance().setResetTextEncodingForExistingFrames(true);
            // af is kept for saveData, which commits the tag through it.
            af = AudioFileIO.read(new File(filename));
            af.getAudioHeader();
            // A file with no tag gets a new default tag, so aTag is non-null from here on and
            // saveData can always set fields.
            aTag = af.getTagOrCreateDefault();


            String artist ="";
            String album="";
            String songTitle="";


            try{
                // Each field has its own try, so one missing or unsupported field leaves its box
                // empty without stopping the rest.
                if (aTag.getFirst(FieldKey.ARTIST) == null)
                    artist = "";
                else
                    artist = aTag.getFirst(FieldKey.ARTIST);
            } catch(Exception e){
                e.printStackTrace();
            }


            try{
                if (aTag.getFirst(FieldKey.ALBUM) == null)
                    album = "";
                else
                    album = aTag.getFirst(FieldKey.ALBUM);
            } catch(Exception e){
                e.printStackTrace();
            }


            try{
                if (aTag.getFirst(FieldKey.TITLE) == null)
                    songTitle = "";
                else
                    songTitle = aTag.getFirst(FieldKey.TITLE);
            } catch(Exception e){
                e.printStackTrace();
            }

            String albumArtist="";
            try{
                albumArtist = aTag.getFirst(FieldKey.ALBUM_ARTIST);

            } catch(Exception e){
                e.printStackTrace();
            }

            String genre = "";
            try{
                genre = aTag.getFirst(FieldKey.GENRE);

            } catch(Exception e){
                e.printStackTrace();
            }

            String year = "";
            try{
                year = aTag.getFirst(FieldKey.YEAR);

            } catch(Exception e){
                e.printStackTrace();
            }

            String Comment = "";

            try{
                Comment = aTag.getFirst(FieldKey.COMMENT);

            } catch(Exception e){
                e.printStackTrace();
            }


            String trackNum = "";
            try{
                // Only up to three plain digits survive. For example, "7" and "" stay, while
                // "07/12" or "1234" become "0".
                trackNum = aTag.getFirst(FieldKey.TRACK);
                if(trackNum == null) trackNum = "0";
                else if(!trackNum.matches("[0-9]{0,3}")) trackNum = "0";

            } catch(Exception e){
                e.printStackTrace();
            }
            // The total follows the same rule as the track number: null or anything other than up
            // to three digits becomes "0".
            String trackTotal = "";
            try{
                trackTotal = aTag.getFirst(FieldKey.TRACK_TOTAL);
                if(trackTotal == null) trackTotal = "0";
                else if(!trackTotal.matches("[0-9]{0,3}")) trackTotal = "0";

            } catch(Exception e){
                e.printStackTrace();
            }


            Artwork artwork = null;
            byte [] coverPicData = null;
            try{
                artwork = aTag.getFirstArtwork();
                if(artwork != null){

                    coverPicData = artwork.getBinaryData();
                }
            } catch(Exception e){
                e.printStackTrace();
            }

            // Embedded artwork is scaled to exactly 240 by 240, falling back to the default cover
            // if it cannot be decoded.
            if (coverPicData != null) {
                bmCover = getCoverBmp(coverPicData, 240, 240, true);
                ivCover.setImageBitmap(bmCover);

            } else{
                // no embedded artwork: fall back to the media store's album art
                bmCover = getArtworkQuick(this, albumId, 320, 320);
                // When the media store has no art either, the default drawable is shown.
                if(bmCover == null)
                    bmCover = BitmapFactory.decodeResource(res, R.drawable.albumart_mp_unknown);
                else
                    Toast.makeText(this,getString(R.string.getCoverFromDB), Toast.LENGTH_SHORT).show();
                ivCover.setImageBitmap(bmCover);
                // Marked as changed even though only a fallback is shown, so the next save embeds
                // it; for example, a file with no artwork but with media store art gets that art
                // written into its tag.
                isCoverUpdated = true;
            }
            etArtist = (EditText) findViewById(R.id.et_artist);
            etAlbum = (EditText) findViewById(R.id.et_album);
            etSongTitle = (EditText) findViewById(R.id.et_song_title);
            etAlbumArtist = (EditText) findViewById(R.id.et_albumartist);
            etGenre = (EditText) findViewById(R.id.et_genre);
            etYear = (EditText) findViewById(R.id.et_year);
            etComment = (EditText) findViewById(R.id.et_comment);
            etTrackNum = (EditText) findViewById(R.id.et_tracknum);
            etTrackTotal = (EditText) findViewById(R.id.et_tracktotal);

            // Kept for saveData's album-change test.
            OrigArtist = artist;
            OrigAlbum = album;

            etArtist.setText(artist);
            etAlbum.setText(album);
            etSongTitle.setText(songTitle);
            etAlbumArtist.setText(albumArtist);
            etGenre.setText(genre);
            etYear.setText(year);
            etComment.setText(Comment);
            etTrackNum.setText(trackNum);
            etTrackTotal.setText(trackTotal);
            // Album sync starts unchecked each time a file is opened.
            CheckBox syncAlbum = (CheckBox)findViewById(R.id.CheckBox_syncAlbum);
            syncAlbum.setChecked(false);

            // Buttons are wired only after the fields are bound, because their listeners read
            // those fields.
            initButtons();
        } catch(Exception e){
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.notmp3), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Rebuilds the form from values saved before setContentView replaced the views; the file is
     * not read again and the cover comes from bmCover.
     */
    private void reloadLayout(String songTitle, String artist, String album,String albumArtist,
                              String genre,String year, String comment,String trackNum,
                              String trackTotal,boolean isSyncAlbum){
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        ivCover.setFocusable(true);
        ivCover.setFocusableInTouchMode(true);
        ivCover.requestFocus();
        ivCover.requestFocusFromTouch();

        TextView tvFileName = (TextView) findViewById(R.id.mp3_filename);
        tvFileName.setText(filename);

        res = mContext.getResources();

        try{
            // If bmCover is null the image view keeps whatever the layout defines.
            if (bmCover != null) ivCover.setImageBitmap(bmCover);

            etArtist = (EditText) findViewById(R.id.et_artist);
            etAlbum = (EditText) findViewById(R.id.et_album);
            etSongTitle = (EditText) findViewById(R.id.et_song_title);
            etAlbumArtist = (EditText) findViewById(R.id.et_albumartist);
            etGenre = (EditText) findViewById(R.id.et_genre);
            etYear = (EditText) findViewById(R.id.et_year);
            etComment = (EditText) findViewById(R.id.et_comment);
            etTrackNum = (EditText) findViewById(R.id.et_tracknum);
            etTrackTotal = (EditText) findViewById(R.id.et_tracktotal);

            etArtist.setText(artist);
            etAlbum.setText(album);
            etSongTitle.setText(songTitle);
            etAlbumArtist.setText(albumArtist);
            etGenre.setText(genre);
            etYear.setText(year);
            etComment.setText(comment);
            etTrackNum.setText(trackNum);
            etTrackTotal.setText(trackTotal);
            CheckBox syncAlbum = (CheckBox)findViewById(R.id.CheckBox_syncAlbum);
            syncAlbum.setChecked(isSyncAlbum);

            initButtons();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the on-screen keyboard hidden when the editor opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.mp3_editor);
        mContext = this;

        if (filename == null) {
            Bundle bundle = getIntent().getExtras();
            // The caller must pass "filename" in the intent extras; the ids read 0 when absent.
            filename = bundle.getString("filename");
            albumId = bundle.getInt("albumid");
            audioId = bundle.getInt("audioId");
        }

        if (filename == null) {
            Toast.makeText(this, "Opps, error! Please try this file again or report a bug!",
                    Toast.LENGTH_LONG).show();
        }

        // When no file name arrived, the read fails inside initLayout, which then toasts and
        // finishes.
        initLayout();
        // The ad banner appears only while no promotion code is validated.
        if(!Utils.isPromotionCodeValidated(this)){
            showAD();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Dropping the reference makes the tasks' onPostExecute skip or quietly fail the dismiss.
        m_ProgressDialog = null;
    }

    /**
     * Decodes an album's art from the media store, scaled to w-1 by h; returns null when there is
     * no art file or decoding fails.
     */
    @SuppressWarnings("unused")
    private static Bitmap getArtworkQuick(Context context, int album_id, int w, int h) {
        // the target width is one pixel less than requested
        w -= 1;

        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
        if (uri != null) {
            ParcelFileDescriptor fd = null;
            try {
                fd = res.openFileDescriptor(uri, "r");
                int sampleSize = 1;

                //Compute the closest power-of-two scale factor
                //and pass that to sBitmapOptionsCache.inSampleSize, which will
                //result in faster decoding and better quality
                sBitmapOptionsCache.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(
                        fd.getFileDescriptor(), null, sBitmapOptionsCache);
                // Doubles the sample size while both halved sides stay above the target. For a
                // 1000 by 1000 image and a 319 by 320 target: 500 passes, sample size 2, then 250
                // fails, so a 500 by 500 bitmap is decoded and then scaled.
                int nextWidth = sBitmapOptionsCache.outWidth >> 1;
                int nextHeight = sBitmapOptionsCache.outHeight >> 1;
                while (nextWidth>w && nextHeight>h) {
                    sampleSize <<= 1;
                    nextWidth >>= 1;
                    nextHeight >>= 1;
                }

                sBitmapOptionsCache.inSampleSize = sampleSize;
                sBitmapOptionsCache.inJustDecodeBounds = false;
                Bitmap b = BitmapFactory.decodeFileDescriptor(
                        fd.getFileDescriptor(), null, sBitmapOptionsCache);

                if (b != null) {
                    // finally rescale to exactly the size we need
                    if (sBitmapOptionsCache.outWidth != w || sBitmapOptionsCache.outHeight != h) {
                        Bitmap tmp = Bitmap.createScaledBitmap(b, w, h, true);
                        // Bitmap.createScaledBitmap() can return the same bitmap
                        if (tmp != b) b.recycle();
                        b = tmp;
                    }
                }

                // With an unreadable image b is null and null is returned; a missing file also
                // returns null through the path below.
                return b;
            } catch (FileNotFoundException e) {
            } finally {
                try {
                    if (fd != null)
                        fd.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Asks the media scanner to rescan one file; with needRescan, once the scan completes, it also
     * stores bmCover as the album art of the album the file now belongs to.
     */
    private void scanMediaFile(Context ctx, final String path, final String mimeType,final boolean needRescan) {

        msc = new MediaScannerConnection(ctx, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                // Scanning can only start once the connection is up, so it is issued from this
                // callback rather than right after connect.
                msc.scanFile(path, mimeType);
            }

            public void onScanCompleted(String path, Uri uri) {
                msc.disconnect();
                // Without a rescan request nothing more is done after disconnecting.
                if(!needRescan) return;
                // store the cover as album art for the album the rescanned file now belongs to
                String [] mCursorCols = new String [] {"_id", MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.ALBUM_ID };
                // The scan result URI points at the file's audio row; column 2 of the projection
                // is its album id, which may differ from albumId after the album name changed.
                Cursor c = query(Mp3Editor.this,uri, mCursorCols,null,null,null);
                if(c!= null){
                    c.moveToFirst();
                    int id = c.getInt(2);
                    c.close();
                    // Each art file is named by the current time in milliseconds under the
                    // albumthumbs folder of external storage.
                    String file = Environment.getExternalStorageDirectory()
                            + "/albumthumbs/"
                            + String.valueOf(System.currentTimeMillis());
                    if (!Utils.ensureFileExists(file))
                        return;

                    OutputStream outstream = null;
                    try {

                        outstream = new FileOutputStream(file);
                        // Bitmaps with no known config are copied to RGB_565 before compressing.
                        if(bmCover.getConfig() == null) bmCover = bmCover.copy(Bitmap.Config.RGB_565, false);
                        boolean success = bmCover.compress(Bitmap.CompressFormat.JPEG, 100,
                                outstream);
                        outstream.close();
                        if (success) {
                            // A failed compress or a failed insert deletes the written file, so no
                            // orphan art file is left behind.
                            ContentValues values = new ContentValues();
                            values.put("album_id", id);
                            values.put("_data", file);
                            ContentResolver Resolver = mContext.getContentResolver();
                            Uri arturi = ContentUris.withAppendedId(sArtworkUri, id);
                            // Deletes the album's old art row first so the insert becomes the only
                            // art for that album.
                            Resolver.delete(arturi, null, null);
                            if (Resolver
                                    .insert(sArtworkUri, values) == null) {
                                success = false;
                            }
                        }
                        if (!success)
                            (new File(file)).delete();

                    } catch (FileNotFoundException ex) {
                        Log.e(TAG, "error creating file", ex);
                    } catch (IOException ex) {
                        Log.e(TAG, "error creating file", ex);
                    } catch(Exception e){
                        e.printStackTrace();
                    } finally {
                        try {
                            if (outstream != null)
                                outstream.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }

                    }
                }
            }
        });
        msc.connect();
    }


    /**
     * Decodes cover bytes to exactly maxWidth by maxHeight; with useDefault, a failed decode gives
     * the default cover instead of null.
     */
    @SuppressWarnings("unused")
    private static Bitmap getCoverBmp(byte[] buffer, int maxWidth,
                                      int maxHeight, boolean useDefault) {
        Bitmap bmp = getBitmapFromByteArray(buffer, maxWidth, maxHeight);
        if (useDefault && bmp == null)
            bmp = BitmapFactory.decodeResource(res, R.drawable.albumart_mp_unknown);
        return bmp;
    }

    /**
     * Returns a bitmap of exactly maxWidth by maxHeight, ignoring the source aspect ratio, or null
     * when the bytes cannot be decoded or memory runs out.
     */
    public static Bitmap getBitmapFromByteArray(byte[] buffer, int maxWidth,int maxHeight) {
        Bitmap bm = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the size, so bm stays null here.
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 1;
            bm = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opts);
            // A source that already has the exact size is decoded once with no scaling.
            if (opts.outWidth != maxWidth || opts.outHeight != maxHeight) {
                opts.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opts);
                if(bm != null){
                    // A 600 by 400 image with 240 by 240 limits comes out as 240 by 240.
                    Bitmap tmp = Bitmap.createScaledBitmap(bm, maxWidth, maxHeight, true);
                    if (tmp != bm) bm.recycle();
                    bm = tmp;
                }
            } else {
                opts.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opts);
            }
        } catch (Exception ex) {
        } catch (OutOfMemoryError ex) {
            // Running out of memory returns whatever bm held, which is null if the failure was in
            // a decode step.
            System.gc();
        }
        return bm;
    }

    /**
     * Takes covers coming back from the image list screen or the system picture chooser, and marks
     * the cover as changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DOWNLOAD_TASK :{
                switch (resultCode) {
                    case RESULT_OK:
                        // The image list screen returns the local path of the chosen cached image
                        // under "path".
                        String coverPath = data.getStringExtra("path");
                        bmCover = BitmapFactory.decodeFile(coverPath);
                        ImageView ivCover = (ImageView) findViewById(R.id.iv_cover);
                        ivCover.setImageBitmap(bmCover);
                        isCoverUpdated = true;
                        break;
                    default: break;
                }
                break;
            }
            case PICK_IMG : {
                int w = 320;
                int h = 320;
                // A cancelled pick has no data, so nothing changes.
                if (data != null && data.getData() != null) {
                    Uri _uri = data.getData();
                    if (_uri != null) {
                        // Resolves the content URI to a file path through the images DATA column,
                        // then decodes that file.
                        Cursor cursor = getContentResolver().query(_uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            String coverPath = cursor.getString(0);

                            int sampleSize = 1;

                            sBitmapOptionsCache.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(coverPath, sBitmapOptionsCache);

                            // Same power-of-two sampling as getArtworkQuick, here against 320 by
                            // 320; an 800 by 800 image halves to 400, passes, gets sample size 2,
                            // then 200 fails.
                            int nextWidth = sBitmapOptionsCache.outWidth >> 1;
                            int nextHeight = sBitmapOptionsCache.outHeight >> 1;
                            while (nextWidth>w && nextHeight>h) {
                                sampleSize <<= 1;
                                nextWidth >>= 1;
                                nextHeight >>= 1;
                            }

                            sBitmapOptionsCache.inSampleSize = sampleSize;
                            sBitmapOptionsCache.inJustDecodeBounds = false;
                            bmCover = BitmapFactory.decodeFile(coverPath, sBitmapOptionsCache);

                            if (bmCover != null) {
                                // finally rescale to exactly the size we need
                                if (sBitmapOptionsCache.outWidth != w || sBitmapOptionsCache.outHeight != h) {
                                    Bitmap tmp = Bitmap.createScaledBitmap(bmCover, w, h, true);
                                    // Bitmap.createScaledBitmap() can return the same bitmap
                                    if (tmp != bmCover) bmCover.recycle();
                                    bmCover = tmp;
                                }

                                ImageView ivCover = (ImageView) findViewById(R.id.iv_cover);
                                ivCover.setImageBitmap(bmCover);
                                isCoverUpdated = true;

                            }
                            cursor.close();

                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Writes the form back into the file and returns a result code for SaveTask: 0 success, 1
     * empty album, 2 a field or artwork could not be set, 4 the file could not be written; a later
     * problem overwrites an earlier code.
     */
    private int saveData(){

        int res = 0;
        boolean isAlbumSync = false;
        CheckBox syncAlbum = (CheckBox)findViewById(R.id.CheckBox_syncAlbum);
        if(syncAlbum.isChecked())
            isAlbumSync = true;

        String artist = etArtist.getText().toString();
        String album = etAlbum.getText().toString();
        String songTitle = etSongTitle.getText().toString();
        String albumArtist = etAlbumArtist.getText().toString();
        String genre = etGenre.getText().toString();
        String year = etYear.getText().toString();
        String comment = etComment.getText().toString();
        String trackNum = etTrackNum.getText().toString();
        String trackTotal = etTrackTotal.getText().toString();

        // An empty album still saves; the code only makes the result dialog show a warning.
        if(album.equals("")) res = 1;

        boolean isAlbumChange = false;
        // A change in either artist or album counts as moving the file to another album; for
        // example, editing only the artist sets it.
        if(!((album.equals(OrigAlbum)) && (artist.equals(OrigArtist))))
            isAlbumChange = true;


        try {
            aTag.setField(FieldKey.ARTIST, artist);
            aTag.setField(FieldKey.ALBUM, album);
            aTag.setField(FieldKey.TITLE, songTitle);
            aTag.setField(FieldKey.ALBUM_ARTIST, albumArtist);
            aTag.setField(FieldKey.GENRE, genre);
            aTag.setField(FieldKey.YEAR, year);
            aTag.setField(FieldKey.COMMENT, comment);
            // Empty track fields are left as they are in the tag rather than set to empty.
            if((!trackNum.equals(""))) aTag.setField(FieldKey.TRACK,trackNum);
            if((!trackTotal.equals(""))) aTag.setField(FieldKey.TRACK_TOTAL,trackTotal);
        } catch (KeyNotFoundException e1) {
            e1.printStackTrace();
            res = 2;
        } catch (FieldDataInvalidException e1) {
            e1.printStackTrace();
            res = 2;
        } catch(Exception e){
            e.printStackTrace();
            res = 2;
        }

        // Artwork is touched only when the cover changed or album sync is checked.
        if((isCoverUpdated) || (isAlbumSync))
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (bmCover != null) {

                if(isCoverUpdated){

                    // The cover is embedded as full-quality JPEG whatever its source format was.
                    bmCover.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
                    Artwork aw = new AndroidArtwork();
                    aw.setBinaryData(buffer.toByteArray());

                    // remove the original picture first so the new one is shown
                    try {
                        aTag.deleteArtworkField();
                        aTag.addField(aw);
                    } catch (FieldDataInvalidException e) {
                        e.printStackTrace();
                    } catch(UnsupportedOperationException e1){
                        res = 2;
                    } catch(Exception e){
                        res = 2;
                    }

                }

                // Album art in the media store is replaced here only when the file stays in the
                // same album; if the album changed, scanMediaFile does it later with the new album
                // id.
                if(!isAlbumChange && isAlbumSync){
                    String file = Environment.getExternalStorageDirectory()
                            + "/albumthumbs/"
                            + String.valueOf(System.currentTimeMillis());
                    if (Utils.ensureFileExists(file)) {

                        OutputStream outstream = null;
                        try {

                            outstream = new FileOutputStream(file);
                            // Here a bitmap with no known config is copied to ARGB_8888 before
                            // compressing.
                            if(bmCover.getConfig() == null) bmCover = bmCover.copy(Bitmap.Config.ARGB_8888, false);
                            boolean success = bmCover.compress(Bitmap.CompressFormat.JPEG, 100,
                                    outstream);
                            outstream.close();
                            if (success) {
                                ContentValues values = new ContentValues();
                                values.put("album_id", albumId);
                                values.put("_data", file);
                                ContentResolver Resolver = mContext.getContentResolver();
                                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
                                // Removes the album's old art row before inserting the new one, as
                                // in scanMediaFile.
                                Resolver.delete(uri, null, null);
                                if (Resolver
                                        .insert(sArtworkUri, values) == null) {
                                    success = false;
                                }
                            }
                            if (!success)
                                (new File(file)).delete();

                        } catch (FileNotFoundException ex) {
                            Log.e(TAG, "error creating file", ex);
                        } catch (IOException ex) {
                            Log.e(TAG, "error creating file", ex);
                        } catch(Exception e){

                        } finally {
                            try {
                                if (outstream != null)
                                    outstream.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                }

            }
            else {
                // A null cover means the user cleared it, so the embedded artwork is deleted.
                try {
                    aTag.deleteArtworkField();

                    // With sync on and the album unchanged, the album's media store art is removed
                    // as well.
                    if(!isAlbumChange && isAlbumSync){
                        try{
                            ContentResolver Resolver = mContext.getContentResolver();
                            Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
                            Resolver.delete(uri, null, null);
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                } catch (UnsupportedOperationException e1) {
                    // 不支援圖片刪除，還是要存檔繼續
                    e1.printStackTrace();
                }
            }
            // Art caches for this song and its album are dropped so other screens reload the new
            // cover.
            Utils.removeArtCache(audioId);
            Utils.sAlbumListCache.remove(Integer.valueOf(albumId));
        }

        af.setTag(aTag);

        try {
            // Nothing is written to the file until this commit; the fields and artwork above only
            // change the in-memory tag.
            af.commit();
        } catch (CannotWriteException e) {
            e.printStackTrace();
            res = 4;
        }
        // The scanner always rescans the file; the album art step after the scan runs only when
        // the album changed and sync is on.
        boolean rescan = isAlbumChange & isAlbumSync;
        scanMediaFile(this, filename, "audio/*",rescan);

        return res;
    }


    /**
     * Looks up title and artist with the web search service and returns {album, artist, big cover
     * URL} from the first match, or null on any failure.
     */
    private String [] getHunterData(String[] param){
        String title = param[0];
        String artist = param[1];
        String album = param[2];
        HttpClient hc = new DefaultHttpClient();
        HttpGet get = null;

        try {
            String url = "http://api.coverhunt.example/cover_hunt.php?keyword="
                    + URLEncoder.encode(title + " " + artist,"UTF-8");
            get = new HttpGet(url);
            Log.d(TAG,url);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        hc.getParams().setParameter("http.socket.timeout",new Integer(30000));
        try {
            HttpResponse resp = hc.execute(get);
            InputStream is = resp.getEntity().getContent();
            BufferedReader mReader = new BufferedReader(new InputStreamReader(is));
            // Only the first line of the response is read, and it must hold the whole JSON array.
            String result = mReader.readLine();
            mReader.close();
            // A line shorter than five characters is treated as no result.
            if(result == null || result.length() < 5){
                return null;
            }
            // The parsed array is also kept in mJSONArray.
            mJSONArray = new JSONArray(result);

            JSONObject mJSON = mJSONArray.getJSONObject(0);
            String jAlbum = mJSON.getString("album");
            String jArtist = mJSON.getString("artist");
            String jUrl = mJSON.getString("cover_img_url_big");
            return (new String [] { jAlbum, jArtist, jUrl});
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // abort() and shutdown() release the connection however the try ends.
            get.abort();
            hc.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * Searches by title and artist, downloads the first match's big cover into the cache folder
     * and returns its path, or null when no match is found or the download fails.
     */
    private String fetchCoverHunter(String[] args){

        HttpClient hc = new DefaultHttpClient();
        HttpGet get = null;
        // args follows the {title, artist, album} order, so the album is not part of this keyword.
        String keyword = args[0] + " " + args[1];
        try {
            String url = "http://api.coverhunt.example/cover_hunt.php?keyword="
                    + URLEncoder.encode(keyword,"UTF-8");
            get = new HttpGet(url);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        hc.getParams().setParameter("http.socket.timeout",new Integer(30000));
        try {
            HttpResponse resp = hc.execute(get);
            InputStream is = resp.getEntity().getContent();
            BufferedReader mReader = new BufferedReader(new InputStreamReader(is));
            String result = mReader.readLine();
            mReader.close();
            if(result == null || result.length() < 5){
                return null;
            }
            JSONArray mJSONArray = new JSONArray(result);

            JSONObject mJSON = mJSONArray.getJSONObject(0);
            String jUrl = mJSON.getString("cover_img_url_big");
            // The cache file is named by the current time in milliseconds.
            String local_path = "/sdcard/iTagCache/" + String.valueOf(System.currentTimeMillis());

            if(download(jUrl, local_path) == 0){
                return local_path;
            } else return null;

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            get.abort();
            hc.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Empties the cache folder and makes sure it exists as a directory holding a .nomedia file,
     * which keeps the media scanner from indexing the cached images.
     */
    private void cleanCache(){
        File cache = new File("/sdcard/iTagCache");
        if(cache.exists() && cache.isDirectory()){
            File [] cacheFiles = cache.listFiles();
            int max = cacheFiles.length;
            // Deletes entries in order and stops at the first null entry.
            for(int i = 0; i < max;i++){
                if(cacheFiles[i] != null)
                    cacheFiles[i].delete();
                else break;
            }
            isCached = false;
        } else if(cache.exists() && cache.isFile()){
            cache.delete();
            cache.mkdir();
        } else cache.mkdir();
        try{
            File nomedia = new File("/sdcard/iTagCache/.nomedia");
            if(!nomedia.exists()) nomedia.createNewFile();
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns 0 when the transfer ended normally with at least one byte written to local_path, and
     * -1 otherwise.
     */
    private int download(String url, String local_path) {
        int ret = -1; //fail

        // Any URL not starting with "http" fails at once, before the cache folder or file is
        // touched.
        if(!url.startsWith("http")){
            return -1;
        }
        Log.d(TAG, local_path);

        // The cache folder is created here as well, because the download may come before any
        // cleanCache call.
        File cache = new File("/sdcard/iTagCache");
        if(!(cache.exists() && cache.isDirectory())){
            if(cache.exists() && cache.isFile()){
                cache.delete();
                cache.mkdir();
            } else cache.mkdir();
        }

        OutputStream out = null;
        InputStream in = null;
        long numWritten = 0;
        try {
            out = new BufferedOutputStream(new FileOutputStream(local_path));

            // Each & and # in the URL is sent as %26 and %23.
            String s = url.replace("&", "%26");
            s = s.replace("#", "%23");
            URL Url = new URL(s);
            URLConnection conn = Url.openConnection();
            conn.setRequestProperty("User-agent","User-Agent=Mozilla/5.0 (Windows NT 6.1; WOW64; rv:2.0.1) Gecko/20100101 Firefox/4.0.1");
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);

            in = conn.getInputStream();

            byte[] buffer = new byte[1024];
            int numRead;
            // Copies in 1024-byte blocks and counts the bytes, which decides the return value
            // below.
            while ((numRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, numRead);
                numWritten += numRead;
            }
        } catch (Exception exception) {
            // An error partway through counts as failure even if some bytes were written.
            numWritten = 0;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception exception) {
            }
        }
        if(numWritten == 0) ret = -1;
        else ret = 0;
        return ret;
    }

    /**
     * Clears the cache, then downloads at most the first eight image URLs found for str and
     * returns the local paths that downloaded.
     */
    private ArrayList <String> getImageToCache(String str) {

        cleanCache();
        ArrayList <String> picPath = new ArrayList <String> ();
        ArrayList <String> picURLs = CoverFetcher.getImageURLList(str);
        int max = picURLs.size();
        // At most eight images are downloaded per search.
        if(max > 8) max = 8;
        for (int i = 0;i<max;i++) {
            String img = picURLs.get(i);
            String local_path = "/sdcard/iTagCache/" + String.valueOf(System.currentTimeMillis());
            int v = download(img, local_path);
            // A failed URL is removed and i and max step back, so the next URL, now at index i, is
            // tried and the limit still counts the remaining list; with URLs A, B, C and B
            // failing, the paths come out for A then C.
            if(v < 0){
                picURLs.remove(i);
                i--;
                max--;
            } else
                picPath.add(i, local_path);

        }

        return picPath;
    }

    /**
     * Queries the album art web service; instead of returning a value, its SAX handler downloads
     * the cover and sets tuneWikiImgPath.
     */
    private void getTuneWikiImage(String [] param){
        String title = param[0];
        String artist = param[1];
        String album = param[2];

        HttpClient hc = new DefaultHttpClient();
        HttpGet get = null;
        try {
            // The host comes from the tunewiki.host system property when set.
            String url = "http://" + System.getProperty("tunewiki.host", "203.0.113.2") + "/tunewiki/services/getAlbumArt?artist=" + URLEncoder.encode(artist,"UTF-8") + "&title=" + URLEncoder.encode(title,"UTF-8") + "&album=" + URLEncoder.encode(album,"UTF-8");
            get = new HttpGet(url);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        hc.getParams().setParameter("http.socket.timeout",new Integer(60000));
        try {
            HttpResponse resp = hc.execute(get);
            InputStream is = resp.getEntity().getContent();
            InputSource source = new InputSource();
            source.setByteStream(is);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // External entities are turned off before parsing, so the response cannot pull in
            // other documents.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(new TuneWikiSaxHandler());
            xr.parse(source);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } finally {
            get.abort();
            hc.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns null instead of throwing when there is no resolver or the provider does not support
     * queries.
     */
    private static Cursor query(Context context, Uri uri, String[] projection,
                                String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try{
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver == null ? null : resolver.query(uri, projection,selection, selectionArgs, sortOrder);
        } catch(UnsupportedOperationException e){
        }
        return cursor;
    }

    /**
     * Collects the text of each mediumImageUrl element and downloads it when the element closes.
     */
    public class TuneWikiSaxHandler extends DefaultHandler {

        private boolean mediumImageUrl = false;
        private StringBuilder url = new StringBuilder();

        @Override
        public void startDocument() throws SAXException {
        }

        @Override
        public void endDocument() throws SAXException {

        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts)	throws SAXException {

            // Starting a new element clears any earlier URL so pieces of two URLs never mix.
            if (localName.equals("mediumImageUrl")) {
                mediumImageUrl = true;
                url.setLength(0);
            }

        }
        public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
            // Each mediumImageUrl element triggers its own download; if several succeed, the last
            // one sets tuneWikiImgPath.
            if (localName.equals("mediumImageUrl")) {
                mediumImageUrl = false;
                String local_path = "/sdcard/iTagCache/" + String.valueOf(System.currentTimeMillis());
                if(download(url.toString(),local_path) == 0) tuneWikiImgPath = local_path;
            }

        }
        /**
         * The parser may hand one URL over in several pieces; endElement downloads the whole of
         * it on the parser's thread, so the download stays off the UI thread.
         */
        public void characters(char[] ch, int start, int length){
            if(mediumImageUrl){
                url.append(ch, start, length);
            }
        }
    }
    /**
     * Reads every field and the sync box before setContentView, because the new views start from
     * the layout's defaults.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        String artist = etArtist.getText().toString();
        String album = etAlbum.getText().toString();
        String songTitle = etSongTitle.getText().toString();
        String albumArtist = etAlbumArtist.getText().toString();
        String genre = etGenre.getText().toString();
        String year = etYear.getText().toString();
        String comment = etComment.getText().toString();
        String trackNum = etTrackNum.getText().toString();
        String trackTotal = etTrackTotal.getText().toString();
        CheckBox syncAlbum = (CheckBox)findViewById(R.id.CheckBox_syncAlbum);
        boolean isAlbumSync = syncAlbum.isChecked();
        super.onConfigurationChanged(newConfig);
        // Loads the layout again so it fits the new configuration, then refills it through
        // reloadLayout.
        setContentView(R.layout.mp3_editor);
        reloadLayout(songTitle, artist, album, albumArtist, genre, year, comment, trackNum, trackTotal, isAlbumSync);
        if(!Utils.isPromotionCodeValidated(this)){
            showAD();
        }
    }
    /**
     * Runs the image search off the UI thread, then opens the image list screen with the cached
     * paths.
     */
    private class DownloadImageTask extends AsyncTask<String, Integer, ArrayList <String> > {

        @Override
        protected ArrayList <String>  doInBackground(String... str) {
            return getImageToCache(str[0]);

        }
        @Override
        protected void onPostExecute(ArrayList <String>  picPath) {
            if(m_ProgressDialog != null)
                m_ProgressDialog.dismiss();
            // With no image downloaded, only a no-result toast is shown.
            if(picPath.size() == 0) {
                Toast.makeText(Mp3Editor.this,getString(R.string.searchnoresult), Toast.LENGTH_LONG).show();
            } else {
                isCached = true;
                Intent intent = new Intent();
                intent.setClass(Mp3Editor.this,PictureSearch.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("imageURLs", picPath);
                intent.putExtras(bundle);
                startActivityForResult(intent, DOWNLOAD_TASK);
            }
        }
    }

    /**
     * Fills album and artist from the web search's first match.
     */
    private class HunterTask extends AsyncTask<String [],Integer,String[]>{

        @Override
        protected String[] doInBackground(String[]... params) {
            return getHunterData(params[0]);
        }
        @Override
        protected void onPostExecute(String [] para){
            if(para != null){
                etAlbum.setText(para[0]);
                etArtist.setText(para[1]);

                // Album artist is filled with the found artist only when it is blank.
                if(etAlbumArtist.getText().toString().trim().length() < 1)
                    etAlbumArtist.setText(para[1]);
            } else Toast.makeText(mContext,getString(R.string.nomatch), Toast.LENGTH_SHORT).show();
            try{
                m_ProgressDialog.dismiss();
            } catch(Exception e){}

        }
    }

    /**
     * Tries three cover sources in turn, stopping at the first that yields a local file path in
     * tuneWikiImgPath.
     */
    private class TuneWikiImageTask extends AsyncTask<String [],Integer,Integer>{
        @Override
        protected Integer doInBackground(String[]... params) {
            tuneWikiImgPath = null;
            // The field is cleared first so a path left from an earlier search cannot be taken as
            // this one's result.
            tuneWikiImgPath =  fetchCoverHunter(params[0]);

            // This source sets the path only through its SAX handler, hence the null check right
            // after.
            if(tuneWikiImgPath == null) getTuneWikiImage(params[0]);
            if(tuneWikiImgPath == null)
                tuneWikiImgPath = CoverFetcher.fetchAmazon(params[0]);
            return 0;
        }
        @Override
        protected void onPostExecute(Integer result){
            if(tuneWikiImgPath != null){
                // Decodes the downloaded file and shows it as the new cover.
                runOnUiThread(updateCover);
                Toast.makeText(mContext,getString(R.string.getluckycover), Toast.LENGTH_SHORT).show();
            } else Toast.makeText(mContext,getString(R.string.nomatch), Toast.LENGTH_SHORT).show();
            try{
                m_ProgressDialog.dismiss();
            } catch(Exception e){}
        }
    }

    /**
     * Shows the file at tuneWikiImgPath as the cover; it runs only from TuneWikiImageTask's
     * onPostExecute, after a path was found.
     */
    private Runnable updateCover = new Runnable() {
        public void run() {

            bmCover = BitmapFactory.decodeFile(tuneWikiImgPath);
            if(bmCover == null) Log.d("iTag", "bmCover is null");
            ivCover.setImageBitmap(bmCover);
            // Marked as changed even when decoding gave null, in which case the next save deletes
            // the embedded artwork.
            isCoverUpdated = true;

        }
    };

    /**
     * Runs saveData off the UI thread and shows a dialog for its result code.
     */
    private class SaveTask extends AsyncTask<String[],Integer,Integer>{
        @Override
        protected Integer doInBackground(String[]... params) {
            int temp = 0;
            try{
                // Adds two codes to saveData's own: 3 for running out of memory and 4 for any
                // other throwable.
                temp = saveData();
            } catch(OutOfMemoryError e){
                temp=3;
            } catch(Throwable e){
                temp = 4;
            }
            return temp;
        }
        @Override
        protected void onPostExecute(Integer res){
            try{
                m_ProgressDialog.dismiss();
            } catch(Exception e){}
            AlertDialog.Builder dlg = new AlertDialog.Builder(Mp3Editor.this);
            dlg.setTitle(R.string.dlg_editok_title);
            // Codes 1 to 4 show a warning title with a message per code; any other code shows the
            // success message.
            if(res==1){
                dlg.setTitle(R.string.dlg_editwarning_title);
                dlg.setMessage(R.string.dlg_editwarning_content);
            }else if(res==2){
                dlg.setTitle(R.string.dlg_editwarning_title);
                dlg.setMessage(R.string.dlg_editwarning_content_error);
            }else if(res==3){
                dlg.setTitle(R.string.dlg_editwarning_title);
                dlg.setMessage(R.string.dlg_editwarning_memory_error);
            }else if(res==4){
                dlg.setTitle(R.string.dlg_editwarning_title);
                dlg.setMessage(R.string.dlg_editwarning_unknown_error);
            }
            else{
                dlg.setTitle(R.string.dlg_editok_title);
                dlg.setMessage(R.string.dlg_editok_content);
            }
            // OK closes the editor whatever the result was.
            dlg.setPositiveButton(R.string.str_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish();
                        }
                    });
            dlg.show();
        }
    }

    /**
     * Drawable that draws its bitmap unscaled at the top-left corner, always reports itself opaque
     * and ignores alpha and color filters.
     */
    private static class FastBitmapDrawable extends Drawable {
        private Bitmap mBitmap;

        public FastBitmapDrawable(Bitmap b) {
            mBitmap = b;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawBitmap(mBitmap, 0.0f, 0.0f, null);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

        @Override
        public void setAlpha(int alpha) {
            // no-op
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            // no-op
        }
    }

    /**
     * Adds an ad banner only when the layout has the ad container.
     */
    private void showAD(){
        mAdLayout = (LinearLayout) findViewById(R.id.LinearLayoutAd);
        if(mAdLayout != null){
            AdView mAdView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
            mAdLayout.setVisibility(View.VISIBLE);
            mAdLayout.addView(mAdView);
            mAdView.setAdListener(new AdListener()
            {
                public void onDismissScreen(Ad arg0)
                {
                }

                public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1)
                {
                    Log.d("AD", "fail");
                }

                public void onLeaveApplication(Ad arg0)
                {
                }

                public void onPresentScreen(Ad arg0)
                {
                }

                public void onReceiveAd(Ad arg0)
                {
                    Log.d("AD", "receive");
                }
            });



            // Loading starts after the listener is set, so the receive and fail callbacks log the
            // outcome.
            mAdView.loadAd(new AdRequest());
            Log.d("AD", "AD begin to load");
        }
    }
}
