/*
 * Shows the feedback screen: a reply list, a text box with a send button, two back controls and a
 * tip text. On Chinese-language devices the tip text also carries two tappable links. onCreate
 * wires each control to a small listener class that receives this activity. It then builds the
 * reply helper and repository, attaches a FeedbackListAdapter and calls loadReplies. Statistics
 * hooks run in onResume and onPause only while DebugFlags.statisticsEnabled is set.
 */
package com.melsavio.texteditor.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.util.DebugFlags;

public class FeedbackAvtivity extends Activity
{

	ListView replyList;

	EditText contentInput;

	private Button sendButton;

	com.a.b.a.a_2 replyRepository;

	private com.a.b.a_2 replyHelper;

	Context context;

	FeedbackListAdapter replyAdapter;

	/**
	 * Created when the instance is constructed, so it is bound to the main thread's looper.
	 */
	Handler handler = new FeedbackHandler(this);

	/**
	 * Half the current display width in pixels, for example 540 on a screen 1080 pixels wide;
	 * recomputed on every configuration change so a rotation picks up the new width.
	 */
	int halfScreenWidth;

	@Override
	protected void onCreate(Bundle saved) {
		super.onCreate(saved);

		setContentView(R.layout.feedback_activity);
		context = this;

		computeHalfWidth();

		replyList = (ListView)findViewById(R.id.fb_reply_list);

		sendButton = (Button)findViewById(R.id.fb_send_btn);
		contentInput = (EditText)findViewById(R.id.fb_send_content);
		sendButton.setOnClickListener(new FeedbackSendListener(this));

		TextView tvGoToBBS = (TextView)findViewById(R.id.tv_go_to_bbs);
		// Without LinkMovementMethod, the URLSpans appended below would render but not react to
		// taps.
		tvGoToBBS.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableStringBuilder spannableTip = new SpannableStringBuilder(getString(R.string.feedback_tips));
		spannableTip.append("\n");
		String language = getResources().getConfiguration().locale.getLanguage();
		// Only locales whose language code starts with "zh" get the forum and help-center links;
		// any other language shows just the tip string plus a trailing newline.
		if(language.startsWith("zh")||language.startsWith("ZH"))
		{
			SpannableString forumLink = new SpannableString(getString(R.string.feedback_go_to_bbs));
			// Each span covers the whole label, so tapping anywhere on it opens the URL from the
			// matching string resource.
			forumLink.setSpan(new URLSpan(getString(R.string.feedback_link_bbs)), 0, forumLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableTip.append(forumLink).append("\n");
			SpannableString helpCenterLink = new SpannableString(getString(R.string.feedback_go_to_help_center));
			helpCenterLink.setSpan(new URLSpan(getString(R.string.feedback_link_help_center)), 0, helpCenterLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableTip.append(helpCenterLink);
		}
		tvGoToBBS.setText(spannableTip);

		View back = findViewById(R.id.back);
		View backBtn = findViewById(R.id.back_right);
		back.setOnClickListener(new FeedbackCloseListener(this));
		backBtn.setOnClickListener(new FeedbackBackListener(this));

		// The adapter and the loadReplies call come after this, because loadReplies reads
		// replyRepository, which is assigned on the next line.
		replyHelper = new com.a.b.a_2(this);
		replyRepository = replyHelper.a();
		replyAdapter = new FeedbackListAdapter(this);
		replyList.setAdapter(replyAdapter);
		loadReplies();

		NotificationManager nfm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears any notification this app posted with id 1 once the screen is open.
		nfm.cancel(1);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Runs before the super call so halfScreenWidth already matches the new configuration.
		computeHalfWidth();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tracking calls in onResume and onPause use the same flag, so they stay paired.
		if(DebugFlags.statisticsEnabled)
			com.a.a.b_2.b(this);
	}

	@Override
	protected void onPause() {
		if(DebugFlags.statisticsEnabled)
			com.a.a.b_2.a(this);
		super.onPause();
	}

	private void computeHalfWidth() {
		halfScreenWidth = (int)((this.getResources().getDisplayMetrics().widthPixels)*0.5);
	}

	final void loadReplies(){
		replyRepository.a(new FeedbackDataListener(this));
	}
}
