// Stand-in for Firebase Storage's FileDownloadTask (the Firebase SDK isn't served here): the
// result of getFile; the local file is already written when the task is handed out.
package com.google.firebase.storage;

import com.google.android.gms.tasks.TaskCompletionSource;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(TaskCompletionSource<TaskSnapshot> source) {
        super(source);
    }

    public class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
