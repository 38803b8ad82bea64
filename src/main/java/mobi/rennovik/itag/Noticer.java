/*
 * Shows the release notes text in a "What's New" screen with two buttons. The first stores the
 * current version code under "version" in the private "iTagConfig" preferences and closes the
 * screen. The second closes it without storing anything.
 */
package mobi.rennovik.itag;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Noticer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticer);
		setTitle("What's New");
		
		TextView notice = (TextView) findViewById(R.id.TextViewNoticer);
		
		
		notice.setText(getString(R.string.notice));
		
		Button SaveBtn = (Button) findViewById(R.id.Button01);
		Button CancelBtn = (Button) findViewById(R.id.Button02);
		
		SaveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("iTagConfig", MODE_PRIVATE);
			    SharedPreferences.Editor aEditor = settings.edit();
			    aEditor.putInt("version", Utils.getCurrentVersionCode(v.getContext()));
			    // commit writes synchronously, so the value is saved before finish runs.
			    aEditor.commit();
				Noticer.this.finish();
			}
		});
		
		CancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Noticer.this.finish();
			}
		});
	}
	
	

}
