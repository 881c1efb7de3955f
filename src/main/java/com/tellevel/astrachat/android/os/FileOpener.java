/*
 * Opens a file attachment in an app that handles its MIME type by sending a VIEW intent, logging
 * rather than propagating any failure.
 */
package com.tellevel.astrachat.android.os;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import app.services.FileCacheLocator;

import unnamed.ContentHandlerService;
import unnamed.FileAttachment;
import unnamed.Log2;

public class FileOpener implements ContentHandlerService {
    private final Context context;

    public FileOpener(Context context) {
        this.context = context;
    }

    @Override
    public void handleContent(FileAttachment attachment) {
        try {
            String filename = FileCacheLocator.getFileCache().getParentName(attachment.fileName);
            String rootDir = FileCacheLocator.getFileCache().normalizeName(attachment.mimeType);
            File file = new File(rootDir.substring("file://".length()) + filename);
            if (!file.exists() && attachment.fileUri != null) {
                file = new File(attachment.fileUri.toString().substring("file://".length()));
            }
            if (!file.exists()) {
                // The message names the cache path even when the fallback was tried. The throw
                // only reaches the catch below.
                throw new RuntimeException(rootDir.substring("file://".length()) + filename + " does not exist.");
            }
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(file), attachment.mimeType);
            intent.setFlags(268435456);
            this.context.startActivity(intent);
        } catch (Exception ex) {
            Log2.error("Failed to open file,", ex);
        }
    }
}
