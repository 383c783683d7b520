/*
 * Exports the app's SQLite database file and its shared-preferences XML into a directory the user
 * chooses. The directory comes from a text box or from the `FileDialog` picker, which returns
 * under request code 10016. It is kept across recreation under `PATH`, with external storage as
 * the fallback. Each file is copied byte for byte with file channels.
 */
package com.ixlara.ecat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecatmanager.R;
import com.ixlara.fileexp.FileDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import unnamed.AppDialogs;
import unnamed.IntentUtils;
import unnamed.NavigationHelper;
import unnamed.PrefsHelper;

public class DbManagementActivity extends BaseAppCompatActivity {
	public static class Views {
		public View optimizeButton, selectPathButton, exportButton;
		public TextView pathText;
	}
	
	public Views views = new Views();
	public String path = null;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled picker leaves the current path and text unchanged.
		if(requestCode == 10016 && resultCode  == RESULT_OK) {
			path  = data.getStringExtra("RESULT_PATH");
			views.pathText.setText(path);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(AppDialogs.getAppTheme());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_management);
		setSupportActionBar(((Toolbar)findViewById(R.id.toolbar)));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setTitle(R.string.db_management);

		views.optimizeButton = findViewById(R.id.optimize_button);
		
		views.pathText = (EditText) findViewById(R.id.txt_path);
		views.selectPathButton = findViewById(R.id.select_path_button);
		views.exportButton = findViewById(R.id.export_button);
		
		Intent intent = getIntent();
		Bundle extras = intent != null ? getIntent().getExtras() : null;

		// The saved state wins over the intent extra. An empty result falls back to the external
		// storage root, so export always has a directory.
		path = savedInstanceState == null ? null : savedInstanceState.getString("PATH");
		if(path == null)
			path = extras != null ? extras.getString("PATH") : null;
		
		if(TextUtils.isEmpty(path))
			path = Environment.getExternalStorageDirectory().getPath();
		
		views.pathText.setText(path);
		
		views.selectPathButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks up any path typed by hand, so the picker starts there. Export reads only
				// this field, not the text box.
				path = views.pathText.getText().toString();
				
				Intent intent = new Intent(getBaseContext(), FileDialog.class);
        intent.putExtra("START_PATH", path);

        intent.putExtra("CAN_SELECT_DIR", true);
        intent.putExtra("CAN_SELECT_FILE", false);
        intent.putExtra("SELECTION_MODE", 1);
        startActivityForResult(intent, 10016);				
			}
		});
		
		views.exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The relative `/data/<package>/...` paths are resolved under the data
					// directory by `copyDatabaseFile`. The preferences file is exported only if
					// the database copy succeeded; any failure shows the exception text in a
					// toast.
					String inFileName = "/data/" + IntentUtils.getPackageName()  + "/databases/data.db";
					String outFileName = path + "/data.db";
					copyDatabaseFile(DbManagementActivity.this, inFileName, outFileName);		
	        Toast.makeText(getBaseContext(), outFileName, Toast.LENGTH_LONG).show();
	        
	        inFileName = "/data/" + IntentUtils.getPackageName()  + "/shared_prefs/" + PrefsHelper.getPrefsName() + ".xml";
					outFileName = path + "/" + PrefsHelper.getPrefsName() + ".xml";
					copyDatabaseFile(DbManagementActivity.this, inFileName, outFileName);		
	        Toast.makeText(getBaseContext(), outFileName, Toast.LENGTH_LONG).show();
				}
				catch(Exception ex) {
					Toast.makeText(getBaseContext(), ex.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Both the toolbar back item and Up leave through `finishUnlessMain`, and the event still
		// goes to the base class.
		case R.id.action_bar_back:
			NavigationHelper.finishUnlessMain(this);
			break;
		case android.R.id.home:
			NavigationHelper.finishUnlessMain(this);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("PATH", path);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * `fromPath` is joined to `Environment.getDataDirectory()`, so `/data/pkg/databases/data.db`
	 * becomes `/data/data/pkg/databases/data.db`. `toPath` is used as given and is overwritten if
	 * it exists.
	 */
	public static void copyDatabaseFile(DbManagementActivity activity, String fromPath, String toPath)
      throws FileNotFoundException, IOException {
    File sd = Environment.getDataDirectory();
    fromPath = new File(sd, fromPath).getAbsolutePath();
    toPath = new File(toPath).getAbsolutePath();

    File from = new File(fromPath);
    File to = new File(toPath);

    FileInputStream inStream = new FileInputStream(from);
    try {
      FileOutputStream outStream = new FileOutputStream(to);
      try {
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        // Copies `inChannel.size()` bytes from position 0. The nested finally blocks close the
        // input stream even when opening the output fails.
        outChannel.transferFrom(inChannel, 0, inChannel.size());
      } finally {
        outStream.close();
      }
    } finally {
      inStream.close();
    }
  }
}
