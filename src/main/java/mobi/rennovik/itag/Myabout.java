/*
 * A dialog that adds nothing to AlertDialog, since its constructor and onCreate only call the base
 * class.
 */
package mobi.rennovik.itag;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

public class Myabout extends AlertDialog{

	public Myabout(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
}
