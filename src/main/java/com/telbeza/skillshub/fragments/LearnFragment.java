/*
 * Shows and toggles whether the current skill is learned, keeping the host activity's stored
 * status in step with the on-screen label. The host (cast to SkillLogFragmentHost in onCreate)
 * supplies the log manager and the saved status. setStatus copies that status into
 * mIsLearnedClicked on create and resume, and setLearnStatus updates the label and sends the
 * status back to the host. onPause sends the current state again. A tap toggles the state only
 * while lab or clinic proficiency is empty in the sign-off data, which is looked up by USER_ID,
 * the current module and the activity's "skill_id" extra.
 */
package com.telbeza.skillshub.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbeza.skillshub.R;
import com.telbeza.skillshub.api.module.SkillLogManager;
import com.telbeza.skillshub.api.module.models.SignOffData;
import com.telbeza.skillshub.util.PrefUtils;

public class LearnFragment extends SkillLogBaseFragment {
	/**
	 * User id used for sign off lookups
	 */
	private static int USER_ID = 0;
	private TextView mLearnedStatus;

	/**
	 * Mirrors the label: true shows "yes", false shows "not yet".
	 */
	private boolean mIsLearnedClicked = false;

	/**
	 * SkillLog Manager
	 */
	SkillLogManager mSkillLogManager;
	
	/**
	 * Activity that hosts our Skilllog fragments
	 */
	private SkillLogFragmentHost mListener;

	public static LearnFragment newInstance(int pos) {

		LearnFragment learnFragment = new LearnFragment();
		Bundle args = new Bundle();
		// Stored under the key "pos".
		args.putInt("pos", pos);
		learnFragment.setArguments(args);

		return learnFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, before onCreateView reads the log manager and status from it; the
		// activity must implement SkillLogFragmentHost.
		mListener = (SkillLogFragmentHost) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View holder = inflater.inflate(R.layout.fragment_learn, container,
				false);
		mSkillLogManager = mListener.getLogManager();
		mLearnedStatus = (TextView) holder.findViewById(R.id.learn_txt);
		ImageView learnedImg = (ImageView) holder.findViewById(R.id.learn_img);
		// setUserID runs after setStatus, but before any tap can trigger the sign-off lookup that
		// reads USER_ID.
		setStatus();
		setUserID();

		// Toggle the learned state on click unless the skill is fully signed off.
		learnedImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SignOffData signOffData = mSkillLogManager.getSignOffData(USER_ID,
						PrefUtils.getCurrentModuleId(getActivity()), getActivity().getIntent().getExtras()
								.getInt("skill_id"));

				// Toggling is locked once both proficiencies are non-empty; for example, lab "A"
				// with clinic "" still toggles, while "A" and "B" ignore the tap.
				if (signOffData.getProficiencyLab() == null ||
						signOffData.getProficiencyLab().equals("") ||
						signOffData.getProficiencyClinic() == null ||
						signOffData.getProficiencyClinic().equals("")) {
					if( !mIsLearnedClicked ){
						mIsLearnedClicked = true;
						setLearnStatus(mIsLearnedClicked);
					}
					else{
						mIsLearnedClicked = false;
						setLearnStatus(mIsLearnedClicked);
					}
				}	

			}
		});
		return holder;
	}

	private void setUserID() {
		String customerId = PrefUtils.getSkyscapeCustomerId(getActivity().getApplicationContext());
		if(!customerId.equals("anonymous")){
			USER_ID = Integer.parseInt(customerId);
		}
		else
			USER_ID = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		setStatus();
	}

	@Override
	public void onPause() {
		super.onPause();
		setLearnStatus(mIsLearnedClicked);
	}

	/**
	 * Only the value 1 means learned; any other value, including 0, shows "not yet".
	 */
	private void setStatus() {
		int learnedStatus = mListener.getLearnedStatus();
		if (learnedStatus == 1) {
			mIsLearnedClicked = true;
			setLearnStatus(mIsLearnedClicked);
		} else {
			mIsLearnedClicked = false;
			setLearnStatus(mIsLearnedClicked);
		}

	}

	/**
	 * Sends SKILL_LEARNED or SKILL_NOT_YET_LEARNED to the host on every call, including when the
	 * status is only being displayed.
	 */
	private void setLearnStatus(boolean status) {
		if (status) {
			mListener.updateSkillLearnedStatus(SkillLogManager.SKILL_LEARNED);
			mLearnedStatus
					.setText(getActivity().getResources().getString(R.string.yes));
		} else {
			mLearnedStatus
					.setText(getActivity().getResources().getString(R.string.not_yet));
			mListener.updateSkillLearnedStatus(SkillLogManager.SKILL_NOT_YET_LEARNED);
		}
	}
}
