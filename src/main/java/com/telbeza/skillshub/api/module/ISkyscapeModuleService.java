package com.telbeza.skillshub.api.module;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.telbeza.skillshub.api.module.models.Group;
import com.telbeza.skillshub.api.module.models.Module;
import com.telbeza.skillshub.api.module.models.ModuleSection;
import com.telbeza.skillshub.api.module.models.Question;
import com.telbeza.skillshub.api.module.models.SkillItem;

import java.util.List;

/**
 * Skyscape module service
 * 
 */
public interface ISkyscapeModuleService extends IInterface {

	/**
	 * This method is used to get List of module from Skyscape app
	 * @param userId current logged in user id of Skyscape app
	 * @return list of modules 
	 * @throws RemoteException
	 */
	public List<Module> getModuleList(String userId) throws RemoteException;

	/**
	 * This method is used to get List of Group from Skyscape app in on module
	 * @param userId current logged in user id of Skyscape app
	 * @param moduleId 
	 * @return list of groups 
	 * @throws RemoteException
	 */
	public List<Group> getGroupList(String userId, String moduleId)
			throws RemoteException;

	/**
	 * This method is used to get List of module Section from Skyscape app in one group of particular module
	 * @param userId current logged in user id of Skyscape app
	 * @param moduleId
	 * @return list of module sections 
	 * @throws RemoteException
	 */
	public List<ModuleSection> getSectionList(String userId, String moduleId)
			throws RemoteException;
	
	/**
	 * This method is used to get List of skill Item from Skyscape app in one module section of particular module
	 * @param userId current logged in user id of Skyscape app
	 * @param moduleId
	 * @param sectionId
	 * @return list of skill items 
	 * @throws RemoteException
	 */
	public List<SkillItem> getSkillList(String userId, String moduleId,
			int sectionId) throws RemoteException;

	/**
	 * This method is used to get List of question from Skyscape app side in one skill item of particular module for review quiz mode
	 * @param userId current logged in user id of Skyscape app
	 * @param moduleId
	 * @param sectionId 
	 * @param skillId
	 * @return list of questions 
	 * @throws RemoteException
	 */
	public List<Question> getQuestionList(String userId, String moduleId,
			int sectionId, int skillId) throws RemoteException;
	
	/**
	 * This method is used to get currently downloaded module version from Skyscape app for particular module
	 * @param userId current logged in user id of Skyscape app
	 * @param moduleId
	 * @return timestamp for current version of module
	 * @throws RemoteException
	 */
	public long getMouduleTimeStamp(String userId, String moduleId)
			throws RemoteException;

	/**
	 * This method is used to check particular module is downloaded on device or not on Skyscape app side
	 * @param userId current logged in user id of Skyscape app
	 * @param moduleId
	 * @return true if download complete for particular module in Skyscape app, false otherwise
	 * @throws RemoteException
	 */
	public boolean isAllModulesInstalled(String userId, String moduleId)
			throws RemoteException;
	
	/**
	 * This method is used to get module object from Skyscape app for particular module
	 * @param moduleId
	 * @return module object for particular module
	 * @throws RemoteException
	 */
	public Module getModule(String moduleId) throws RemoteException;
	
