/*
 * Builds a TransferUtility for S3 uploads whose credentials come from a Cognito identity pool,
 * with both services pointed at endpoints from ServerURLConfig. Also turns a transfer's observer
 * into the key-value row a transfer list displays.
 */
package com.telbeza.skillshub.util;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.telbeza.skillshub.runtime.module.config.ServerURLConfig;

import java.io.File;
import java.util.Map;

/**
 * Uploads to the Constants.BUCKET_NAME bucket, signed in through the Cognito pool
 * Constants.COGNITO_POOL_ID.
 */
public class S3Util {

	/**
	 * Each call builds new Cognito and S3 clients.
	 */
	public static TransferUtility getTransferUtility(Context context) {
		// Anonymous credentials suffice here because this Cognito client is what fetches the
		// credentials; it needs none to ask.
		AmazonCognitoIdentityClient cognito = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), new ClientConfiguration());
		cognito.setEndpoint(ServerURLConfig.COGNITO_API);
		// The application context is passed so the provider and the utility hold no activity; the
		// provider caches the identity it obtains.
		CognitoCachingCredentialsProvider credentials = new CognitoCachingCredentialsProvider(context.getApplicationContext(),
				null, Constants.COGNITO_POOL_ID, null, null, cognito, null);
		AmazonS3Client s3 = new AmazonS3Client(credentials);
		s3.setEndpoint(ServerURLConfig.S3_API);
		// Path-style access names the bucket in the URL path instead of as a subdomain of the
		// endpoint.
		s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
		return new TransferUtility(s3, context.getApplicationContext());
	}

	/**
	 * Fills a transfer list row: its file name, progress in percent, state and selection.
	 */
	public static void fillTransferMap(Map<String, Object> map, TransferObserver observer, boolean checked) {
		long total = observer.getBytesTotal();
		map.put("checked", checked);
		map.put("fileName", new File(observer.getAbsoluteFilePath()).getName());
		// Same whole-percent formula as the upload rows: 512 of 2048 bytes gives 25, and an
		// unknown total of 0 gives 0.
		map.put("progress", total > 0 ? (int) (observer.getBytesTransferred() * 100 / total) : 0);
		map.put("state", observer.getState());
	}
}
