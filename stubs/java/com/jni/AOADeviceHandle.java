package com.jni;

/**
 * Stand-in for the AOA device handle types of the native USB storage SDK (com.jni, not
 * available): only the callback through which the SDK reports the file-system start-up.
 */
public class AOADeviceHandle {

	public static class AOADevicePlugHandle {

		/**
		 * event: start (0), end (1) or an error (negative); code: 0 for success, else an error
		 * code; kind: 1 for an AOA disk, 2 for the virtual disk.
		 */
		public interface IFileSystemInitSucc {
			void fileSystemInitType(int event, int code, int kind);
		}
	}
}