	/**
	 * @see ISkyscapeModuleService documentation 
	 * 
	 */
	public abstract static class Stub extends Binder implements
			ISkyscapeModuleService {
		/**
		 * Both processes must use this exact token: enforceInterface rejects calls written with a
		 * different one, and queryLocalInterface looks the local object up by it.
		 */
		private static final String DESCRIPTOR = "com.telbeza.skillshub.api.module.ISkyscapeModuleService";
		/**
		 * Transaction codes form the wire contract with the other process and start at
		 * IBinder.FIRST_CALL_TRANSACTION, which is 1; renumbering one breaks callers built against
		 * the old numbering.
		 */
		static final int TRANSACTION_getModuleList = 1;
		static final int TRANSACTION_getGroupList = 2;
		static final int TRANSACTION_getSectionList = 3;
		static final int TRANSACTION_getSkillList = 4;
		static final int TRANSACTION_getQuestionList = 5;
		static final int TRANSACTION_getMouduleTimeStamp = 6;
		static final int TRANSACTION_isAllModulesInstalled = 7;
		static final int TRANSACTION_getModule = 8;

		public Stub() {
			// Registers this object under DESCRIPTOR so asInterface in the same process can return
			// it without marshalling.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the object itself when it lives in this process, and
		 * otherwise a Proxy that parcels every call across processes.
		 */
		public static ISkyscapeModuleService asInterface(IBinder obj) {
			ISkyscapeModuleService service = null;
			if (obj == null) {
				service = null;
			} else {

				IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
				if (iin != null && iin instanceof ISkyscapeModuleService) {
					service = (ISkyscapeModuleService) iin;
				} else {
					service = new ISkyscapeModuleService.Stub.Proxy(obj);
				}
			}
			return service;
		}

		public IBinder asBinder() {
			return (IBinder) this;
		}

		/**
		 * Each case checks the token and then reads arguments in exactly the order the Proxy wrote
		 * them; writeNoException goes first because the Proxy calls readException before it reads
		 * any result.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			String descriptor;
			switch (code) {

			case TRANSACTION_getModuleList: {
				data.enforceInterface(DESCRIPTOR);
				String userId = data.readString();
				List<Module> result = getModuleList(userId);
				reply.writeNoException();
				// writeTypedList writes -1 for a null list, so the Proxy's createTypedArrayList
				// gives back null rather than an empty list.
				reply.writeTypedList(result);
				return true;
			}

			case TRANSACTION_getGroupList: {
				data.enforceInterface(DESCRIPTOR);
				String userId = data.readString();
				String moduleId = data.readString();
				List<Group> result = getGroupList(userId, moduleId);
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}

			case TRANSACTION_getSectionList: {
				data.enforceInterface(DESCRIPTOR);
				String userId = data.readString();
				String moduleId = data.readString();
				List<ModuleSection> result = getSectionList(userId, moduleId);
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}

			case TRANSACTION_getSkillList: {
				data.enforceInterface(DESCRIPTOR);
				String userId = data.readString();
				String moduleId = data.readString();
				int sectionId = data.readInt();
				List<SkillItem> result = getSkillList(userId, moduleId,
						sectionId);
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}

			case TRANSACTION_getQuestionList: {
				data.enforceInterface(DESCRIPTOR);
				String userId = data.readString();
				String moduleId = data.readString();
				int sectionId = data.readInt();
				int skillId = data.readInt();
				List<Question> result = getQuestionList(userId, moduleId,
						sectionId, skillId);
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}

			case TRANSACTION_getMouduleTimeStamp: {
				data.enforceInterface(DESCRIPTOR);
				String userId = data.readString();
				String moduleId = data.readString();
				long _result = getMouduleTimeStamp(userId, moduleId);
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case TRANSACTION_isAllModulesInstalled: {
				data.enforceInterface(DESCRIPTOR);
				String userId = data.readString();
				String moduleId = data.readString();
				boolean value = isAllModulesInstalled(userId, moduleId);
				reply.writeNoException();
				// The boolean travels as an int; the Proxy treats any nonzero value as true.
				reply.writeInt(value ? 1 : 0);
				return true;
			}
			case TRANSACTION_getModule: {
				data.enforceInterface(DESCRIPTOR);
				String moduleId = data.readString();
				Module value = getModule(moduleId);
				reply.writeNoException();
				// A leading int of 1 or 0 marks whether a Module follows, so a null result can
				// cross the process boundary; the Proxy must read this flag first.
				if (value != null) {
					reply.writeInt(1);
					value.writeToParcel(reply,
							Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}

			// Answers the framework's interface-descriptor query for this binder.
			case IBinder.INTERFACE_TRANSACTION: {
				descriptor = DESCRIPTOR;
				reply.writeString(descriptor);
				return true;
			}

			}
			// Codes not handled above fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);

		}

		/**
		 * Client side: transact is called with flags 0, so each call blocks the calling thread
		 * until the other process replies.
		 */
		private static class Proxy implements ISkyscapeModuleService {
			private IBinder mRemote;

			/** @hide */
			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				// Returns the remote binder so this proxy can be passed on or compared as the same
				// remote object.
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public List<Module> getModuleList(String userId) throws RemoteException {
				// Parcels come from a shared pool; the finally block returns both even when
				// transact or readException throws, and the result is fully built before that.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<Module> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userId);
					mRemote.transact(
							ISkyscapeModuleService.Stub.TRANSACTION_getModuleList,
							_data, _reply, 0);
					// Rethrows any exception the service side wrote into the reply, so the result
					// is read only after a successful call.
					_reply.readException();
					_result = _reply.createTypedArrayList(Module.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public List<Group> getGroupList(String userId, String moduleId)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<Group> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userId);
					_data.writeString(moduleId);
					mRemote.transact(
							ISkyscapeModuleService.Stub.TRANSACTION_getGroupList,
							_data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(Group.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public List<ModuleSection> getSectionList(String userId,
					String moduleId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<ModuleSection> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userId);
					_data.writeString(moduleId);
					mRemote.transact(
							ISkyscapeModuleService.Stub.TRANSACTION_getSectionList,
							_data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(ModuleSection.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public List<SkillItem> getSkillList(String userId, String moduleId,
					int sectionId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<SkillItem> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userId);
					_data.writeString(moduleId);
					_data.writeInt(sectionId);
					mRemote.transact(
							ISkyscapeModuleService.Stub.TRANSACTION_getSkillList,
							_data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(SkillItem.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public List<Question> getQuestionList(String userId,
					String moduleId, int sectionId, int skillId)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<Question> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userId);
					_data.writeString(moduleId);
					_data.writeInt(sectionId);
					_data.writeInt(skillId);
					mRemote.transact(
							ISkyscapeModuleService.Stub.TRANSACTION_getQuestionList,
							_data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(Question.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public long getMouduleTimeStamp(String userId, String moduleId)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				long _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userId);
					_data.writeString(moduleId);
					mRemote.transact(
							ISkyscapeModuleService.Stub.TRANSACTION_getMouduleTimeStamp,
							_data, _reply, 0);
					_reply.readException();
					_result = _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean isAllModulesInstalled(String userId, String moduleId)
					throws RemoteException {
				// This default is never returned on failure: a RemoteException thrown below
				// propagates after the finally block runs.
				boolean value = false;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userId);
					_data.writeString(moduleId);
					mRemote.transact(
							TRANSACTION_isAllModulesInstalled,
							_data, _reply, 0);
					_reply.readException();
					value = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return value;
			}

			@Override
			public Module getModule(String moduleId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Module _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(moduleId);
					mRemote.transact(TRANSACTION_getModule, _data, _reply, 0);
					_reply.readException();
					// Reads the presence flag written by the Stub before building the Module; 0
					// means the service returned null.
					if (0 != _reply.readInt()) {
						_result = Module.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

		}
	}
}
