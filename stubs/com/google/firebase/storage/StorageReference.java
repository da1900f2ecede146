// Stand-in for Firebase Storage's StorageReference (the Firebase SDK isn't served here): a path
// in a bucket. Files are kept under <bucket folder>/files/<path>, their custom metadata under
// <bucket folder>/metadata/<path>.properties. The work is done at once; the returned task's
// listeners run on the main thread.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Maps a slash-separated path onto files in the bucket folder and answers each call with a task
 * that is already complete, holding either the result or a StorageException instead of a thrown
 * error. Both locations are worked out again from storage.bucketDir() on each access, so the first
 * access to a bucket creates and seeds its folder. Seeding writes through putBytes, which finds
 * the folder already made and so does not seed again. The read, metadata and delete calls first
 * check that the data file exists and fail with the not-found exception when it does not.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, joined.toString());
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        UploadTask task = new UploadTask(source);
        try {
            File file = file();
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            writeMetadata(metadata.customMetadata);
            source.setResult(task.new TaskSnapshot());
        } catch (IOException | RuntimeException e) {
            source.setException(new StorageException("Upload to " + path + " failed", e));
        }
        return task;
    }

    /** Reads the stream to its end and closes it. */
    public UploadTask putStream(InputStream stream, StorageMetadata metadata) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        UploadTask task = new UploadTask(source);
        try (InputStream in = stream) {
            File file = file();
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            writeMetadata(metadata.customMetadata);
            source.setResult(task.new TaskSnapshot());
        } catch (IOException | RuntimeException e) {
            source.setException(new StorageException("Upload to " + path + " failed", e));
        }
        return task;
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        File file = file();
        if (!file.isFile()) {
            source.setException(notFound());
        } else if (file.length() > maxDownloadSizeBytes) {
            source.setException(new StorageException("The maximum allowed buffer size was exceeded."));
        } else {
            try {
                source.setResult(Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                source.setException(new StorageException("Download of " + path + " failed", e));
            }
        }
        return source.getTask();
    }

    public FileDownloadTask getFile(File destinationFile) {
        TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        FileDownloadTask task = new FileDownloadTask(source);
        File file = file();
        if (!file.isFile()) {
            source.setException(notFound());
        } else {
            try {
                Files.copy(file.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                source.setResult(task.new TaskSnapshot());
            } catch (IOException e) {
                source.setException(new StorageException("Download of " + path + " failed", e));
            }
        }
        return task;
    }

    /** The files and folders directly under this path, by name; empty when there is nothing. */
    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        List<StorageReference> prefixes = new ArrayList<>();
        File[] entries = file().listFiles();
        if (entries != null) {
            Arrays.sort(entries);
            for (File entry : entries) {
                (entry.isDirectory() ? prefixes : items).add(child(entry.getName()));
            }
        }
        TaskCompletionSource<ListResult> source = new TaskCompletionSource<>();
        source.setResult(new ListResult(items, prefixes));
        return source.getTask();
    }

    public Task<StorageMetadata> getMetadata() {
        TaskCompletionSource<StorageMetadata> source = new TaskCompletionSource<>();
        if (!file().isFile()) {
            source.setException(notFound());
        } else {
            try {
                source.setResult(new StorageMetadata(readMetadata()));
            } catch (IOException e) {
                source.setException(new StorageException("Metadata of " + path + " could not be read", e));
            }
        }
        return source.getTask();
    }

    /** Sets the given custom metadata keys (a null value removes one) and keeps the others. */
    public Task<StorageMetadata> updateMetadata(StorageMetadata metadata) {
        TaskCompletionSource<StorageMetadata> source = new TaskCompletionSource<>();
        if (!file().isFile()) {
            source.setException(notFound());
        } else {
            try {
                Map<String, String> merged = readMetadata();
                for (Map.Entry<String, String> entry : metadata.customMetadata.entrySet()) {
                    if (entry.getValue() == null) {
                        merged.remove(entry.getKey());
                    } else {
                        merged.put(entry.getKey(), entry.getValue());
                    }
                }
                writeMetadata(merged);
                source.setResult(new StorageMetadata(merged));
            } catch (IOException e) {
                source.setException(new StorageException("Metadata of " + path + " could not be written", e));
            }
        }
        return source.getTask();
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (!file().isFile()) {
            source.setException(notFound());
        } else {
            file().delete();
            metadataFile().delete();
            source.setResult(null);
        }
        return source.getTask();
    }

    private File file() {
        return new File(new File(storage.bucketDir(), "files"), path);
    }

    private File metadataFile() {
        return new File(new File(storage.bucketDir(), "metadata"), path + ".properties");
    }

    private StorageException notFound() {
        return new StorageException("Object does not exist at location: " + path);
    }

    private Map<String, String> readMetadata() throws IOException {
        Map<String, String> result = new LinkedHashMap<>();
        File file = metadataFile();
        if (file.isFile()) {
            Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            for (String key : properties.stringPropertyNames()) {
                result.put(key, properties.getProperty(key));
            }
        }
        return result;
    }

    private void writeMetadata(Map<String, String> customMetadata) throws IOException {
        Properties properties = new Properties();
        for (Map.Entry<String, String> entry : customMetadata.entrySet()) {
            if (entry.getValue() != null) {
                properties.setProperty(entry.getKey(), entry.getValue());
            }
        }
        File file = metadataFile();
        file.getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            properties.store(writer, null);
        }
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
