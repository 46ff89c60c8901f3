/*
 * Implemented by the fragments' host to hand them the shared module API.
 */
package com.telbeza.skillshub.fragments;

import com.telbeza.skillshub.api.module.SkyscapeModuleAPI;

public interface FragmentHost {

	public SkyscapeModuleAPI getModuleManager();
	
}
