/*
 * Lets the user link or unlink a Skyscape account and reports the change to the calling screen.
 * The saved link flag in PrefUtils picks the wording when the screen opens, and is read again on
 * each tap to pick the direction. Linking needs a logged-in customer id. A successful change
 * writes the new state to preferences before setting the result intent, and every tap on either
 * button closes the screen.
 */
package com.telbeza.skillshub.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.util.PrefUtils;
import com.telbeza.skillshub.util.SkyscapeAccountUtils;
import com.telbeza.skillshub.util.Constants;

import java.util.HashMap;

public class SkyscapeAccountLinkActivity extends BaseActivity {

	private final static String TAG = SkyscapeAccountLinkActivity.class
			.getSimpleName();
	/**
	 * Holds the application context, so preference reads and writes do not depend on this activity
	 * instance.
	 */
	private Context mContext;
	private Button mSkyscapeActLinkNow, mSkyscapeActLinkLater;
	private TextView mSkyscapeActLinkDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skyscape_act_link);
		// Must be set before initViews, which reads the link flag through it.
		mContext = getApplicationContext();
		initViews();
		setButtonActions();
	}

	private void initViews() {
		mSkyscapeActLinkDesc = (TextView) findViewById(R.id.txt_skyscape_actlink_desc);

		mSkyscapeActLinkNow = (Button) findViewById(R.id.btn_actlink_now);
		mSkyscapeActLinkLater = (Button) findViewById(R.id.btn_actlink_later);

		// Only the description and the "now" button text change with the state; the "later" text
		// stays the same.
		if (PrefUtils.isSkyscapeAccountLinked(mContext)) {
			mSkyscapeActLinkDesc.setText(R.string.skyscape_act_unlink_desc);
			mSkyscapeActLinkNow.setText(R.string.unlink_skyscape);
		} else {
			mSkyscapeActLinkDesc.setText(R.string.skyscape_act_link_desc);
			mSkyscapeActLinkNow.setText(R.string.link_skyscape);
		}

		mSkyscapeActLinkLater.setText(R.string.actlink_later);
	}

	private void setButtonActions() {

		mSkyscapeActLinkNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/*
				 * If the user is already in linked state and wishes to set it
				 * to unlink state
				 */
				if (PrefUtils.isSkyscapeAccountLinked(mContext)) {
					// Clearing the flag before finish means the caller sees the unlinked state in
					// preferences once it gets the result.
					PrefUtils.markSkyscapeAccountLinkStatus(mContext, false);

					Intent data = new Intent();
					data.putExtra(
							SkyscapeAccountUtils.ACCOUNT_LINK_ACTION,
							SkyscapeAccountUtils.VALUE_UNLINK);
					// ACCOUNT_LINK_REQUEST_CODE plus ACCOUNT_LINK_ACTION tells the caller which way the state
					// changed. "Later" closes without setting a result.
					setResult(Constants.ACCOUNT_LINK_REQUEST_CODE, data);

				}
				/*
				 * If the user wants to enable the linking
				 */
				else {
					// Linking copies the logged-in customer id and user name into preferences so
					// they outlive this screen.
					HashMap<String, String> userInfo = SkyscapeAccountUtils
							.retrieveLoggedInUserInfo(mContext);
					String customerId = userInfo.get("customerid");
					String userName = userInfo.get("username");
					// A missing id, or the literal "anonymous", counts as no real login: nothing
					// is saved and no result is set, but the screen still closes below.
					if (customerId != null
							&& !customerId.equals("anonymous")) {
						PrefUtils.markSkyscapeAccountLinkStatus(mContext, true);
						PrefUtils.setSkyscapeCustomerId(mContext, customerId);
						PrefUtils.setSkyscapeUserName(mContext, userName);

						Intent data = new Intent();
						data.putExtra(SkyscapeAccountUtils.ACCOUNT_LINK_ACTION,
								SkyscapeAccountUtils.VALUE_LINK);
						setResult(Constants.ACCOUNT_LINK_REQUEST_CODE, data);
					}
				}
				// Runs on both branches and after a refused link, so every tap on this button ends
				// the activity.
				finish();

			}
		});

		mSkyscapeActLinkLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
