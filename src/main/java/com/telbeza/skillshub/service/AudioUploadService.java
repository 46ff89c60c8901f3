package com.telbeza.skillshub.service;

import android.app.IntentService;
import android.content.Intent;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.telbeza.skillshub.runtime.module.config.DevConfig;
import com.telbeza.skillshub.util.Constants;
import com.telbeza.skillshub.util.S3Util;

import java.io.File;

/**
 * Uploads every recording waiting in the audio store to the folder of the bucket named by
 * "audio_upload_location", each under its own file name.
 */
public class AudioUploadService extends IntentService {

	public AudioUploadService() {
		super(AudioUploadService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String uploadLocation = intent.getStringExtra(Constants.AUDIO_UPLOAD_LOCATION);
		File[] recordings = new File(DevConfig.getAudioFilesStorePath(this)).listFiles();
		if (uploadLocation == null || recordings == null) {
			return;
		}
		TransferUtility transferUtility = S3Util.getTransferUtility(this);
		for (File recording : recordings) {
			transferUtility.upload(Constants.BUCKET_NAME, uploadLocation + "/" + recording.getName(), recording);
		}
	}
}
