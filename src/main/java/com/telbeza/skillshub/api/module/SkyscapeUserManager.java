/*
 * Holds one process-wide User behind synchronized static methods; getUser creates an empty User
 * when none is stored, so it never returns null.
 */
package com.telbeza.skillshub.api.module;

import android.content.Context;

import com.telbeza.skillshub.api.module.models.User;

public class SkyscapeUserManager {

	private static User user = null;
	
	public synchronized static User getUser(Context context) {
		if(user == null){
			user = new User();
		}
		return user;
	}
	
	public synchronized static void setUser(User pUser) {
		user = pUser;
	}
}
