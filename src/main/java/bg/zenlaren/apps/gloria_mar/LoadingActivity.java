/*
 * Entry screen that sets the global App references, initializes storage, data and screen metrics,
 * then asks Data.issues to update. When the update finishes, the issues are processed one at a
 * time in list order, each one's callback starting the next. After the last one, or at once when
 * there are none, MainActivity is started and this activity finishes. Data.lastUpdate is cleared
 * before processing and set again only once processing is done.
 */
package bg.zenlaren.apps.gloria_mar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import bg.zenlaren.apps.data.Data;
import bg.zenlaren.apps.data.Issue;
import bg.zenlaren.apps.data.IssueList;

import ivy.mobile.App;
import ivy.mobile.Screen;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoadingActivity extends Activity {
	
	/**
	 * This is an instance field, so each new instance starts with it false. It guards setup only
	 * within a single instance.
	 */
	protected boolean initialized = false;
	protected boolean updateRequired = false;
	
	protected Runnable showMain = new Runnable() {

		@Override
		public void run() {
			// The stamp is minute-precision local time in the pattern yyyy-MM-dd_HH:mm. It is
			// saved before the main screen starts, once there were issues to process.
			if (Data.issues != null && Data.issues.size() > 0) {
				Format formatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm");
				Date now = new Date();
				Data.lastUpdate = formatter.format(now);
				Data.save();
			}
			
			Intent intent = new Intent(App.context, MainActivity.class);
			startActivity(intent);
			finish();
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);        
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_loading);
		
		App.mainActivity = this;
		App.context = this;
		App.packageName = "bg.zenlaren.apps.gloria_mar";
		
		if (!initialized) {
			initialized = true;
			
			Data.initStorage();
			Data.init();
			
			Screen.init();
			
			Data.issues.setCallback(new IssueList.Callback() {

				@Override
				public void updateFinished() {
					if (Data.issues == null || Data.issues.size() == 0) {
						App.handler.post(showMain);
					} else {
						// The stamp is cleared and saved before processing starts, so if
						// processing stops partway the saved stamp stays empty.
						Data.lastUpdate = "";
						Data.save();
						
						processIssue(0);
					}
				}
				
			});
			Data.issues.update();
		}
	}
	
	/**
	 * Each call processes one issue, and that issue's onProcessed calls this method again with the
	 * next index. With 3 issues, indices 0, 1 and 2 are processed in turn, and index 3 ends the
	 * chain by posting showMain. An issue starts only after the previous one reports it is done.
	 */
	protected void processIssue(final int issueIndex) {
		if (issueIndex >= 0 && issueIndex < Data.issues.size()) {
			Issue issue = Data.issues.get(issueIndex);
			
			issue.callback = new Issue.Callback() {
				
				@Override
				public void onProcessed() {
					processIssue(issueIndex + 1);
				}
			
			};
			issue.process();
		} else {
			App.handler.post(showMain);
		}
	}
	
}
