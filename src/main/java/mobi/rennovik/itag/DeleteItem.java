/*
 * Confirms and performs the deletion of one audio track. It reads the track's path, media id and
 * title from the starting intent and asks "Delete <title> from SD card?". On confirmation it
 * removes the MediaStore row and the file. It then finishes with a result code for the caller: 1
 * when the file was deleted, 0 when it was not, -1 on an exception, and 4 on cancel.
 */
package mobi.rennovik.itag;

import android.app.Activity;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

public class DeleteItem extends Activity {

	public static final boolean DBG = false;

	public TextView prompt;
	private long id;
	private String path;
	private String title;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deleteitem);
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		prompt = (TextView) findViewById(R.id.prompt);

		Button btnDelete = (Button) findViewById(R.id.delete);
		btnDelete.setOnClickListener(mButtonClicked);
		Button btnCancel = (Button) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DeleteItem.this.setReturn(4);
			}
		});

		path = getIntent().getStringExtra("path");
		id = getIntent().getIntExtra("id", -1);
		title = getIntent().getStringExtra("title");
		prompt.setText("Delete " + title + " from SD card?");

	}

	private View.OnClickListener mButtonClicked = new View.OnClickListener() {
		public void onClick(View v) {
			int isDeleted = DeleteSong(id, path);
			DeleteItem.this.setReturn(isDeleted);
		}
	};

	public int DeleteSong(long id, String path){
		int i;
		String where = MediaStore.Audio.Media._ID + "=" + id;
		File f = new File(path);
		try {
			// The MediaStore row goes first, so if f.delete() then fails, the row is already gone
			// and the result is 0.
			getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, null);
			boolean isDeleted = f.delete();
			if (isDeleted) {
				i = 1;
			} else {
				f.deleteOnExit();
				i = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			i = -1;
		}
		return i;
	}

	private void setReturn(int i){
		setResult(i);
		finish();
	}
}
