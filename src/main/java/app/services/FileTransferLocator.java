package app.services;

import chat.filetransfer.FileTransferService;
import unnamed.ServiceLocator;

/**
 * Gives the file transfer service registered with the ServiceLocator.
 */
public class FileTransferLocator {

	public static FileTransferService getFileTransferManager() {
		try {
			return (FileTransferService) ServiceLocator.create(FileTransferService.class);
		} catch (IllegalAccessException e) {
			throw new Error("FileTransferService not registered.");
		} catch (InstantiationException e) {
			throw new Error("FileTransferService not registered.");
		}
	}
}
